/*
 * Binds transaction records (MoneTion) to list rows showing author, type, importance, attachments,
 * four groups of handler names with state icons, comments and a hidden action panel, and rebuilds
 * every dynamic part on each bind because rows are recycled. Row clicks become Messages to the
 * handler from the second constructor, with the position or an ItemInfo in msg.obj. Tapping
 * another user's avatar starts sendGet, which fills the "hyUserid" preference from a background
 * thread, and opens showPoputon, whose buttons wait for that value. ShowView, which uses the first
 * constructor's fields, turns a pass or fail choice into a JudgeTran request.
 */
package com.dorvonor.china.jstx.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.FriendInfoActivity1;
import com.dorvonor.china.jstx.activity.PartnerCircleImagePreview1;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.db.MoneTion;
import com.dorvonor.china.jstx.db.approvalslist;
import com.dorvonor.china.jstx.db.auditslist;
import com.dorvonor.china.jstx.db.fileslist;
import com.dorvonor.china.jstx.db.handlinglist;
import com.dorvonor.china.jstx.db.reportlist;
import com.dorvonor.china.jstx.db.resultlist;
import com.dorvonor.china.jstx.db.reviewlist;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.GetType;
import com.dorvonor.china.jstx.model.ManagerReplayFileModel;
import com.dorvonor.china.jstx.model.ManagerReplayModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two constructors fill different fields. getView needs the handler, image loader and pixel
 * sizes set by the second, while ShowView and JudgeTran need resultHandler and replyPosition,
 * which only the first sets. Any field a constructor leaves unset keeps its Java default of null
 * or 0.
 */
public class MattersAdapter extends BaseAdapter {
	 private ProgressDialog dialog;
	/**
	 * Fail and pass buttons of the ShowView popup; their labels, taken from the TongGon
	 * preference, decide which mark the click handlers post.
	 */
	private		Button yish_text2;
	private Button daish_text2;
	/**
	 * Receives the JudgeTran response; only the first constructor sets it.
	 */
	private Handler  resultHandler;
	/**
	 * Supplies the Resources for the state icons drawn in getView, and must contain scroll_parent,
	 * where ShowView anchors its popup.
	 */
	private View     BaseView;
	/**
	 * Avatar popup last opened by showPoputon; its buttons dismiss it through this field.
	 */
	private PopupWindow pwandan;
	/**
	 * Full-screen pass/fail popup from ShowView; any of its four edge areas or either button
	 * dismisses it.
	 */
	private PopupWindow pwone;
	/**
	 * Index into arraylist of the transaction ShowView decides on; its transactionId goes into
	 * every JudgeTran request.
	 */
	private int replyPosition;
	private Context      context;
	/**
	 * Backing rows, read directly by getCount and getView; change swaps the reference without
	 * copying, and it must not be null.
	 */
	private List<MoneTion>arraylist;
	/**
	 * Item most recently bound by getView. It changes with every bound row, so listeners made
	 * there capture moneTion2 or re-read arraylist by position instead.
	 */
	private MoneTion      MoneTion;
	/**
	 * Receives every row-click Message; only the second constructor sets it.
	 */
	private Handler handler;
	/**
	 * User id from the latest sendGet lookup. It is written on the worker thread and read on the
	 * UI thread, hence volatile, and it stays empty from the start of a lookup until that lookup
	 * stores.
	 */
	private volatile String cUserId;
	/**
	 * Lookup counter guarded by the adapter's monitor. Each sendGet takes the next number, and
	 * only a worker still holding the latest number may store its result. For example, tap A takes
	 * 1 and tap B takes 2; if A's reply arrives after that, 1 differs from 2 and A's reply is
	 * dropped.
	 */
	private int lookupSeq;
	private List<GetType> typeList;
	/**
	 * Shared image loader instance used for avatars.
	 */
	private ImageDownLoad imgdownLoad;
	/**
	 * Side, in pixels, of the 14dp state icons drawn beside handler names.
	 */
	private int  imgSize;
	/**
	 * Side, in pixels, of the 40dp attachment icons and reply thumbnails.
	 */
	private int  fileImgSize;
	/**
	 * Sets the fields used by ShowView and JudgeTran; handler, imgdownLoad and the pixel sizes
	 * stay unset.
	 */
	public MattersAdapter(Context context2, Handler mResultHandler, View mBaseView, int mReplyPosition, List<MoneTion> mMoneTion) {
		context=context2;
		resultHandler=mResultHandler;
		BaseView=mBaseView;
		replyPosition=mReplyPosition;
		arraylist=mMoneTion;
	}


	/**
	 * 数据变动通知控件刷新
	 * @param newList
	 */
	public void change(ArrayList<MoneTion> newList) {
		// Only the reference is replaced, so later changes to newList show up on the next refresh.
		this.arraylist = newList;
		notifyDataSetChanged();	
	}

	/**
	 * Sets everything getView needs; resultHandler stays null and replyPosition stays 0.
	 */
	public MattersAdapter(List<MoneTion> mMoneTion, Context applicationContext, Handler handler2, View mBaseView) {
		this.arraylist=mMoneTion;
		this.context=applicationContext;
		this.BaseView=mBaseView;
		handler=handler2;
		imgdownLoad = ImageDownLoad.getInstance(context);

		// Converted once per adapter and reused for every row.
		imgSize = Tool.dip2px(context, 14);
		fileImgSize = Tool.dip2px(context, 40);
	}




	/**
	 * arraylist must not be null; an empty list shows no rows.
	 */
	public int getCount() {
		return arraylist.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}



	/**
	 * Two types are declared, but getItemViewType answers 1 for every position, so getView always
	 * takes its first branch.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		return 1;
	}
	/**
	 * Reuses convertView when given; otherwise it inflates benten_map and caches the children in a
	 * HoldView tag. A recycled view still carries the last row's children and visibility, so every
	 * dynamic part is cleared and rebuilt from the item on each call. Every listener is also set
	 * again so it refers to this position. Clicks are reported to handler rather than handled
	 * here.
	 */
	public View getView(final int position, View convertView, ViewGroup arg2) {
		HoldView holdView = null;
		int type=getItemViewType(position);
		switch (type) {
		case 1:
			// Fresh row: inflate once and look up every child once.
			if(convertView==null){
				holdView=new HoldView();
				convertView=LayoutInflater.from(context).inflate(R.layout.benten_map, null);

				holdView.star_parti=convertView.findViewById(R.id.star_parti);//标星处理
				holdView.textnane=(TextView) convertView.findViewById(R.id.textnane);
				holdView.textType=(TextView)convertView.findViewById(R.id.textType);
				holdView.CreateTime=(TextView) convertView.findViewById(R.id.CreateTime);
				holdView.textTitle=(TextView) convertView.findViewById(R.id.textTitle);
				holdView.textImpo=(TextView) convertView.findViewById(R.id.textImpo);
				holdView.textContent=(TextView) convertView.findViewById(R.id.textContent);
				holdView.pingluen_bttn=(ImageView) convertView.findViewById(R.id.pingluen_bttn);
				holdView.img_hand=(ImageView) convertView.findViewById(R.id.img_hand);
				holdView.userTitleIcon=(CircleImageView) convertView.findViewById(R.id.userTitleIcon);

				holdView.fujian_layout=(LinearLayout) convertView.findViewById(R.id.fujian_layout);
				holdView.fujian_title=convertView.findViewById(R.id.tv_fujian);

				holdView.itemReplys01 = (LinearLayout) convertView.findViewById(R.id.itemReplys01);
				holdView.itemReplys02 = (LinearLayout) convertView.findViewById(R.id.itemReplys02);
				holdView.itemReplys03 = (LinearLayout) convertView.findViewById(R.id.itemReplys03);
				holdView.itemReplys04 = (LinearLayout) convertView.findViewById(R.id.itemReplys04);
				holdView.itemReplys05 = (LinearLayout) convertView.findViewById(R.id.itemReplys05);
				holdView.line_gone01 = (LinearLayout) convertView.findViewById(R.id.line_gone01);
				holdView.line_gone02 = (LinearLayout) convertView.findViewById(R.id.line_gone02);
				holdView.line_gone03 = (LinearLayout) convertView.findViewById(R.id.line_gone03);
				holdView.line_gone04 = (LinearLayout) convertView.findViewById(R.id.line_gone04);
				holdView.line_gone05 = (LinearLayout) convertView.findViewById(R.id.line_gone05);
				holdView.publishImage = (GridView)convertView.findViewById(R.id.publishImage);
				holdView.itemReplys = (LinearLayout) convertView.findViewById(R.id.itemReplys);
				holdView.LinearLayout1=(LinearLayout) convertView.findViewById(R.id.Layoutcomment);
				holdView.LinearLayout2=(LinearLayout)convertView.findViewById(R.id.Layoutcomment1);
				holdView.LinearLayout3=(LinearLayout) convertView.findViewById(R.id.Layoutcomment2);
				holdView.linear_hand = (LinearLayout) convertView.findViewById(R.id.linear_hand);
				holdView.shenhe_butt = (TextView) convertView.findViewById(R.id.shenhe_butt);
				holdView.shenpi_butt = (TextView)convertView.findViewById(R.id.shenpi_butt);
				holdView.jinban_butt = (TextView) convertView.findViewById(R.id.jinban_butt);
				holdView.fuhe_butt = (TextView) convertView.findViewById(R.id.fuhe_butt);
				// The tag lets later binds of this view skip every findViewById.
				convertView.setTag(holdView);
			}else{
				holdView=(HoldView) convertView.getTag();
			}
			break;
		default:
			break;
		}
		// The field and the local point to the same item; moneTion2 is the one the image-grid
		// listeners capture.
		MoneTion = arraylist.get(position);
		MoneTion  moneTion2 = arraylist.get(position);
		holdView.textnane.setText(MoneTion.getName());

		holdView.CreateTime.setText(MoneTion.getTransactionCreateTime());
		holdView.textTitle.setText(MoneTion.getTransactionTitle());
		holdView.textContent.setText(MoneTion.getTransactionContent());

		// Codes 1 to 4 pick the label. Any other code sets nothing, so a recycled view keeps the
		// previous row's label.
		String TransactionType = MoneTion.getTransactionType();
		if(TransactionType.equals("1")){
			holdView.textType.setText("申请");
		}else if(TransactionType.equals("2")){
			holdView.textType.setText("汇报");
		}else if(TransactionType.equals("3")){
			holdView.textType.setText("计划");
		}else if(TransactionType.equals("4")){
			holdView.textType.setText("预算");
		}
		// Importance 3 is shown in tomato, 2 and 1 in royal blue. As with the type, an unknown
		// value leaves the old text and color in place.
		if(MoneTion.getTransactionImpo().equals("3")){
			holdView.textImpo.setText("非常重要");
			holdView.textImpo.setTextColor(context.getResources().getColor(R.color.tomato));
		}else if(MoneTion.getTransactionImpo().equals("2")){
			holdView.textImpo.setText("重要");
			holdView.textImpo.setTextColor(context.getResources().getColor(R.color.royalblue));
		}else if(MoneTion.getTransactionImpo().equals("1")){
			holdView.textImpo.setText("一般");
			holdView.textImpo.setTextColor(context.getResources().getColor(R.color.royalblue));
		}

		String usersUcon = MoneTion.getUsersIcon();
		// Loads the avatar URL into the round image through the shared loader.
		imgdownLoad.downLoadImageUserIcon1(holdView.userTitleIcon, usersUcon);
		// Avatar tap: nothing happens for the signed-in user's own entry, matched by personal
		// number against the userAisinNum preference. Otherwise it starts the id lookup and opens
		// the user popup just right of the avatar, level with its top edge. An avatar at screen x
		// 30 and 96 px wide, with Tool.dip2px(5) giving 10, puts the popup at x 136.
		holdView.userTitleIcon.setOnClickListener( new MyClickListener(holdView,position){

			@Override
			void click(HoldView holder, View v, int position) {
				int id = v.getId();

				if(arraylist.get(position).getPersonalNo().equals(
						SharedPrefereceHelper.getString("userAisinNum", ""))){
					return;
				}
				if (id ==holder.userTitleIcon.getId()) {
					int[] location = new int[2];
					holder.userTitleIcon.getLocationOnScreen(location);
					String pName = arraylist.get(position).getName();
					sendGet(arraylist.get(position).getPersonalNo());
					int x=holder.userTitleIcon.getWidth()+Tool.dip2px(context, 5);
					// sendGet has just emptied cUserId and works on another thread, so the value
					// passed here is whatever that thread has stored by now, normally nothing. The
					// popup's buttons read the hyUserid preference when tapped.
					showPoputon(context,holder.userTitleIcon,location[0]+x,location[1],cUserId,pName,arraylist.get(position).getUsersIcon(),arraylist.get(position).getUserId());
				}
			}
		});

		// The attachment area and image grid start hidden and empty on every bind and are shown
		// only when this item has files of that kind.
		holdView.fujian_layout.setVisibility(View.GONE);
		holdView.fujian_layout.removeAllViews();
		holdView.fujian_title.setVisibility(View.GONE);
		holdView.publishImage.setVisibility(View.GONE);
		// FileMark "0" marks a document; any other mark counts as an image, whose FileId goes to
		// the grid. Three files marked 0, 1 and 1 give one document row and a grid of two.
		if(MoneTion.getFiles()!=null){
			ArrayList<fileslist> arrayfile = MoneTion.getFiles();
			ArrayList<fileslist> arraywenjian = new ArrayList<fileslist>();
			ArrayList<fileslist> arraytupian = new ArrayList<fileslist>();
			ArrayList<String> imagUils=new ArrayList<String>();
			
			for (int i = 0; i <arrayfile.size() ; i++) {
				if(arrayfile.get(i).getFileMark().equals("0")){
					arraywenjian.add(arrayfile.get(i));
				}else{
					arraytupian.add(arrayfile.get(i));
					imagUils.add(arrayfile.get(i).getFileId());
				}
			}
			if(arraytupian.size()>0){
				holdView.publishImage.setVisibility(View.VISIBLE);
				// The grid adapter is created once per recycled grid, and later binds hand it the
				// new id list. The click listener is set again either way so it captures this
				// row's moneTion2. The tapped cell index is used as the position in getImgeUrl, so
				// both lists are matched by index.
				if(holdView.publishImage.getAdapter()==null){
					final PartnerCircleImageAdapter1 adapter = new PartnerCircleImageAdapter1(context, imagUils);			
					holdView.publishImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
					holdView.publishImage.setAdapter(adapter);
					holdView.publishImage.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Intent intent  = new Intent(context, PartnerCircleImagePreview1.class);
							ArrayList<String> ImgeUrl=moneTion2.getImgeUrl();
							intent.putStringArrayListExtra("photos", ImgeUrl);
							intent.putExtra("position", arg2);
							intent.putExtra("report", "false");
							context.startActivity(intent);
						}
					});
				}else{

					((PartnerCircleImageAdapter1)holdView.publishImage.getAdapter()).setItemList(imagUils);
					((PartnerCircleImageAdapter1)holdView.publishImage.getAdapter()).notifyDataSetChanged();
					holdView.publishImage.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Intent intent  = new Intent(context, PartnerCircleImagePreview1.class);
							ArrayList<String> ImgeUrl=moneTion2.getImgeUrl();
							intent.putStringArrayListExtra("photos", ImgeUrl);
							intent.putExtra("position", arg2);
							intent.putExtra("report", "false");
							context.startActivity(intent);
						}
					});
				}
			}

			// One horizontal icon-and-name row per document; the area and its title become visible
			// only when at least one document exists.
			for (int i = 0; i <arraywenjian.size() ; i++) {
				LinearLayout imgLinear = new LinearLayout(context);
				imgLinear.setOrientation(LinearLayout.HORIZONTAL);
				imgLinear.setGravity(Gravity.CENTER_VERTICAL);
				holdView.fujian_layout.setVisibility(View.VISIBLE);
				holdView.fujian_title.setVisibility(View.VISIBLE);
				final fileslist fileslis = arraywenjian.get(i);

				TextView textView = new TextView(context);
				textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				textView.setGravity(Gravity.CENTER);
				textView.setEllipsize(TruncateAt.END);
				textView.setSingleLine(true);
				textView.setText(fileslis.getFileName());

				ImageView img = new ImageView(context);
				img.setLayoutParams(new LayoutParams(fileImgSize, fileImgSize));
				img.setPadding(2, 10, 2, 10);

				// The first substring test that matches picks the icon, so a type like docx
				// already matches doc and pptx matches ppt. A type matching none of these gets the
				// unknown-file icon.
				String fileType = fileslis.getFileType();
				if (fileType.contains("txt")) {
					img.setImageResource(R.drawable.txt);
				} else if (fileType.contains("jpg")
						|| fileType.contains("png")
						|| fileType.contains("jpeg")) {
					img.setImageResource(R.drawable.jpg);
				} else if (fileType.contains("pdf")) {
					img.setImageResource(R.drawable.pdf);
				} else if (fileType.contains("ppt")
						|| fileType.contains("pptx")) {
					img.setImageResource(R.drawable.ppt);
				} else if (fileType.contains("doc")
						|| fileType.contains("docx")) {
					img.setImageResource(R.drawable.word);
				} else if (fileType.contains("excel")
						|| fileType.contains("xls")
						|| fileType.contains("xlsx")) {
					img.setImageResource(R.drawable.excel);
				} else {
					img.setImageResource(R.drawable.weizhi);
				}			
				imgLinear.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// filePath is a shared field, but NewdowLoad receives its value as an
						// argument, so a later tap cannot change the path of a download already
						// running.
						filePath = null;
						// 获取到下载的文件存放的位置
						filePath = Environment.getExternalStorageDirectory()+ "/JsxtFile/"+ fileslis.getFileId()+ fileslis.getFileType();
						// 判断是文件是否存在
						File mFile = new File(filePath);
						// The id and type are joined straight onto JsxtFile, so the canonical-path
						// check drops any result that resolves outside that folder, such as one
						// whose id contains "../". Such a tap does nothing.
						if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(), "JsxtFile"), mFile)) {
							return;
						}
						// A file already on disk opens at once; otherwise it is fetched from
						// NetConstants.DETFILE2 plus the id and opened when the download succeeds.
						if (!mFile.exists()) {
							NewdowLoad(NetConstants.DETFILE2+fileslis .getFileId(),filePath);
						} else {
							OpenFileUtils.openFile(new File(filePath), context);
						}
					}
				});
				imgLinear.addView(img);
				imgLinear.addView(textView);
				holdView.fujian_layout.addView(imgLinear);

			}

		}
		// The reply groups, their rows, the four action buttons and the action panel are reset,
		// because a recycled view may still show the previous item's entries.
		holdView.itemReplys01.removeAllViews();
		holdView.itemReplys02.removeAllViews();
		holdView.itemReplys03.removeAllViews();
		holdView.itemReplys04.removeAllViews();
		holdView.itemReplys05.removeAllViews();
		holdView.line_gone01.setVisibility(View.GONE);
		holdView.line_gone02.setVisibility(View.GONE);
		holdView.line_gone03.setVisibility(View.GONE);
		holdView.line_gone04.setVisibility(View.GONE);
		holdView.line_gone05.setVisibility(View.GONE);
		holdView.shenhe_butt.setVisibility(View.GONE);
		holdView.shenpi_butt.setVisibility(View.GONE);
		holdView.jinban_butt.setVisibility(View.GONE);
		holdView.fuhe_butt.setVisibility(View.GONE);
		holdView.linear_hand.setVisibility(View.GONE);
		holdView.linear_hand.setDividerDrawable(context.getResources().getDrawable(R.drawable.spiltershape));
		holdView.linear_hand.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		holdView.linear_hand.setDividerPadding(15);
		//判断四个标识符是否有一个为“1”，
		ArrayList<resultlist> result = MoneTion.getResult();
		// Reads only the first result entry, so result must hold at least one. The red-dot icon
		// marks an item where any of the four flags is "1", meaning at least one action button can
		// be offered.
		if(result.get(0).getAPPCOUNT().equals("1")||result.get(0).getAUDCOUNT().equals("1")||result.get(0).getREVCOUNT().equals("1")||result.get(0).getHANCOUNT().equals("1")){
			holdView.img_hand.setImageDrawable(context.getResources().getDrawable(R.drawable.new_handle_reddot));
		}else{
			holdView.img_hand.setImageDrawable(context.getResources().getDrawable(R.drawable.new_handle));
		}
		// Toggles the action panel. When all four flags are "0", a toast is shown instead of the
		// panel; otherwise the panel opens with just the buttons whose flag is "1". Flags of "2",
		// "0", "0", "0" are not all zero, so the panel opens with no button shown.
		holdView.img_hand.setOnClickListener(new MyClickListener(holdView,position) {
			
			@Override
			void click(HoldView holder, View v, int position) {
				int id  =  v.getId();
				if(id==holder.img_hand.getId()){
				if(holder.linear_hand.getVisibility()==View.VISIBLE){
					holder.linear_hand.setVisibility(View.GONE);
				}else{
					
					if( result.get(0).getAPPCOUNT().equals("0")&&
							result.get(0).getAUDCOUNT().equals("0")&&
							result.get(0).getREVCOUNT().equals("0")&&
							result.get(0).getHANCOUNT().equals("0"))
					{
						Toast.makeText(  context, "该事项无需你处理或已处理", Toast.LENGTH_SHORT).show();
					}else{
						holder.linear_hand.setVisibility(View.VISIBLE);
						if(result.get(0).getAPPCOUNT().equals("1")){
							holder.shenpi_butt.setVisibility(View.VISIBLE);
						}
						if(result.get(0).getAUDCOUNT().equals("1")){
							holder.shenhe_butt.setVisibility(View.VISIBLE);
						}
						if(result.get(0).getREVCOUNT().equals("1")){
							holder.fuhe_butt.setVisibility(View.VISIBLE);
						}
						if(result.get(0).getHANCOUNT().equals("1")){
							holder.jinban_butt.setVisibility(View.VISIBLE);
						}
					}
					
				}
				
				}
			}
		});
		// Approvals fill group 4. A single entry is listed in full; with two or more, only the
		// first name is shown, followed by "..." as a second entry, so three approvers give the
		// first name and "...". States 0, 1 and 2 pick the no, yes and none icons; other states
		// get no icon.
		if(MoneTion.getApprovals()!=null){
			ArrayList<approvalslist> approvalslists = MoneTion.getApprovals();
			if(approvalslists.size()>0){
				holdView.line_gone04.setVisibility(View.VISIBLE);
			}
			if(approvalslists.size()>1){
				for (int i = 0; i < 2; i++) {
					TextView replytv = new TextView(context);
					replytv.setTextSize(13f);

					if(i==1){
						replytv.setText("...");
					}else{
						replytv.setText(approvalslists.get(i).getApprovalName());
						if(approvalslists.get(i).getApprovalState().equals("0")){
							// setCompoundDrawables draws using the drawable's own bounds, so each
							// icon is first bounded to an imgSize square and then placed to the
							// right of the name.
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_no);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}else if(approvalslists.get(i).getApprovalState().equals("1")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_yes);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}else if(approvalslists.get(i).getApprovalState().equals("2")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_none);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}
					}
					holdView.itemReplys04.addView(replytv);
				}
			}else{
				for (int i = 0; i < approvalslists.size(); i++) {
					TextView replytv = new TextView(context);
					replytv.setTextSize(13f);
					replytv.setText(approvalslists.get(i).getApprovalName());
					if(approvalslists.get(i).getApprovalState().equals("0")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_no);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}else if(approvalslists.get(i).getApprovalState().equals("1")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_yes);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}else if(approvalslists.get(i).getApprovalState().equals("2")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_none);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}
					holdView.itemReplys04.addView(replytv);
				}
			}
		}
		// Audits fill group 2 with the same first-name-and-ellipsis rule and the same three state
		// icons.
		if(MoneTion.getAudits()!=null){
			ArrayList<auditslist> auditslist1 = MoneTion.getAudits();
			if(auditslist1.size()>0){
				holdView.line_gone02.setVisibility(View.VISIBLE);
			}
			if(auditslist1.size()>1){
				for (int i = 0; i < 2; i++) {
					TextView replytv = new TextView(context);
					replytv.setTextSize(13f);

					if(i==1){
						replytv.setText("...");
					}else{
						replytv.setText(auditslist1.get(i).getAuditName());
						if(auditslist1.get(i).getAuditState().equals("0")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_no);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}else if(auditslist1.get(i).getAuditState().equals("1")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_yes);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}else if(auditslist1.get(i).getAuditState().equals("2")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_none);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}
					}
					holdView.itemReplys02.addView(replytv);
				}
			}else{
				for (int i = 0; i < auditslist1.size(); i++) {
					TextView replytv = new TextView(context);
					replytv.setTextSize(13f);
					replytv.setText(auditslist1.get(i).getAuditName());
					if(auditslist1.get(i).getAuditState().equals("0")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_no);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}else if(auditslist1.get(i).getAuditState().equals("1")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_yes);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}else if(auditslist1.get(i).getAuditState().equals("2")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_none);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}
					holdView.itemReplys02.addView(replytv);
				}
			}
		}
		// Handling entries fill group 1 under the same rules.
		if(MoneTion.getHandling()!=null){
			ArrayList<handlinglist> handlinglist1 = MoneTion.getHandling();
			if(handlinglist1.size()>0){
				holdView.line_gone01.setVisibility(View.VISIBLE);
			}
			if(handlinglist1.size()>1){
				for (int i = 0; i < 2; i++) {
					TextView replytv = new TextView(context);
					replytv.setTextSize(13f);
					if(i==1){
						replytv.setText("...");
					}else{
						replytv.setText(handlinglist1.get(i).getHandlingName());
						if(handlinglist1.get(i).getHandlingState().equals("0")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_no);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}else if(handlinglist1.get(i).getHandlingState().equals("1")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_yes);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}else if(handlinglist1.get(i).getHandlingState().equals("2")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_none);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}
					}
					holdView.itemReplys01.addView(replytv);
				}
			}else{
				for (int i = 0; i < handlinglist1.size(); i++) {
					TextView replytv = new TextView(context);
					replytv.setTextSize(13f);
					replytv.setText(handlinglist1.get(i).getHandlingName());
					if(handlinglist1.get(i).getHandlingState().equals("0")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_no);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}else if(handlinglist1.get(i).getHandlingState().equals("1")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_yes);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}else if(handlinglist1.get(i).getHandlingState().equals("2")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_none);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}
					holdView.itemReplys01.addView(replytv);
				}
			}

		}
		// Reviews fill group 3 under the same rules.
		if(MoneTion.getReview()!=null){
			ArrayList<reviewlist> reviewlist1 = MoneTion.getReview();
			if(reviewlist1.size()>0){
				holdView.line_gone03.setVisibility(View.VISIBLE);
			}
			if(reviewlist1.size()>1){
				for (int i = 0; i < 2; i++) {
					TextView replytv = new TextView(context);
					replytv.setTextSize(13f);
					if(i==1){
						replytv.setText("...");
					}else{
						replytv.setText(reviewlist1.get(i).getReviewName());
						if(reviewlist1.get(i).getReviewState().equals("0")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_no);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}else if(reviewlist1.get(i).getReviewState().equals("1")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_yes);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}else if(reviewlist1.get(i).getReviewState().equals("2")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_none);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}
					}
					holdView.itemReplys03.addView(replytv);
				}
			}else{
				for (int i = 0; i < reviewlist1.size(); i++) {
					TextView replytv = new TextView(context);
					replytv.setTextSize(13f);
					replytv.setText(reviewlist1.get(i).getReviewName());
					if(reviewlist1.get(i).getReviewState().equals("0")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_no);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}else if(reviewlist1.get(i).getReviewState().equals("1")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_yes);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}else if(reviewlist1.get(i).getReviewState().equals("2")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_none);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}
					holdView.itemReplys03.addView(replytv);
				}
			}
		}
		// Comments fill group 5 with the same truncation, but only states 1 and 0 get an icon
		// here; any other state shows the name alone.
		if(MoneTion.getComment()!=null){
			ArrayList<reportlist> commentlist = MoneTion.getComment();
			if(commentlist.size()>0){
				holdView.line_gone05.setVisibility(View.VISIBLE);
			}
			if(commentlist.size()>1){
				for (int i = 0; i < 2; i++) {
					TextView replytv = new TextView(context);
					replytv.setTextSize(13f);
					if(i==1){
						replytv.setText("...");
					}else{
						replytv.setText(commentlist.get(i).getReportName());
						if(commentlist.get(i).getReportState().equals("1")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_yes);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}else if(commentlist.get(i).getReportState().equals("0")){
							Drawable img = BaseView.getResources().getDrawable(R.drawable.new_no);
							img.setBounds(0, 0, imgSize, imgSize);
							replytv.setCompoundDrawables(null,null,img,null);
						}
					}
					holdView.itemReplys05.addView(replytv);
				}
			}else{
				for (int i = 0; i < commentlist.size(); i++) {
					TextView replytv = new TextView(context);
					replytv.setTextSize(13f);
					replytv.setText(commentlist.get(i).getReportName());
					if(commentlist.get(i).getReportState().equals("1")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_yes);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}else if(commentlist.get(i).getReportState().equals("0")){
						Drawable img = BaseView.getResources().getDrawable(R.drawable.new_no);
						img.setBounds(0, 0, imgSize, imgSize);
						replytv.setCompoundDrawables(null,null,img,null);
					}
					holdView.itemReplys05.addView(replytv);
				}
			}
		}
		/**
		 * 标记重点事项
		 */
		holdView.star_parti.setTag( position);
		// The position is the tag, so the handler gets it as an Integer in msg.obj with what 6,
		// the same message the three comment layouts send.
		holdView.star_parti.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Message msg = new Message();
				msg.what = 6;
				msg.obj = paramView.getTag();
				handler.sendMessage(msg);
			}
		});

		// The reply list starts hidden and empty and becomes visible as soon as one reply is
		// added.
		holdView.itemReplys.removeAllViews();
		holdView.itemReplys.setVisibility(View.GONE);
		for (final ManagerReplayModel replayModel : MoneTion.getReplayModel()) {
			holdView.itemReplys.setVisibility(View.VISIBLE);
			View reply_item = LayoutInflater.from(context).inflate(R.layout.partner_circle_reply_item,null);
			TextView mTvReplyName = (TextView) reply_item.findViewById(R.id.tv_replyName);
			TextView mTvReplyMsg = (TextView) reply_item.findViewById(R.id.tv_replyMsg);
			// A null reply target counts as empty. The line then reads the name and a colon;
			// otherwise it reads name 回复 target and a colon. The names are colored by the font
			// tag, which Html.fromHtml turns into spans.
			String  commentReplyName = replayModel.getCommentReplyName();
			if(commentReplyName == null)
				commentReplyName = "";
			mTvReplyMsg.setText(BzUtil.convertNormalStringToSpannableString(context, replayModel.getCommentContent(), false, mTvReplyMsg));
			if(commentReplyName.equals("")){
				mTvReplyName.setText( Html.fromHtml("<font color=\"#fdb458\">" + replayModel.getCommentName() + "</font>"+":"));
			}else{
				mTvReplyName.setText( Html.fromHtml("<font color=\"#fdb458\">" + replayModel.getCommentName() +"回复"+
						replayModel.getCommentReplyName() + "</font>"+":"));
			}
			holdView.itemReplys.addView(reply_item);
			// Each reply carries an ItemInfo with the row position and root view, which reaches
			// the handler as msg.obj with what 0.
			ItemInfo item = new ItemInfo();
			item.position = position;
			item.v = convertView;
			reply_item.setTag(item);
			//点击其中某条内容
			reply_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v) {
					// Before sending, ReplyName is set to "1" and publishName to the reply's
					// author in preferences; the pingluen button sends the same message without
					// writing these.
					SharedPrefereceHelper.putString("ReplyName", "1");
					SharedPrefereceHelper.putString("publishName", replayModel.getCommentName());
					Message msg = new Message();
					msg.what = 0;
					msg.obj = v.getTag();
					handler.sendMessage(msg);		
				}
			});
			// The first file's FileMark decides the kind for the whole list. "1" shows every file
			// as a thumbnail and "0" shows every file as icon and name. Any other mark leaves an
			// empty row, which is still added below the reply.
			final List<ManagerReplayFileModel> fileModelList = replayModel.getReplayFileModel();
			if(fileModelList != null && fileModelList.size() > 0){
				LinearLayout imgLinear = new LinearLayout(context);
				imgLinear.setOrientation(LinearLayout.HORIZONTAL);
				imgLinear.setGravity(Gravity.CENTER_VERTICAL);
				if(fileModelList.get(0).getFileMark().equals("1")){
					for (int j = 0; j < fileModelList.size(); j++) {
						ManagerReplayFileModel fileModel = fileModelList.get(j) ;
						ImageView img = new ImageView(context);
						img.setLayoutParams(new LayoutParams(fileImgSize, fileImgSize));
						img.setPadding(2, 10, 2, 10);
						// Each thumbnail is loaded from DETFILE2 with the file id, followed by a
						// mark parameter that also carries the file id. It is cropped to the 40dp
						// square, with a placeholder shown until it arrives.
						Glide.with(context).load( NetConstants.DETFILE2+fileModel.getFileId()+"&mark="+fileModel.getFileId()).centerCrop()
						.placeholder(R.drawable.defaultactivity)
						.crossFade()
						.into(img);
						imgLinear.addView(img);
						// j changes as the loop runs, so its current value is copied into a final
						// local for the listener; the preview opens the reply's getReplayFileUrl
						// list at that index.
						final int num = j;
						img.setOnClickListener( new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent  = new Intent(context, PartnerCircleImagePreview1.class);
								ArrayList<String> fileUrl = replayModel.getReplayFileUrl();
								intent.putStringArrayListExtra("photos", fileUrl);
								intent.putExtra("position", num );
								intent.putExtra("report", "false");
								context.startActivity(intent);

							}
						});

					}
				}else if("0".equals(fileModelList.get(0).getFileMark())){
					for (int i = 0; i <fileModelList.size() ; i++) {

						final ManagerReplayFileModel fileModel = fileModelList.get(i);

						TextView textView = new TextView(context);
						textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						textView.setGravity(Gravity.CENTER);
						textView.setEllipsize(TruncateAt.END);
						textView.setSingleLine(true);
						textView.setText(fileModel.getFileName());

						ImageView img = new ImageView(context);
						img.setLayoutParams(new LayoutParams(fileImgSize, fileImgSize));
						img.setPadding(4, 0, 4, 0);

						String fileType = fileModel.getFileType();
						if (fileType.contains("txt")) {
							img.setImageResource(R.drawable.txt);
						} else if (fileType.contains("jpg")
								|| fileType.contains("png")
								|| fileType.contains("jpeg")) {
							img.setImageResource(R.drawable.jpg);
						} else if (fileType.contains("pdf")) {
							img.setImageResource(R.drawable.pdf);
						} else if (fileType.contains("ppt")
								|| fileType.contains("pptx")) {
							img.setImageResource(R.drawable.ppt);
						} else if (fileType.contains("doc")
								|| fileType.contains("docx")) {
							img.setImageResource(R.drawable.word);
						} else if (fileType.contains("excel")
								|| fileType.contains("xls")
								|| fileType.contains("xlsx")) {
							img.setImageResource(R.drawable.excel);
						} else {
							img.setImageResource(R.drawable.weizhi);
						}			
						// One listener serves both icon and name, using the same JsxtFile path
						// rule, folder check and open-or-download choice as the item's own
						// documents.
						OnClickListener fileClick = new OnClickListener() {

							@Override
							public void onClick(View v) {
								filePath = null;
								// 获取到下载的文件存放的位置
								filePath = Environment.getExternalStorageDirectory()+ "/JsxtFile/"+ fileModel.getFileId()+ fileModel.getFileType();
								// 判断是文件是否存在
								File mFile = new File(filePath);
								if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(), "JsxtFile"), mFile)) {
									return;
								}
								if (!mFile.exists()) {
									NewdowLoad(NetConstants.DETFILE2+fileModel.getFileId(), filePath);
								} else {
									OpenFileUtils.openFile(new File(filePath), context);
								}
							}
						};
						textView.setOnClickListener(fileClick);
						img.setOnClickListener(fileClick);
						imgLinear.addView(img);
						imgLinear.addView(textView);
					}
				}
				// The attachment row goes right after its reply item in the same list.
				holdView.itemReplys.addView(imgLinear);
			}
		}
		// The comment button sends the row's ItemInfo with what 0, like a reply tap.
		ItemInfo item = new ItemInfo();
		item.position = position;
		item.v = convertView;
		holdView.pingluen_bttn.setTag(item);

		holdView.pingluen_bttn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = v.getTag();
				handler.sendMessage(msg);
			}
		});


		// Each of the four action buttons closes the panel and writes its label to the TongGon
		// preference, which ShowView reads for its title and buttons. It then sends the position
		// with its own what: 2 for 审核, 3 for 审批, 4 for 经办, 5 for 复核.
		holdView.shenhe_butt.setTag(position);//点击追加个人审核
		holdView.shenhe_butt.setOnClickListener(new MyClickListener(holdView,position) {
			
			@Override
			void click(HoldView holder, View v, int position) {
				holder.linear_hand.setVisibility(View.GONE);
				SharedPrefereceHelper.putString("TongGon", "审核");
				Message msg = new Message();
				msg.what = 2;
				msg.obj = v.getTag();
				handler.sendMessage(msg);
			}
		});
		holdView.shenpi_butt.setTag(position);//点击追加审批
		holdView.shenpi_butt.setOnClickListener( new MyClickListener(holdView,position) {
			
			@Override
			void click(HoldView holder, View v, int position) {
				holder.linear_hand.setVisibility(View.GONE);
				SharedPrefereceHelper.putString("TongGon", "审批");
				Message msg = new Message();
				msg.what = 3;
				msg.obj = v.getTag();
				handler.sendMessage(msg);
			}
		});
		holdView.jinban_butt.setTag(position);//点击追加经办
		holdView.jinban_butt.setOnClickListener(new MyClickListener(holdView,position) {
			
			@Override
			void click(HoldView holder, View v, int position) {
				holder.linear_hand.setVisibility(View.GONE);
				SharedPrefereceHelper.putString("TongGon", "经办");
				Message msg = new Message();
				msg.what = 4;
				msg.obj = v.getTag();
				handler.sendMessage(msg);
			}
		});
		holdView.fuhe_butt.setTag(position);//点击追加复核
		holdView.fuhe_butt.setOnClickListener(new MyClickListener(holdView,position) {
			
			@Override
			void click(HoldView holder, View v, int position) {
				holder.linear_hand.setVisibility(View.GONE);
				SharedPrefereceHelper.putString("TongGon", "复核");
				Message msg = new Message();
				msg.what = 5;
				msg.obj = v.getTag();
				handler.sendMessage(msg);
			}
		});

		// The three comment layouts send what 6 with the position, like the star.
		holdView.LinearLayout1.setTag(position);
		holdView.LinearLayout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 6;
				msg.obj = v.getTag();
				handler.sendMessage(msg);

			}
		});
		holdView.LinearLayout2.setTag(position);
		holdView.LinearLayout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 6;
				msg.obj = v.getTag();
				handler.sendMessage(msg);

			}
		});
		holdView.LinearLayout3.setTag(position);
		holdView.LinearLayout3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 6;
				msg.obj = v.getTag();
				handler.sendMessage(msg);

			}
		});
		return convertView;
	}

	/**
	 * Children of one inflated row, found once and reused on every rebind of that view;
	 * itemReplys01 to 05 and line_gone01 to 05 are the five name groups and their rows.
	 */
	class HoldView {
		LinearLayout	fujian_layout;
		View    fujian_title;
		GridView publishImage;
		LinearLayout itemReplys,LinearLayout1,LinearLayout2,LinearLayout3,
		itemReplys01, itemReplys02, itemReplys03, itemReplys04, itemReplys05,
		line_gone01, line_gone02, line_gone03, line_gone04, line_gone05,linear_hand;
		TextView  textnane,shenhe_butt,shenpi_butt,jinban_butt,fuhe_butt,
		CreateTime,textTitle,textImpo,textContent,textType;
		ImageView pingluen_bttn,img_hand;
		CircleImageView userTitleIcon;
		View star_parti;
	}

	/**
	 * Sent as msg.obj for what 0: the row's position plus its root view at bind time.
	 */
	public class ItemInfo {

		public int position;

		public View v;

	}

	/**
	 * Shows priv_inf_item in a focusable, wrap-content popup whose top-left corner NO_GRAVITY
	 * places at screen point (px, py). Both buttons read the hyUserid preference at tap time and
	 * show only a retry toast while it is empty. It stays empty until sendGet's worker stores a
	 * non-empty id.
	 */
	public void showPoputon(Context context,View parent,int px,int py,final String cUserId, final String name,final String url,final String mUserId){
		View contentView = LayoutInflater.from(context).inflate(R.layout.priv_inf_item, null);
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int width = manager.getDefaultDisplay().getWidth();
		int height = manager.getDefaultDisplay().getHeight();  
		pwandan = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		pwandan.setContentView(contentView);
		pwandan.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pwandan.setBackgroundDrawable(dw);
		pwandan.showAtLocation(parent, Gravity.NO_GRAVITY, px, py);
		// 设置按钮的点击事件
		LinearLayout layout=(LinearLayout)contentView.findViewById(R.id.inf_linear);
		TextView view1= (TextView) contentView.findViewById(R.id.btn_msgEx);
		TextView btn_inf = (TextView) contentView.findViewById(R.id.btn_inf);
		TextView   btn_danChat = (TextView) contentView.findViewById(R.id.btn_danChat);
		btn_inf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String hyUserid = SharedPrefereceHelper.getString("hyUserid", "");
				if (hyUserid == null || hyUserid.length() == 0) {
					Toast.makeText(context, "请稍后重试", Toast.LENGTH_SHORT).show();
					return;
				}
				// Opens the profile for the looked-up id and closes the popup.
				Intent intent=new Intent(context,FriendInfoActivity1.class);
				intent.putExtra("cUserId",hyUserid);
				context.startActivity(intent);
				pwandan.dismiss();
			}
		});
		btn_danChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String hyUserid = SharedPrefereceHelper.getString("hyUserid", "");
				if (hyUserid == null || hyUserid.length() == 0) {
					Toast.makeText(context, "请稍后重试", Toast.LENGTH_SHORT).show();
					return;
				}
				// Marks the chat as started from this button, then builds a FriendModel. It uses
				// the shown name as both remark and nickname, the avatar URL, the looked-up id as
				// fromUserId, the record's own user id as userid, and type "0".
				SharedPrefereceHelper.putString("from_btndanChat", "1");
				FriendModel fr=new FriendModel();
				fr.setRemarkName(name);
				fr.setUserIcon(url);
				fr.setFromUserId(hyUserid);
				fr.setUserid(mUserId);
				fr.setUserNickName(name);
				fr.setType("0");
				Intent intent = new Intent(context,
						PrivQunMsgDetailActivity.class);
				intent.putExtra("FriendModel", fr);
				context.startActivity(intent);
				pwandan.dismiss();
			}
		});
		contentView.setLongClickable(true);

	}
	/**
	 * Captures the holder and position at bind time and passes them, with the clicked view, to
	 * click. Each bind creates new instances, so they match the row being shown.
	 */
	abstract class MyClickListener implements OnClickListener{

		int  position;
		HoldView holder;
		public MyClickListener(HoldView holder2, int position2) {
			this.position=position2;
			this.holder=holder2;
		}

		// 由下面的onClick方法调用
		abstract void click(HoldView holder, View v, int position);

		@Override
		public void onClick(View v){
			click(holder,v, position);
		}

	}
	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 *
	 * @param context      上下文
	 * @param dpValue （DisplayMetrics类中属性density）
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds a positive result to the nearest pixel: at density
		// 2.625, 14dp gives 36.75 + 0.5 = 37.25, which casts to 37.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Last local path built by a file tap; each listener sets it before use.
	 */
	private String filePath;
	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. A separator is added
	 * to the base so a sibling such as JsxtFile2 does not pass as inside JsxtFile. The base folder
	 * itself also fails, and an IOException counts as outside, so the caller ignores the tap.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Downloads url to filepath behind a non-cancelable progress dialog and opens the file on
	 * success. A failure closes the dialog, deletes what was written and says so. The dialog
	 * field is replaced on each call.
	 */
	private void NewdowLoad(String url, final String filepath) {
		Log.d("tag", "url====================" + url);
		Log.d("tag", "urlfilepath====================" + filepath);
		// A new client is made for every download.
		FinalHttp fh = new FinalHttp();
		dialog = new ProgressDialog(context);
		dialog.setMessage("下载中....");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Progress is reported in percent, so the bar runs from 0 to 100.
		dialog.setMax(100);
		dialog.show();
		fh.download(url, filepath, new AjaxCallBack() {
			@Override
			public void onLoading(long count, long current) {
				// 进度按百分比显示
				if (count > 0) {
					// A count of 0 or less leaves the bar alone, which avoids dividing by zero;
					// 500 of 2000 bytes sets the bar to 25.
					dialog.setProgress((int) (current * 100 / count));
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				dialog.dismiss();
				// Removes any partial file, so the next tap, which checks whether the file exists,
				// downloads again instead of opening it.
				new File(filepath).delete();
				Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(Object t) {
				dialog.dismiss();
				Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
				// The result is cast to File and opened.
				if (t != null) {
					// 下载完成后打开文件
					OpenFileUtils.openFile(((File) t).getAbsoluteFile(), context);
				}
			}

		});
	}
	/**
	 * Looks up the user id for a personal number on a background thread and stores it in cUserId
	 * and the "hyUserid" preference, which stay empty until it succeeds; only the latest lookup
	 * stores. It returns the request URL, not the id, before the lookup finishes.
	 */
	private String sendGet(String mUserId) {
		final String	param = SysConstants.SERVER + "user/getUserIdByAxnum.ctl?axnum=" + mUserId;
		final int seq;
		// Incrementing and clearing happen under the same lock the worker uses to store, so a
		// result from an older lookup cannot slip in between them.
		synchronized (this) {
			seq = ++lookupSeq;
			cUserId = "";
			SharedPrefereceHelper.putString("hyUserid", "");
		}
		new Thread() {
			public void run() {
				// userId stays empty on a non-200 status, a network or parse failure, or a missing
				// message field. That empty value is still stored if this lookup is the latest.
				String strResult = "";
				String userId = "";

				HttpGet httpRequest = new HttpGet(param);
				try {
					// 取得HttpResponse
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);
					// 若状态码为200 ok
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						strResult = EntityUtils.toString(httpResponse
								.getEntity());
						JSONObject jsonObject = new JSONObject(strResult);
						// The id is the string under "message" in the JSON body.
						userId = jsonObject.getString("message");

					} else {
						Log.d("tag", "getUserIdByAxnum " + httpResponse.getStatusLine().toString());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					Log.d("tag", "网络链接失败");
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the newest lookup writes the field and the preference, and it writes them
				// together under the lock.
				synchronized (MattersAdapter.this) {
					if (seq == lookupSeq) {
						cUserId = userId;
						SharedPrefereceHelper.putString("hyUserid", userId);
					}
				}
			};

		}.start();
		return param;
	}
	/*
	 * 请求后台判断事务是否可以审核
	 */
	private void JudgeTran(HashMap<String,String>  data){
		// Posts data as JSON through NBRequest1, whose reply goes to resultHandler, then shows the
		// shared progress dialog from DownLoadDialogUtils.
		NBRequest1  nbRequest = new NBRequest1 ();
		nbRequest.sendRequest1(resultHandler, "/app/transaction/JudgeTransaction.htk", data,
				"POST", "JSON", 5000000);
		
		DownLoadDialogUtils.showProgressDialog(context);
	}
	/**
	 * Shows add_pingluen full screen over BaseView's scroll_parent and turns the TongGon label
	 * written by an action button into a pass or fail choice. Each button posts personalNo, the
	 * transactionId at replyPosition, a state and a mark. The mark names the same flag getView
	 * used to offer that button: 审核 AUDCOUNT, 审批 APPCOUNT, 经办 HANCOUNT, 复核 REVCOUNT.
	 */
	public void ShowView() {
		View contentView2 = LayoutInflater.from(context).inflate(R.layout.add_pingluen, null);

		WindowManager windowMan = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int itemWidth = windowMan.getDefaultDisplay().getWidth();
		int itemHeight = windowMan.getDefaultDisplay().getHeight();

		pwone = new PopupWindow(contentView2,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pwone.setContentView(contentView2);

		ColorDrawable	dw = new ColorDrawable(0x00000000);
		pwone.setBackgroundDrawable(dw);
		pwone.setFocusable(true);
		pwone.setOutsideTouchable(true);
		yish_text2 = (Button) contentView2.findViewById(R.id.yish_text);
		daish_text2=(Button) contentView2.findViewById(R.id.daish_text);
		// The four edge areas around the dialog each close it.
		contentView2.findViewById(R.id.rel_top).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwone.dismiss();
			}
		});
		contentView2.findViewById(R.id.rel_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwone.dismiss();
			}
		});
		contentView2.findViewById(R.id.rel_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwone.dismiss();
			}
		});
		contentView2.findViewById(R.id.rel_bottom).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwone.dismiss();
			}
		});
		TextView showtile = (TextView) contentView2.findViewById(R.id.showtile);
		pwone.showAtLocation((View) BaseView.findViewById(R.id.scroll_parent), Gravity.CENTER, 0,
				0);
		// These casts need context to be an Activity that contains inten_too.
		int y = ((Activity) context).findViewById(R.id.inten_too).getHeight();
		int top=((Activity) context).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		// An unknown or empty label leaves both buttons with their layout text, and a tap then
		// posts nothing but still closes the popup.
		String TongGon = SharedPrefereceHelper.getString("TongGon", "");
		showtile.setText(TongGon);
		if(TongGon.equals("审核")){
			yish_text2.setText("审核不通过");
			daish_text2.setText("审核通过");
		}else if(TongGon.equals("审批")){
			yish_text2.setText("审批不通过");
			daish_text2.setText("审批通过");
		}else if(TongGon.equals("经办")){
			yish_text2.setText("经办不通过");
			daish_text2.setText("经办通过");
		}else if(TongGon.equals("复核")){
			yish_text2.setText("复核不通过");
			daish_text2.setText("复核通过");
		}
		// Fail button: stores yeson "0" on every tap, then posts state "0" with the mark for its
		// label. For example, 审批不通过 sends mark APPCOUNT.
		yish_text2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 SharedPrefereceHelper.putString("yeson","0" );
				 if(yish_text2.getText().toString().equals("审核不通过")){
					 HashMap<String, String> data = new HashMap<String, String>();
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					 data.put("transactionId", arraylist.get(replyPosition).getTransactionId());
					 data.put("state", "0");
					 data.put("mark", "AUDCOUNT");
					 JudgeTran(data);
				 }else if(yish_text2.getText().toString().equals("审批不通过")){
					 SharedPrefereceHelper.putString("yeson","0" );
					 HashMap<String, String> data = new HashMap<String, String>();
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					 data.put("transactionId", arraylist.get(replyPosition).getTransactionId());
					 data.put("state", "0");
					 data.put("mark", "APPCOUNT");
					 JudgeTran(data);
				 }else if(yish_text2.getText().toString().equals("经办不通过")){
					 SharedPrefereceHelper.putString("yeson","0" );
					 HashMap<String, String> data = new HashMap<String, String>();
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					 data.put("transactionId", arraylist.get(replyPosition).getTransactionId());
					 data.put("state", "0");
					 data.put("mark", "HANCOUNT");
					 JudgeTran(data);
				 }else if(yish_text2.getText().toString().equals("复核不通过")){
					 SharedPrefereceHelper.putString("yeson","0" );
					 HashMap<String, String> data = new HashMap<String, String>();
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					 data.put("transactionId", arraylist.get(replyPosition).getTransactionId());
					 data.put("state", "0");
					 data.put("mark", "REVCOUNT");
					 JudgeTran(data);
				 }
				 pwone.dismiss();
			}
		});
		// Pass button: sends the same request with state "1", and yeson becomes "1" only when a
		// label matches.
		daish_text2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(daish_text2.getText().toString().equals("审核通过")){
					SharedPrefereceHelper.putString("yeson","1" );
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("transactionId", arraylist.get(replyPosition).getTransactionId());
					data.put("state", "1");
					data.put("mark", "AUDCOUNT");
					JudgeTran(data);
				}else if(daish_text2.getText().toString().equals("审批通过")){
					SharedPrefereceHelper.putString("yeson","1" );
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("transactionId", arraylist.get(replyPosition).getTransactionId());
					data.put("state", "1");
					data.put("mark", "APPCOUNT");
					JudgeTran(data);
				}else if(daish_text2.getText().toString().equals("经办通过")){
					SharedPrefereceHelper.putString("yeson","1" );
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("transactionId", arraylist.get(replyPosition).getTransactionId());
					data.put("state", "1");
					data.put("mark", "HANCOUNT");
					JudgeTran(data);
				}else if(daish_text2.getText().toString().equals("复核通过")){
					SharedPrefereceHelper.putString("yeson","1" );
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("transactionId", arraylist.get(replyPosition).getTransactionId());
					data.put("state", "1");
					data.put("mark", "REVCOUNT");
					JudgeTran(data);
				}
				pwone.dismiss();
			}
		});


	}
}
