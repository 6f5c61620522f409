/*
 * Lets the user annotate an image from the "path" extra on a HandWrite canvas and then send it.
 * Text typed into a reply box becomes a draggable TextView overlay on the root layout. Pressing
 * the text button again draws the newest overlay's string into the canvas at that overlay's
 * margins and then blanks every overlay. A color button cycles the canvas and the overlays through
 * five colors, and the size buttons step the text size. Sending writes the canvas bitmap as a PNG
 * to the cache directory, asks for a media scan, stores the file path and opens the communication
 * screen, while overlay positions persist between entries through SharedPrefereceHelper keys.
 */
package com.dorvonor.china.jstx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.HandWrite;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class HanDwritingActivity extends NBActivity1 implements OnClickListener {
	/**
	 * Fixed when the activity is created, so every send from one instance targets the same file,
	 * which the send handler deletes before rewriting.
	 */
	private final String picName = System.currentTimeMillis() + "sendimg.png";
	private Button wenzhibtn;
	private InputMethodManager imm;
	private LinearLayout replyLayout;
	private EditText  mReply;
	/**
	 * Text of the overlay waiting to be committed; empty means there is nothing to draw into the
	 * canvas.
	 */
	private String wenstr = "";
	private RelativeLayout _root;
	/**
	 * Offset from the finger's raw position to the dragged overlay's margins, set on ACTION_DOWN
	 * and reused on each ACTION_MOVE.
	 */
	private int _xDelta;
	private int _yDelta;

	private Button fasong_btn;
	private Bitmap bm;
    private ImageView  enlarge_tv,reduce_tv;//放大，缩小文字
	private int[] location = new int[2];
	/**
	 * Every overlay added by the reply button; they stay in the root layout after a commit, only
	 * with their text blanked.
	 */
	private ArrayList<TextView> textv_lise = new ArrayList<TextView>();
	private HandWrite handWrite;
	private ArrayList<Integer>colorlist=new ArrayList<Integer>();
	/**
	 * Index into colorlist of the current color; it starts at 0, but the canvas color is only set
	 * by the first click on the color button.
	 */
	private int incolro=0;
	private float strokeText = 20;//默认文字大小
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_han_dwriting);
		LinearLayout linear=(LinearLayout) findViewById(R.id.linear);
		String path = getIntent().getStringExtra("path");
		// toBitmap returns the field bm, so a missing file yields null here because bm is still
		// unset.
		Bitmap bitmap=toBitmap(path);
         handWrite=new HandWrite(HanDwritingActivity.this, bitmap, null);
         linear.addView(handWrite);
         // Order matters: the color toast below names the colors by index 0 to 4 in this order.
         colorlist.add(Color.RED);
         colorlist.add(Color.GREEN);
         colorlist.add(Color.BLACK);
         colorlist.add(Color.WHITE);
         colorlist.add(Color.BLUE);
         
		mReply = (EditText) findViewById(R.id.mReply);
		imm = (InputMethodManager) mReply.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		replyLayout = (LinearLayout) findViewById(R.id.replyLayout);
		 _root = (RelativeLayout) findViewById(R.id.root);
		enlarge_tv=(ImageView) findViewById(R.id.enlarge_tv);
		enlarge_tv.setOnClickListener(this);
		reduce_tv=(ImageView) findViewById(R.id.reduce_tv);
		reduce_tv.setOnClickListener(this);
		Button quxiao_btn=(Button) findViewById(R.id.quxiao_btn);
		quxiao_btn.setOnClickListener(this);
		wenzhibtn = (Button) findViewById(R.id.wenzhi_btn);
		wenzhibtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles: with no pending overlay it opens the reply box and the
				// keyboard, and otherwise it commits the overlay.
				if(!iswenzhi){
					
				replyLayout.setVisibility(LinearLayout.VISIBLE);
				mReply.setFocusable(true);
				mReply.requestFocus();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				mReply.postDelayed(new Runnable() {
					@Override
					public void run() {
						replyLayout.getLocationOnScreen(location);
					}
				}, 500);
				}else{
					
					// Nothing is drawn when the reply text was empty, but the overlays are still
					// blanked and the mode is reset.
					if(!wenstr.equals("")){						
						// Drawn where the text shows, dragged or not.
						RelativeLayout.LayoutParams shown = (RelativeLayout.LayoutParams) textv_lise.get(textv_lise.size() - 1).getLayoutParams();
						handWrite.setString(wenstr, shown.leftMargin, shown.topMargin);
						wenstr="";
						handWrite.invalidate();
					}
					for (int i = 0; i < textv_lise.size(); i++) {
						textv_lise.get(i).setText("");
					}
					iswenzhi=false;
					enlarge_tv.setVisibility(View.GONE);
					reduce_tv.setVisibility(View.GONE);
					wenzhibtn.setText("文字");
				}
			}
		});
		findViewById(R.id.wanchen).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles through the five colors: from index 4 (blue) a click gives 5, which wraps
				// to 0 (red), and the new color goes to the canvas and to every overlay.
				incolro++;
				if (incolro == colorlist.size()) {
					incolro=0;					
					handWrite.setcolor(colorlist.get(incolro));
					for (int i = 0; i < textv_lise.size(); i++) {
						textv_lise.get(i).setTextColor(colorlist.get(incolro));
					}
					
				} else {
					handWrite.setcolor(colorlist.get(incolro));
					for (int i = 0; i < textv_lise.size(); i++) {
						textv_lise.get(i).setTextColor(colorlist.get(incolro));
					}
				}
				if (incolro == 0) {
					Toast.makeText(HanDwritingActivity.this, "当前颜色红色", Toast.LENGTH_SHORT).show();
				}else if (incolro == 1) {
					Toast.makeText(HanDwritingActivity.this, "当前颜色绿色", Toast.LENGTH_SHORT).show();
				}else if (incolro == 2) {
					Toast.makeText(HanDwritingActivity.this, "当前颜色黑色", Toast.LENGTH_SHORT).show();
				}else if (incolro == 3) {
					Toast.makeText(HanDwritingActivity.this, "当前颜色白色", Toast.LENGTH_SHORT).show();
				}else if (incolro == 4) {
					Toast.makeText(HanDwritingActivity.this, "当前颜色蓝色", Toast.LENGTH_SHORT).show();
				}
			}
		});
		fasong_btn = (Button) findViewById(R.id.fasong_btn);
		fasong_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					bm = handWrite.getImageBitmap();
				String path = FileUtils.FILE_CACHE_DIR;
				// 保存图片  
		        File dir = new File(path);  
		        // mkdirs also creates any missing parents of the cache directory.
		        if (!dir.exists()) {  
		            dir.mkdirs();  
		        }  
		        // 以当前时间命名保存的文件名  
		        File file = new File(path, picName);  
		        if (file.exists()) {  
		            file.delete();  
		        }  
		        // Failures are logged and the screen stays open. The scan broadcast, navigation and
		        // stored path below run only after a successful save.
		        FileOutputStream out = null;
		        try {  
		            file.createNewFile();  
		            out = new FileOutputStream(file);  
		            // PNG is lossless, so the quality argument 60 has no effect on the output.
		            bm.compress(Bitmap.CompressFormat.PNG, 60, out);  
		            out.flush();  
		            out.close();  
		        } catch (FileNotFoundException e) {  
		            e.printStackTrace();  
		            return;
		        } catch (IOException e) {  
		            e.printStackTrace();  
		            return;
		        } finally {
		            if (out != null) {
		                try {
		                    out.close();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }
		        }  
		        // 发广播通知系统相册刷新  
		        Uri localUri = Uri.fromFile(file);  
		        // Asks the media scanner to index the new file so gallery apps can list it.
		        Intent locaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
		        locaIntent.setData(localUri);  
		        HanDwritingActivity.this.sendBroadcast(locaIntent);  
		        Intent intent=new Intent(HanDwritingActivity.this,CommunicaTionActivity1.class);
		        startActivity(intent);
		        SharedPrefereceHelper.putString("Malyan", path+picName);
		        finish();

			}
		});
        findViewById(R.id.qinchu_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handWrite.clear();				
			}
		});
		findViewById(R.id.mReplyBtn).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
					     // Turns the typed text into a new overlay and switches the text button
					     // into its commit mode.
					     wenstr = mReply.getText()
								.toString();
						mReply.setText("");
						imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
						replyLayout.setVisibility(LinearLayout.GONE);
						TextView textView = new TextView(HanDwritingActivity.this);
						textView.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						int width = getWindowManager().getDefaultDisplay()
								.getWidth();
						// Caps the overlay at two thirds of the screen width; longer text is cut
						// to one line with an ellipsis at the end.
						textView.setMaxWidth(width * 2 / 3);
						textView.setGravity(Gravity.CENTER);
						textView.setEllipsize(TruncateAt.END);
						textView.setSingleLine(true);
						textView.setTextColor(
								getResources().getColor(R.color.salmon));
						textView.setTextSize(16);
						textView.setText(wenstr);
						// Reuses the wrap-content sizes set just above.
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						        textView.getLayoutParams().width, textView.getLayoutParams().height);						
						int x= SharedPrefereceHelper.getInt("leftMargin", 0);
						int y=SharedPrefereceHelper.getInt("topMargin", 0);
						// Starts at the last saved position; if either coordinate is 0, as on
						// first use, it falls back to (100, 150) and saves that.
						if (x==0||y==0) {
							layoutParams.leftMargin = 100;
							layoutParams.topMargin = 150;
							SharedPrefereceHelper.putString("leftMargin", layoutParams.leftMargin);
							SharedPrefereceHelper.putString("topMargin", layoutParams.topMargin);
						}else {
							layoutParams.leftMargin = x;
							layoutParams.topMargin = y;
						}
						layoutParams.bottomMargin = -250;
						layoutParams.rightMargin = -250;
						textView.setLayoutParams(layoutParams);
						textView.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent event) {
								// Raw screen coordinates are used so the offset stays correct
								// while the view itself moves.
								final int X = (int) event.getRawX();
								final int Y = (int) event.getRawY();
								switch (event.getAction() & MotionEvent.ACTION_MASK) {
								case MotionEvent.ACTION_DOWN:
									RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
											.getLayoutParams();
									// Example: margin 100 touched at raw X 130 gives an offset of
									// 30, so a move to raw X 200 puts the margin at 170 and the
									// text keeps its place under the finger.
									_xDelta = X - lParams.leftMargin;
									_yDelta = Y - lParams.topMargin;
									break;
								case MotionEvent.ACTION_UP:
									System.out.println("up");
									int	leftMargin_shared = SharedPrefereceHelper.getInt("leftMargin", 0);
									int	topMargin_shared = SharedPrefereceHelper.getInt("topMargin", 0);

									int	_ParamsleftMargin =SharedPrefereceHelper.getInt("layoutParamsleftMargin", 0);
									int	_ParamstopMargin = SharedPrefereceHelper.getInt("layoutParamstopMargin", 0);
									
									
									// When the saved position still equals the position last
									// written by ACTION_MOVE, it sends the PULLTX broadcast and
									// closes the screen; otherwise the dragged position becomes
									// the saved one, which the next overlay starts from.
									if (leftMargin_shared==_ParamsleftMargin&&topMargin_shared==_ParamstopMargin) {	
										Intent intent=new Intent();
										intent.setAction("com.dorvonor.china.PULLTX");
										sendBroadcast(intent);

										HanDwritingActivity.this.finish();
									}else {
										SharedPrefereceHelper.putString("leftMargin", _ParamsleftMargin);
										SharedPrefereceHelper.putString("topMargin", _ParamstopMargin);
									}
									break;
								case MotionEvent.ACTION_POINTER_DOWN:
									System.out.println("down");
									break;
								case MotionEvent.ACTION_POINTER_UP:
									System.out.println("POINTER_UP");
									break;
								case MotionEvent.ACTION_MOVE:
									RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
											.getLayoutParams();
									layoutParams.leftMargin = X - _xDelta;
									layoutParams.topMargin = Y - _yDelta;
									layoutParams.rightMargin = -250;
									layoutParams.bottomMargin = -250;
									view.setLayoutParams(layoutParams);
									// Written on every move so that ACTION_UP can compare the
									// final position with the saved one.
									SharedPrefereceHelper.putString("layoutParamsleftMargin", layoutParams.leftMargin);
									SharedPrefereceHelper.putString("layoutParamstopMargin", layoutParams.topMargin);
									break;
								}
								_root.invalidate();
								// Returning true keeps this view receiving the rest of the
								// gesture.
								return true;
							}
						});
						_root.addView(textView);
						textv_lise.add(textView);
						wenzhibtn.setText("添加");
						iswenzhi=true;
						enlarge_tv.setVisibility(View.VISIBLE);
						reduce_tv.setVisibility(View.VISIBLE);
						}
				});
	}
   /**
    * Decodes the whole file at full size into bm and returns that field.
    */
   private Bitmap toBitmap(String path){
		File mfile = new File(path);
		if (mfile.exists()) {
			bm = BitmapFactory.decodeFile(path);
		}
		return bm;
	}
private boolean isfason=false;
	/**
	 * True from the moment an overlay is added until the text button commits it.
	 */
	private boolean iswenzhi=false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quxiao_btn:
			// Closes without saving the drawing.
			finish();
			break;
		case R.id.enlarge_tv:
			// Steps of 5 with no bound. From 20, enlarge gives the overlays 25 and the drawing 35,
			// while reduce gives 15 and 25.
			strokeText+=5;
			for (int i = 0; i <textv_lise.size(); i++) {
				textv_lise.get(i).setTextSize(strokeText);
			}
			handWrite.setTextSize(strokeText+10);
			break;
		case R.id.reduce_tv:
			strokeText-=5;
			for (int i = 0; i <textv_lise.size(); i++) {
				textv_lise.get(i).setTextSize(strokeText);
			}
			handWrite.setTextSize(strokeText+10);
			break;
		default:
			break;
		}
	}



}
