/*
 * Shows a paged, pull-to-refresh list of transactions from "/app/transaction/getRelated.htk", with
 * a header row of category tabs and count badges, a hideable filter panel, and per-row status
 * lines, comment threads and decision buttons. Every NBRequest1 call is sent with resultHandler
 * and answered in parseResponse, which branches on the request URL to rebuild or extend arrayList,
 * fill the type filters, update one row's decision state or append a comment, and then refreshes
 * myAdapter. Much of the state lives in SharedPrefereceHelper keys: "putcolor" holds the active
 * tab or search mode, "PULLUP" says whether the next list response appends, "ReplyName" and
 * "publishName" name the reply target, and "TongGon" and "yeson" carry a pending decision. Row
 * listeners post to handler, which sets mReplyPosition. Replies, decisions, uploads and the "ade"
 * broadcast all act on the row at that index, so it must still name the row the user chose when
 * their responses arrive.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dk.view.drop.WaterDrop;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.activity.FriendInfoActivity1;
import com.dorvonor.china.jstx.activity.PartnerCircleImagePreview1;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.activity.PublishImage;
import com.dorvonor.china.jstx.adapter.PartnerCircleImageAdapter1;
import com.dorvonor.china.jstx.db.MoneTion;
import com.dorvonor.china.jstx.db.approvalslist;
import com.dorvonor.china.jstx.db.auditslist;
import com.dorvonor.china.jstx.db.fileslist;
import com.dorvonor.china.jstx.db.handlinglist;
import com.dorvonor.china.jstx.db.reportlist;
import com.dorvonor.china.jstx.db.resultlist;
import com.dorvonor.china.jstx.db.reviewlist;
import com.dorvonor.china.jstx.fragment.SuperFragment1;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.GetType;
import com.dorvonor.china.jstx.model.ManagerReplayFileModel;
import com.dorvonor.china.jstx.model.ManagerReplayModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.view.AutoNextLineLinearlayout;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the three reply-bar buttons and its own
 * pull-to-refresh listener. Its views are built once and kept in BaseView, so state in the fields
 * below survives the view being requested again.
 */
public class BlanklFragment extends SuperFragment1 implements OnClickListener , PullToRefreshBase.OnRefreshListener<ListView>  {
    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult.
     * PUBLISH_TEXT is not a request code; it is a handler message that hides the reply bar and
     * redraws the list.
     */
    public static final int GET_PHOTO_FROM_CAMERA = 0;
    public static final int GET_PHOTO_FROM_ALBUM = 1;
    private static final int PUBLISH_IMAGE = 11;
    private static final int PUBLISH_TEXT = 10;
    private static final int GET_FILE_FROM_LOCAL = 8;
	/**
	 * Root view, inflated on the first onCreateView only. Later calls return this same instance,
	 * which is why initVie and its requests run once per fragment instance.
	 */
	private View BaseView;
	private AutoNextLineLinearlayout grouplayout;
	private Button  inten_too;
	private InputMethodManager imm;
	private boolean isRefreshing;
    /**
     * True only while a finger drags the list (SCROLL_STATE_TOUCH_SCROLL). onScroll uses it so
     * that flings and programmatic scrolls do not toggle the back-to-top button.
     */
    private boolean scrollFlag = false;
    private View replyLayout;
    private EditText mReply;
    private Button mReplyBtn,mReplyImg,mReplyFile;
    private myAdapter adapter;
    private Handler listhandler;
	private CheckBox checkBox_tbzy,checkBox_zy,checkBox_yb;
	private TextView paixu_text,shenpi_text,shenhe_text;
	/**
	 * Transactions shown below the header row. Adapter position p maps to index p - 1 here, and
	 * every tag, message and mReplyPosition value in this class is such an index.
	 */
	private ArrayList<MoneTion> arrayList = new ArrayList<MoneTion>();
	private Button daish_text,yish_text,daish_text2,yish_text2;
	/**
	 * Message code sent to listhandler after each list response, and only when listhandler has
	 * been set.
	 */
	private int flag = 0;
	private ImageDownLoad imageDownLoad;
	private  WaterDrop drop01, drop02, drop03, drop04;
	private  ListView listview;
	/**
	 * The first visible position seen at the last direction change while dragging. onScroll
	 * compares the new first position against it to tell downward from upward movement.
	 */
	private int lastVisibleItemPosition = 0;
	private PullToRefreshListView parent;
	/**
	 * Per-category counts from the "result" object of the last list response, kept as strings. The
	 * header shows a badge for each value other than "0" and hides it for "0".
	 */
	private String HANCOUNT = "0",APPCOUNT = "0",AUDCOUNT = "0",REVCOUNT = "0",REPCOUNT ="0";
	/**
	 * Total item count reported by the server for the current mode. It is -1 until a response
	 * carries "COUNT", and while it is -1 the check arrayList.size() >= COUNT holds, so a pull-up
	 * only shows the no-more-data toast.
	 */
	private int COUNT =-1;
	private TextView take_photo,local_photo;
	/**
	 * Body of the last search request. In search mode ("putcolor" "6") loadDataa resends this same
	 * map with a new "start" value for both refresh and pull-up.
	 */
	private HashMap<String, Object> sousuodata = new HashMap<String, Object>();
	private TextView star_time,stop_time;
	/**
	 * Transaction types from getType.htk. parseResponse builds one filter checkbox per entry, and
	 * getView maps a row's type number to its displayed name through this list.
	 */
	private ArrayList<GetType> typelist = new ArrayList<GetType>();
	private String string;
	/**
	 * typeNo values of the checked type boxes, in the order they were checked. The search button
	 * joins them into the transactionType string.
	 */
	private ArrayList<String> viewlist = new ArrayList<String>();
	private EditText editText_ss;
	private RelativeLayout suosou_remo;
	private PopupWindow pwone,popowind,pw1,pwandan,pwoneqiuwu;
	private final static int SHOW_DATAPICK = 20;
	private String finish_date22;
	private String finish_date12;
	private String cUserId;
	/**
	 * Offset of the last page requested. Pages are 10 items long, so each pull-up adds 10 and
	 * every first-page load sets it back to 0.
	 */
	private int msgpos = 0;
	private View add_saixuan;
	private ProgressDialog dialog;
	private String filePath;
	private HoudView holder;
	/**
	 * Whether the filter panel is hidden. The search broadcast flips it, and a list touch or a
	 * finished search sets it back to true.
	 */
	private Boolean filterHidden=true;
	/**
	 * Upper bound on pictures per reply. The album picker is allowed maxNum minus the number
	 * already held in Pictures.cache_addrs.
	 */
	private int maxNum = 9;
	private View headView;
	/**
	 * Folder on external storage where camera shots are written before being handed to the publish
	 * screen.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
    		+File.separator+"rndchina"+File.separator+"jstx"+File.separator+"picture"+File.separator;
	/**
	 * Scratch lists rebuilt for each parsed comment that has files. Each comment gets fresh
	 * instances, so one comment's lists are never shared with another.
	 */
	private ArrayList<String> fileUrl;
	private int replyType;
	/**
	 * Index into arrayList of the row being replied to or decided on. It is set by handler
	 * messages 0 and 2 to 6, and read by the send button, the upload, the publish result, the
	 * "ade" broadcast and JudgeTransaction responses.
	 */
	private int mReplyPosition;
	private List<ManagerReplayFileModel> replayFileList ;
	/**
	 * Path of the pending camera shot. It is set just before the camera starts and added to
	 * Pictures.addrs when the camera returns RESULT_OK.
	 */
	private String path;
	/**
	 * Receives the reply bar's on-screen coordinates 500 ms after the bar is opened.
	 */
	private int[] location = new int[2];
	
	/**
	 * Main-thread queue for row actions. Message 0 opens the reply bar for a row, 2 to 5 open the
	 * decision popup, 6 opens the detail screen, and PUBLISH_TEXT hides the reply bar after an
	 * upload and redraws the list.
	 */
	private Handler handler = new Handler() {

		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The hint depends on "ReplyName". A tap on a comment line sets it to "1" and
				// stores the author in "publishName" before sending; the comment button sends
				// without changing it, and list touches and finished sends reset it to "0".
				replyType = 0;
				replyLayout.setVisibility(View.VISIBLE);
				mReply.setFocusable(true);
				mReply.requestFocus();
				if(SharedPrefereceHelper.getString("ReplyName", "").equals("1")){
					mReply.setHint("回复:"+ SharedPrefereceHelper.getString("publishName", ""));
				}else{
					mReply.setHint("我也说一句");
				}
				// Toggling shows the keyboard when it is hidden, so the user can type into mReply
				// at once.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				item = (ItemInfo) msg.obj;
				// msg.obj is the ItemInfo tag of the tapped view, so its position is already an
				// arrayList index.
				mReplyPosition = item.position;
				// After half a second, once the bar has been laid out, it records the bar's screen
				// position and sends message 1, which the switch passes over.
				postDelayed(new Runnable() {
					@Override public void run() {
							replyLayout.getLocationOnScreen(location);
							sendEmptyMessage(1);
					 }
				}, 500);
				break;             
			case 1:
				break;

			case 2:
				// msg.obj here is the row index boxed as an Integer, read from the button's tag.
				// Cases 2 to 5 all open the same popup; the "TongGon" value that the tapped button
				// stored just before sending decides its labels.
				mReplyPosition =(Integer)msg.obj;
				ShowView();
				break;
				
			case 3:
				mReplyPosition =(Integer)msg.obj;
				ShowView();
				break;
			case 4: 
				mReplyPosition =(Integer)msg.obj;
				ShowView();
				break;
				
			case 5: 
				mReplyPosition =(Integer)msg.obj;
				ShowView();
				break;
			case 6: 
				mReplyPosition =(Integer)msg.obj;
				// star_parti and LinearLayout1 carry position - 1 as their tag, so this index
				// reads arrayList directly. The detail screen receives the row's transactionId and
				// personalNo.
				Intent intent = new Intent(getActivity(), Particularsctivity.class);
				MoneTion p=arrayList.get(mReplyPosition);
				String transactionId=p.getTransactionId();
				String personalNo=p.getPersonalNo();
				intent.putExtra("Particularsctivity", "0");
				intent.putExtra("transactionId", transactionId);
				intent.putExtra("personalNo", personalNo);
				BlanklFragment.this.startActivity(intent);
				break;
	
			case PUBLISH_TEXT:
				// Sent from replyManagerFile after a successful upload, once the new reply has
				// been added to the row.
				replyLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			// The base Handler.handleMessage does nothing by default, so this call does not change
			// the result of any case.
			super.handleMessage(msg);
		}

	};
	
	/**
	 * The ItemInfo from the last message 0, kept so its position can be read after the message is
	 * handled.
	 */
	private ItemInfo item;
	private MyBroadcastReciver receiver;
	/**
	 * Tag carried by views that open the reply bar: the row's arrayList index and the row view it
	 * was bound into.
	 */
	public class ItemInfo {
		public View v;
		public int position;

	}

	
	/**
	 * Receives the app's broadcast action. The "author" extra chooses one of several independent
	 * actions, each tested with its own if, and an extra that matches none of them is ignored.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override public void onReceive(Context context,
				Intent intent) {
			if (intent.getAction().equals("cn.quill.action.broadcast")) {
				String info = intent.getStringExtra("author");
				// The first author value reloads page one of all transactions. Setting "putcolor"
				// to "0" selects the all tab, and setting "PULLUP" to "0" makes parseResponse
				// replace the rows instead of appending; the list then scrolls to the top and the
				// back-to-top button is hidden.
				if (info.equals("Quill")) {
					HashMap<String,String> data = new HashMap<String,String>();
					data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("start","0");
					SharedPrefereceHelper.putString("putcolor","0");
					SharedPrefereceHelper.putString("PULLUP","0");
					NBRequest1 nbRequest = new NBRequest1();
					nbRequest.sendRequest(resultHandler,"/app/transaction/getRelated.htk", data, "POST", "JSON");
					listview.smoothScrollToPosition(0);
					inten_too.setVisibility(View.GONE);
				}
				if (info.equals("ade")) {
					// Swaps in the updated transaction sent back with the broadcast. It overwrites
					// whatever row mReplyPosition names at that moment.
					MoneTion moneTion = (MoneTion) intent.getSerializableExtra("monetion");
					arrayList.remove(mReplyPosition);
					arrayList.add(mReplyPosition, moneTion);
					adapter.notifyDataSetChanged();
				}
				
				if (info.equals("重要")) {
					// Sorts by importance. "yeson" is reset and Paixun sets "PULLUP" to "0", so
					// the sorted first page replaces the list.
					SharedPrefereceHelper.putString("yeson","0");
					HashMap<String,String> data = new HashMap<String,String>();
					data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("sort","transactionImpo");
					data.put("start","0");
					Paixun(data);
				}
				if (info.equals("时间")) {
					// Same as the importance sort, but ordered by creation time.
					SharedPrefereceHelper.putString("yeson","0");
					HashMap<String,String> data1 = new HashMap<String,String>();
					data1.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
					data1.put("sort","transactionCreateTime");
					data1.put("start","0");
					Paixun(data1);
				}
				
				
				if (info.equals("fileace")) {
					Toast.makeText(BlanklFragment.this.getActivity(),"你的手机上没有能够打开该文件的程序", Toast.LENGTH_LONG)
							.show();
				}
				if (info.equals("搜索")) {
					// Each broadcast shows or hides the filter panel and flips filterHidden. A
					// list touch or a finished search resets it to true.
					if(filterHidden){
						add_saixuan.setVisibility(View.VISIBLE);
						filterHidden=false;
					}else{
						add_saixuan.setVisibility(View.GONE);
						filterHidden=true;
					}

				}
				
				
			}
		}
	}
	/**
	 * The receiver is registered only while the field is null, and the layout is inflated only on
	 * the first call. Before initVie the three preference keys are set to "0", so the first load
	 * uses the all tab, replaces the list, and starts with no reply target.
	 */
	@Override public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		    IntentFilter intentFilter=new IntentFilter();
		    intentFilter.addAction("cn.quill.action.broadcast");
		    // The receiver is registered once and released in onDestroy.
		    if (receiver == null) {
		        receiver = new MyBroadcastReciver();
		        getActivity().registerReceiver(receiver, intentFilter);
		    }
			if (BaseView == null) {
				BaseView = inflater.inflate(R.layout.activity_blank_fragment2,container, false);
				imageDownLoad = ImageDownLoad.getInstance(getActivity());
				SharedPrefereceHelper.putString("putcolor","0");
				SharedPrefereceHelper.putString("PULLUP","0");
				SharedPrefereceHelper.putString("ReplyName","0");
				initVie();
			}
			return BaseView;
	}

	@Override
	public void onDestroy() {
		// Setting the field to null lets a later onCreateView register a new receiver.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	/**
	 * gettyne asks for the type list and loadDataa("0") for the first page; both are answered in
	 * parseResponse. addsuosuo binds the filter panel, including add_saixuan, which the list touch
	 * listener below hides on every touch.
	 */
	@SuppressWarnings("deprecation") @SuppressLint("ClickableViewAccessibility")
	public void initVie(){
		gettyne();
		loadDataa("0");
		addsuosuo();
		replyLayout = BaseView.findViewById(R.id.replyLayout);
		mReply = (EditText)BaseView.findViewById(R.id.mReply);
		mReplyBtn = (Button)BaseView.findViewById(R.id.mReplyBtn);
		mReplyBtn.setOnClickListener(this);
		mReplyImg = (Button)BaseView.findViewById(R.id.ReplyImg);
		mReplyImg.setOnClickListener(this);
		mReplyFile = (Button)BaseView.findViewById(R.id.ReplyFile);
		mReplyFile.setOnClickListener(this);
		// The input manager is shared by the reply bar, the list touch listener and
		// onActivityResult to show and hide the keyboard.
		imm = (InputMethodManager) mReply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		parent = (PullToRefreshListView)BaseView.findViewById(R.id.scroll_parent);
		parent.setOnRefreshListener(this);
		// The inner ListView does the actual scrolling; all scroll, touch and adapter calls go to
		// it, not to the pull-to-refresh wrapper.
		listview=parent.getRefreshableView();
		listview.setScrollbarFadingEnabled(true);
		listview.setDividerHeight(0);
		listview.setCacheColorHint(getResources().getColor(R.color.tm));
		listview.setSelector(android.R.color.transparent);
		listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Puts the header into refreshing state so the first load shows its progress in the list
		// header.
		startRefreshLoading();
		inten_too=(Button) BaseView.findViewById(R.id.inten_too);
		inten_too.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Scrolls back to the first row and hides this button until the next scroll brings
				// it back.
				listview.smoothScrollToPosition(0);
				inten_too.setVisibility(View.GONE);
			}
		});
		// Any touch on the list closes an open reply bar and its keyboard, clears the reply target
		// and hides the filter panel. Returning false lets the list still receive the touch for
		// scrolling and clicks.
		listview.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility") @Override
            public boolean onTouch(View view, MotionEvent event) {
            	if(replyLayout.getVisibility() == View.VISIBLE){
            		replyLayout.setVisibility(View.GONE);
            		imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
            		SharedPrefereceHelper.putString("ReplyName", "0");
            	}
            	add_saixuan.setVisibility(View.GONE);
            	filterHidden=true;
                return false;
            }
        });
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// The first check holds for every visible position, so on idle the net rule
					// is: the button shows unless row 0 is visible.
					scrollFlag = false;
					if (listview.getLastVisiblePosition() <= listview.getCount() -1) { 
						inten_too.setVisibility(View.VISIBLE);
				}
					if (listview.getFirstVisiblePosition() == 0) {
						inten_too.setVisibility(View.GONE);
					}

					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollFlag = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: 
					
					scrollFlag = false;
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only during a drag on a list longer than the screen. For example, the first row
				// going from 2 to 3 shows the button and going from 3 to 1 hides it. An equal
				// position returns early without updating lastVisibleItemPosition.
				if (scrollFlag&&visibleItemCount<totalItemCount) {
					if (firstVisibleItem > lastVisibleItemPosition) {
						inten_too.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem < lastVisibleItemPosition) {
						inten_too.setVisibility(View.GONE);
					} else {
						return;
					}
					lastVisibleItemPosition = firstVisibleItem;
				}
			}

		});
	}

	/**
	 * Binds the filter panel, fills the start field and then the end field with today's date, and
	 * wires the two date fields and the search button.
	 */
	private void addsuosuo() {
		add_saixuan = BaseView.findViewById(R.id.add_sousuo);
		checkBox_tbzy=(CheckBox) BaseView.findViewById(R.id.checkBox_tbzy);    
		checkBox_zy=(CheckBox) BaseView.findViewById(R.id.checkBox_zy);
	    checkBox_yb=(CheckBox) BaseView.findViewById(R.id.checkBox_yb);
		 star_time = (TextView) BaseView.findViewById(R.id.star_time);
		 stop_time = (TextView) BaseView.findViewById(R.id.stop_time);
		 editText_ss = (EditText) BaseView.findViewById(R.id.EditText_ss);
		 suosou_remo = (RelativeLayout) BaseView.findViewById(R.id.suosou_remo);
		 grouplayout = (AutoNextLineLinearlayout) BaseView.findViewById(R.id.grouplayout);
	 	// Both calls write the shared mYear, mMonth and mDay, then print them into their own
	 	// field.
	 	setDateTime();
	 	setDateTime1();
		stop_time.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = new Message();
			// SHOW_TIMEPICK opens the picker whose listener writes the end date into stop_time.
			msg.what = SHOW_TIMEPICK;
			dateandtimeHandler.sendMessage(msg);
			// sendMessage only queues the picker, and this call runs first. So the picker opens on
			// the date shown in the field.
			readDate(stop_time);
		}
		});
		star_time.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = new Message();
			// SHOW_DATAPICK opens the picker whose listener writes the start date into star_time.
			msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);
			readDate(star_time);
		}
		});
		// Builds a search from the panel, checks the date order, then sends page one and stores
		// the request body for later pages.
		suosou_remo.setOnClickListener(new OnClickListener() {	
			private JSONObject jsonObj;

			@Override
			public void onClick(View v) {
				// The spinner opens before validation, so the date-order error path below has to
				// close it again.
				showProgressDialog();
				SharedPrefereceHelper.putString("putcolor", "0");
				String transactionType = "",transactionImpo = "";
				HashMap<String, Object> data = new HashMap<String, Object>();
				// Each typeNo is followed by a comma, so types "a" and "b" give "a,b,". With none
				// checked the string stays empty and is left out of the query.
				for(int i=0;i<viewlist.size();i++){
					transactionType+=viewlist.get(i)+",";
				}
				// Importance codes are joined in the fixed order 1, 2, 3, whatever order the boxes
				// were ticked in. For example, boxes yb and tbzy checked give "1,3".
				if(checkBox_yb.isChecked()){
					transactionImpo="1";
				}
				if(checkBox_zy.isChecked()){
					if(transactionImpo.equals("")){
						transactionImpo="2";}else{
					transactionImpo=transactionImpo+",2";
						
					}
				}
				if(checkBox_tbzy.isChecked()){
					if(transactionImpo.equals("")){
					transactionImpo="3";
					}else{
						transactionImpo=transactionImpo+",3";

					}
				}
				 String transactionEndTime = stop_time.getText().toString();
			     String transactionStartTime = star_time.getText().toString();
			     
			     // Both fields are parsed as yyyy-MM-dd. If one fails to parse, its Calendar keeps
			     // the current time from getInstance, and the comparison below uses that.
			     DateFormat df =new SimpleDateFormat("yyyy-MM-dd");
		           Calendar c1=Calendar.getInstance();
		           Calendar c2=Calendar.getInstance();
		           StringBuffer x1 =new StringBuffer();
		           x1.append(transactionStartTime);
		           StringBuffer x2=new StringBuffer();
		           x2.append(transactionEndTime);
		           try {
		              c1.setTime(df.parse(x1.toString()));
		              c2.setTime(df.parse(x2.toString()));
		           } catch (ParseException e) {
		              e.printStackTrace();
		           }
		           // A positive result means the start date is later than the end date; equal
		           // dates are allowed.
		           int result=c1.compareTo(c2);
		           
		            if (result>0) {
		            	closeProgressDialog();
		            	Toast.makeText(getActivity(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
					}else{
			
			
					 try {
							 // Start and end dates are always sent. Importance, type and title are
							 // added only when non-empty, so an empty filter still searches by the
							 // date range alone.
							 jsonObj = new JSONObject();
							 if(!transactionImpo.equals("")){
								 jsonObj.put("transactionImpo", transactionImpo);
							 }
							 if(!transactionType.equals("")){
								 jsonObj.put("transactionType", transactionType);
							 }
							 jsonObj.put("transactionStartTime", transactionStartTime);
							 jsonObj.put("transactionEndTime", transactionEndTime);
							
							 if(!editText_ss.getText().toString().equals("")){
							   jsonObj.put("transactionTitle", editText_ss.getText().toString());
							 }
							
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
					   // The JSONObject goes in whole under "search", with "start" 0 for the first
					   // page.
					   data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					   data.put("start", "0");
					   data.put("search",jsonObj);
					   // The panel closes after the search is sent, so filterHidden goes back to
					   // true to match it.
					   filterHidden=true;
					   SharedPrefereceHelper.putString("PULLUP","0");
					   // "6" marks search mode. Later refreshes and pull-ups resend sousuodata,
					   // and the header highlights no tab.
					   SharedPrefereceHelper.putString("putcolor", "6");
					   add_saixuan.setVisibility(View.GONE);
					   // The map is kept by reference; loadDataa later rewrites its "start" key in
					   // place for each further page.
					   sousuodata=data;
					   NBRequest1 nbRequest = new NBRequest1();
					   nbRequest.sendRequest(resultHandler, "/app/transaction/getRelated.htk", data,"POST", "JSON");
			}}
		});

	}
	
	/**
	 * Limits the list to pulling from the top, then shows the header in refreshing state.
	 */
	public void startRefreshLoading() {
		Log.d ("m_tag","====== 开始加载 === ");
		initPullToRefreshLabel(false,true, false);
		parent.setRefreshing();
	}

	/**
	 * Chooses which ends of the list can be pulled: both, the top, the bottom, or neither. With
	 * first false it labels each enabled end; with first true it labels only the header, whatever
	 * the mode. Labels are set only while isAdded() is true, since getResources() throws on a
	 * fragment that is not attached.
	 */
	private void initPullToRefreshLabel(boolean first,boolean includeStart, boolean includeEnd) {

		if (includeStart && includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.BOTH);
		} else if (includeStart) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			parent.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		if (!first) {
			if (includeStart) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(true,false);
				if (isAdded()) {
					proxy.setPullLabel(getResources().getString(R.string.pull_down_refresh));
					proxy.setReleaseLabel(getResources().getString	(R.string.release_to_refresh));
					proxy.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
				}
			}
			if (includeEnd) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(false,true);
				if (isAdded()) {
					proxy.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
					proxy.setReleaseLabel(getResources().getString	(R.string.release_to_loading_more));
					proxy.setRefreshingLabel(getResources().getString(R.string.loading_more));
				}
			}
		}else{
			ILoadingLayout proxy = parent.getLoadingLayoutProxy(true,false);
			if (isAdded()) {
				proxy.setPullLabel(getResources().getString(R.string.pull_down_refresh));
				proxy.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
				proxy.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
			}
		}
	}
	

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		 // Pulling the header reloads page one of the current mode, which clears the rows and the
		 // offset.
		 if (refreshView.isHeaderShown()){
				loadDataa("0");
		 }else if(refreshView.isFooterShown()){
			 // PULLUP "1" makes parseResponse append the next page instead of replacing the list.
			 SharedPrefereceHelper.putString("PULLUP","1");
			 loadDataa("1");
			 
		 }
	}


	
	/**
	 * Downloads url into filepath behind a non-cancelable horizontal progress dialog. A failure
	 * deletes the partial file so the next tap downloads again instead of opening a broken file;
	 * success opens the file. The dialog field is replaced on each call.
	 */
	private void NewdowLoad(String url, final String filepath) {
		Log.d("tag", "url====================" + url);
		Log.d("tag", "urlfilepath====================" + filepath);
		FinalHttp fh = new FinalHttp();
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("下载中....");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMax(100);
		dialog.show();
		fh.download(url, filepath, new AjaxCallBack() {
			@Override
			public void onLoading(long count, long current) {

				// The progress bar's maximum is 100, so the loaded share is scaled to it.
				if (count > 0) {
					// For example, 300 of 1200 bytes gives 300 * 100 / 1200 = 25. The product is
					// computed in long, so large files do not overflow before the divide.
					dialog.setProgress((int) (current * 100 / count));
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				dialog.dismiss();
				new File(filepath).delete();
				Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(Object t) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "下载成功", Toast.LENGTH_LONG).show();
				if (t != null) {
					File file = (File) t;
					// The callback delivers the downloaded File; OpenFileUtils picks an app to
					// open it.
					OpenFileUtils.openFile(file.getAbsoluteFile(),
							getActivity());
				}
			}
		});
	}
	
		/**
		 * Opens a centred pass/reject popup for the row at mReplyPosition. Each button reads back
		 * its own label to choose the "mark" for JudgeTran: "审核" labels map to AUDCOUNT, "审批" to
		 * APPCOUNT, "经办" to HANCOUNT and "复核" to REVCOUNT. Reject sends state "0" and pass sends
		 * state "1".
		 */
		public void ShowView() {
			View contentView = LayoutInflater.from(getActivity()).inflate(  
	                R.layout.add_pingluen, null); 
			int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			getActivity().getWindowManager().getDefaultDisplay().getHeight();
			pwone = new PopupWindow(contentView,w, LayoutParams.WRAP_CONTENT, true);
			pwone.setContentView(contentView);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			pwone.setBackgroundDrawable(dw);            
			pwone.setFocusable(true);
			pwone.setOutsideTouchable(true);
			// The size comes from the display width only. On a screen 1080 px wide the popup is
			// 1080/2 + 70 = 610 px wide and 1080/2 + 20 = 560 px tall.
			pwone.setWidth(w/2+70);
			pwone.setHeight(w/2+20);
	
			yish_text2 = (Button) contentView.findViewById(R.id.yish_text);
			daish_text2 = (Button) contentView.findViewById(R.id.daish_text);
			TextView showtile=(TextView) contentView.findViewById(R.id.showtile);
			pwone.showAtLocation(parent,Gravity.CENTER, 0, 0);
			int i1 = getActivity().findViewById(R.id.inten_too).getHeight()+getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
			
			// The title and both labels come from the value the tapped row button stored. For any
			// other value the buttons keep their layout text, match no branch, and only close the
			// popup.
			String TongGon = SharedPrefereceHelper.getString("TongGon", "");
			showtile.setText(TongGon);
			if (TongGon.equals("审核")) {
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
			
			yish_text2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// "yeson" "0" records a reject. When the JudgeTransaction reply arrives,
					// parseResponse writes state "0" into the current user's entry.
					SharedPrefereceHelper.putString("yeson", "0");
					if (yish_text2.getText().toString().equals("审核不通过")) {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
						data.put("state", "0");
						data.put("mark", "AUDCOUNT");
						JudgeTran(data);
					
					} else if (yish_text2.getText().toString().equals("审批不通过")) {
						SharedPrefereceHelper.putString("yeson", "0");
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
						data.put("state", "0");
						data.put("mark", "APPCOUNT");
						JudgeTran(data);
					} else if (yish_text2.getText().toString().equals("经办不通过")) {
						SharedPrefereceHelper.putString("yeson", "0");
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
						data.put("state", "0");
						data.put("mark", "HANCOUNT");
						JudgeTran(data);	
					} else if (yish_text2.getText().toString().equals("复核不通过")) {
						SharedPrefereceHelper.putString("yeson", "0");
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
						data.put("state", "0");
						data.put("mark", "REVCOUNT");
						JudgeTran(data);
					
					}
					// The popup closes whether or not a request was sent.
					pwone.dismiss();
				
				}
			});
			

			daish_text2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (daish_text2.getText().toString().equals("审核通过")) {
						// "yeson" "1" records a pass. parseResponse later writes state "1" into
						// the current user's entry on the same row.
						SharedPrefereceHelper.putString("yeson", "1");
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
						data.put("state", "1");
						data.put("mark", "AUDCOUNT");
						JudgeTran(data);
					}
					else if (daish_text2.getText().toString().equals("审批通过")) {
						SharedPrefereceHelper.putString("yeson", "1");
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
						data.put("state", "1");
						data.put("mark", "APPCOUNT");
						JudgeTran(data);
					}
					else if (daish_text2.getText().toString().equals("经办通过")) {
						SharedPrefereceHelper.putString("yeson", "1");
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
						data.put("state", "1");
						data.put("mark", "HANCOUNT");
						JudgeTran(data);
					}
					else if (daish_text2.getText().toString().equals("复核通过")) {
						SharedPrefereceHelper.putString("yeson", "1");
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
						data.put("state", "1");
						data.put("mark", "REVCOUNT");
						JudgeTran(data);
					}
					pwone.dismiss();
					
				
				}
			});

		}
		
		
		
		/**
		 * Shows a popup with two buttons under one of the header tabs; its labels and anchor
		 * depend on which of two query values "TongGon" holds. For any other value the popup is
		 * built but not shown.
		 */
		public void PnowView() {

			View contentView = LayoutInflater.from(getActivity()).inflate(  
	                R.layout.add_tongguo, null); 
			int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
			popowind = new PopupWindow(contentView,w, LayoutParams.WRAP_CONTENT, true);
			popowind.setContentView(contentView);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			popowind.setBackgroundDrawable(dw);            
			popowind.setWidth(w/2+70);
			popowind.setHeight(h/2+60);
			
			yish_text = (Button) contentView.findViewById(R.id.yish_text);
			daish_text = (Button) contentView.findViewById(R.id.daish_text);
			// The vertical offset adds the heights of two views in the activity to the top of the
			// content area, placing the popup just below them.
			int y = getActivity().findViewById(R.id.includess).getHeight()+getActivity().findViewById(R.id.linear).getHeight()+getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
			String TongGon = SharedPrefereceHelper.getString("TongGon", "");
			if(TongGon.equals("审批查询")){
				popowind.showAtLocation((View) getActivity().findViewById(R.id.shenpi_text), Gravity.TOP, 200, y+20);
				yish_text.setText("已审批");
				daish_text.setText("待审批");
			}else if(TongGon.equals("审核查询")){
				popowind.showAtLocation((View) getActivity().findViewById(R.id.shenhe_text), Gravity.TOP, -80, y+20);
				yish_text.setText("已审核");
				daish_text.setText("待审核");
			}		
		}

		

		/**
		 * Uploads one file as a comment on the row at mReplyPosition, as a blocking multipart POST
		 * through HttpTools.post1. It is called from the worker thread started in
		 * onActivityResult. The text fields are sent empty, and commentReplyName is added only
		 * when replying to a named comment.
		 */
		@SuppressWarnings("deprecation")
		private void replyManagerFile(String path) {

			try {
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart("comment",new StringBody("",Charset.forName("UTF-8")));
				entity.addPart("personalNo",new StringBody(SharedPrefereceHelper.getString(
								"userAisinNum", ""),Charset.forName("UTF-8")));
				// The row index is read on the worker thread, so it names whatever row
				// mReplyPosition holds when the upload starts.
				entity.addPart("transactionId",new StringBody(arrayList.get(mReplyPosition).getTransactionId(),
								Charset.forName("UTF-8")));
				entity.addPart("filePic",new StringBody("",Charset.forName("UTF-8")));
				if(SharedPrefereceHelper.getString("ReplyName", "").equals("1")){
					entity.addPart("commentReplyName" ,new StringBody(SharedPrefereceHelper.getString("publishName", ""), Charset.forName("UTF-8")));
				}
				entity.addPart("file" ,new FileBody(new File(path)));

				// post1 returns whether the request got a response; the parsed body is then read
				// from HttpTools.getJsonResponse().
				if (HttpTools.post1("/app/transaction/commentSave.htk",entity)) {
					boolean isSuccess = HttpTools.getJsonResponse().optBoolean("success");
					if (isSuccess) {
						try {
							org.json.JSONObject data = HttpTools.getJsonResponse().getJSONObject("o");
							ManagerReplayModel replayModel = new ManagerReplayModel();
							// Each field is copied only when present, so a missing key leaves the
							// model's default instead of throwing.
							if (data.has("commentId")) {
								replayModel.setCommentId(data.getString("commentId"));
							}
							if (data.has("commentUserId")) {
								replayModel.setCommentUserId(data.getString("commentUserId"));
							}
							if (data.has("commentContent")) {
								replayModel.setCommentContent(data.getString("commentContent"));
							}
							if (data.has("commentDate")) {
								replayModel.setCommentDate(data.getString("commentDate"));
							}
							if (data.has("commentName")) {
								replayModel.setCommentName(data.getString("commentName"));
							}
							if (data.has("commentReplyName")) {
								replayModel.setCommentReplyName(data.getString("commentReplyName"));
							}
							if (data.has("files")) {
								// Every file object is mapped with Gson, and its fileId is also
								// collected for the image preview screen.
								JSONArray files = data.getJSONArray("files");
								if (files.length() > 0) {
									replayFileList = new ArrayList<ManagerReplayFileModel>();
									fileUrl = new ArrayList<String>();
									for (int k = 0; k < files.length(); k++) {
										JSONObject filesdata = files.getJSONObject(k);
										Gson gson = new Gson();
										ManagerReplayFileModel ReplayFileModel = gson.fromJson(filesdata.toString(), ManagerReplayFileModel.class);
										replayFileList.add(ReplayFileModel);
										fileUrl.add(ReplayFileModel.getFileId());
									}
									replayModel.setReplayFileModel(replayFileList);
									replayModel.setReplayFileUrl(fileUrl);
								}
							}
							// The reply target is cleared only after the server accepts the
							// upload. The row is changed on the UI thread.
							final ManagerReplayModel reply = replayModel;
							handler.post(new Runnable() {
								@Override public void run() {
									SharedPrefereceHelper.putString("ReplyName", "0");
									arrayList.get(mReplyPosition).getReplayModel().add(reply);
									handler.sendEmptyMessage(PUBLISH_TEXT);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	
	@Override
	public int getLayoutId() {
		// The same layout onCreateView inflates.
		return R.layout.activity_blank_fragment2;
	}

	@Override
	public void loadData() {
		
	}
	/**
	 * The single entry point for every NBRequest1 response sent with resultHandler. It first
	 * closes both progress dialogs and ends the pull-to-refresh, so those close even for failed or
	 * empty responses. When "success" reads "true" it branches on the request URL:
	 * JudgeTransaction updates one row, commentSave appends a comment, getType fills the filters,
	 * and any other URL rebuilds or extends the list.
	 */
	@SuppressLint("ServiceCast") @Override
	public void parseResponse(NBRequest1 request) {
		dismissDialog();
		closeProgressDialog();
		parent.onRefreshComplete();
		JSONObject object = request.getJSONObject();
		if (object!= null && object.has("success")) {
			try {
				// Comparing the string form lets a boolean true and the string "true" both match.
				Object success=object.get("success");
				String x=success.toString();
				if(x.equals("false")){
					Object object2=object.get("msg");
					String str=object2.toString();
					Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
				}
				
				if (x.equals("true")) {
					if (request.getUrl().equals("/app/transaction/JudgeTransaction.htk")) {
						Object object2=object.get("msg");
						// "o" echoes the mark that was sent, which picks which of the row's four
						// lists to update.
						String str = object.getString("o");
						string=object2.toString();
						if(str.equals("AUDCOUNT")){
							// Finds the current user's entry by the "nameuserid" stored from the
							// last list response, in the row at mReplyPosition. It sets the state
							// from "yeson": "0" stays "0", and any other value writes "1".
							ArrayList<auditslist> auditslist=arrayList.get(mReplyPosition).getAudits();
							for (int i = 0; i < auditslist.size(); i++) {
								if (auditslist.get(i).getAuditUserId().equals(SharedPrefereceHelper.getString("nameuserid", ""))) {
									if (SharedPrefereceHelper.getString("yeson","").equals("0")) {
										arrayList.get(mReplyPosition).getAudits().get(i).setAuditState("0");	
									} else {
										arrayList.get(mReplyPosition).getAudits().get(i).setAuditState("1");	
									}
									adapter.notifyDataSetChanged();
								}
							}
						}else if(str.equals("APPCOUNT")){
							// Same update for the approval list, matched on approvalUserId.
							ArrayList<approvalslist>  approvalslist= arrayList.get(mReplyPosition).getApprovals();
							for (int i = 0; i < approvalslist.size(); i++) {
								if (approvalslist.get(i).getApprovalUserId().equals(SharedPrefereceHelper.getString("nameuserid", ""))) {
									if (SharedPrefereceHelper.getString("yeson","").equals("0")) {
										arrayList.get(mReplyPosition).getApprovals().get(i).setApprovalState("0");	

									} else {
										arrayList.get(mReplyPosition).getApprovals().get(i).setApprovalState("1");	

									}
									adapter.notifyDataSetChanged();
								}
							}
						}else if(str.equals("HANCOUNT")){
							// Same update for the handling list, matched on handlingUserId.
							ArrayList<handlinglist>  handlinglist= arrayList.get(mReplyPosition).getHandling();
							for (int i = 0; i < handlinglist.size(); i++) {
								if (handlinglist.get(i).getHandlingUserId().equals(SharedPrefereceHelper.getString("nameuserid", ""))) {
									if (SharedPrefereceHelper.getString("yeson","").equals("0")) {
										arrayList.get(mReplyPosition).getHandling().get(i).setHandlingState("0");	

									} else {
										arrayList.get(mReplyPosition).getHandling().get(i).setHandlingState("1");	

									}
									adapter.notifyDataSetChanged();
								}
							}
						}else if(str.equals("REVCOUNT")){
							// Same update for the review list, matched on reviewUserId.
							ArrayList<reviewlist>  reviewlist= arrayList.get(mReplyPosition).getReview();
							for (int i = 0; i < reviewlist.size(); i++) {
								if (reviewlist.get(i).getReviewUserId().equals(SharedPrefereceHelper.getString("nameuserid", ""))) {
									if (SharedPrefereceHelper.getString("yeson","").equals("0")) {
										arrayList.get(mReplyPosition).getReview().get(i).setReviewState("0");	

									} else {
										arrayList.get(mReplyPosition).getReview().get(i).setReviewState("1");	

									}
									adapter.notifyDataSetChanged();
								}
							}
						}
						// string holds the server's "msg" for this decision.
						Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
						
					}else if (request.getUrl().equals("/app/transaction/commentSave.htk")) {
						// The comment text is read from mReply, which the send button leaves
						// filled, and the other fields come from "o". The box is cleared only
						// after this point. getString throws if "o" lacks one of these keys, and
						// the outer catch then skips the rest.
						List<ManagerReplayModel> model = arrayList.get(mReplyPosition).getReplayModel();
						JSONObject data = object.getJSONObject("o");
						ManagerReplayModel replayModel = new ManagerReplayModel();
						replayModel.setCommentContent(mReply.getText().toString().trim());
						replayModel.setCommentName(data.getString("commentName"));
						replayModel.setCommentDate(data.getString("commentDate"));
						replayModel.setCommentUserId(data.getString("commentUserId"));
						replayModel.setCommentReplyName(data.getString("commentReplyName"));
						model.add(replayModel);
						adapter.notifyDataSetChanged();
						mReply.getText().clear();
						SharedPrefereceHelper.putString("ReplyName", "0");
						Toast.makeText(getActivity(),object.optString("msg"),Toast.LENGTH_SHORT).show();
					
					} else if (request.getUrl().equals("/app/transaction/getType.htk")) {
						// Appends the server's types to typelist, then adds a checkbox to
						// grouplayout for each entry of typelist.
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							GetType getType = new GetType();
							JSONObject object2 = array.getJSONObject(i);
							if (object2.has("typeNo")) {
								getType.setTypeNo(object2.getString("typeNo"));
							}
							if (object2.has("personnelNo")) {
								getType.setPersonnelNo(object2.getString("personnelNo"));
							}
							if (object2.has("typeName")) {
								getType.setTypeName(object2.getString("typeName"));
							}
							typelist.add(getType);
						}
						for (int i = 0; i < typelist.size(); i++) {
							// Captured by the listener below, so each box toggles the typeNo of
							// its own entry.
							GetType getType = typelist.get(i);
							CheckBox checkBox=new CheckBox(getActivity());
							checkBox.setText(typelist.get(i).getTypeName());
							grouplayout.addView(checkBox);
							checkBox.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// toggle the type in the selected filter types
									if(viewlist.contains(getType.getTypeNo())){
										viewlist.remove(getType.getTypeNo());
									}else{
										viewlist.add(getType.getTypeNo());
									}
									
								}
							});
							
						}
						
					
					} else {
						if(!SharedPrefereceHelper.getString("PULLUP", "").equals("1")){
							// A response replaces the list unless a pull-up set PULLUP to "1".
							// PULLUP stays "1" until a search, a sort or a refresh broadcast sets
							// it back. First-page loads still start empty because loadDataa("0")
							// and the tab handlers clear arrayList before they send.
							arrayList.clear();
						}
			
						// getJSONArray throws if "data" is missing; the outer catch then skips the
						// whole list update.
						JSONArray array = object.getJSONArray("data");


						// The response must carry "result". Otherwise getJSONObject throws here
						// and no rows are added, though the rows may already have been cleared.
						JSONObject result=object.getJSONObject("result");
						if(result.has("HANCOUNT")){
							HANCOUNT=result.getString("HANCOUNT");
						}
						if(result.has("APPCOUNT")){
							APPCOUNT=result.getString("APPCOUNT");
						}
						if(result.has("AUDCOUNT")){
							AUDCOUNT=result.getString("AUDCOUNT");
						}
						if(result.has("REVCOUNT")){
							REVCOUNT=result.getString("REVCOUNT");
						}
						if(result.has("REPCOUNT")){
							REPCOUNT=result.getString("REPCOUNT");
						}
						// Stored as "nameuserid", the id that getView and the JudgeTransaction
						// branch use to find the user's own decision entries.
						if(result.has("userId")){
							
							SharedPrefereceHelper.putString("nameuserid",result.getString("userId"));
						}
						
						if(result.has("COUNT")){

							COUNT=result.getInt("COUNT");
							// The footer pull is enabled only when more than 10 items lie past the
							// current offset. COUNT 35 with msgpos 20 leaves 15, so pull-up stays
							// on; with msgpos 30 it leaves 5, so only the header can be pulled.
							if(result.getInt("COUNT")-msgpos>10){
								initPullToRefreshLabel(false,true, true);
							}else{
								initPullToRefreshLabel(false,true, false);
							}
							
						}
			

						// One MoneTion per entry, with only the keys present copied. A row missing
						// a key keeps the model's default for it.
						for (int i = 0; i < array.length(); i++) {
							
							MoneTion moneTion = new MoneTion();
							JSONObject object2 = array.getJSONObject(i);
							if (object2.has("transactionId")) {
								moneTion.setTransactionId(object2.getString("transactionId"));
							}
							if (object2.has("userId")) {
								moneTion.setUserId(object2.getString("userId"));
							}
							if (object2.has("personnelNo")) {
								moneTion.setPersonnelNo(object2.getString("personnelNo"));
							}
							if (object2.has("transactionTitle")) {
								moneTion.setTransactionTitle(object2.getString("transactionTitle"));
							}
							if (object2.has("transactionContent")) {
								moneTion.setTransactionContent(object2.getString("transactionContent"));
							}
							if (object2.has("transactionType")) {
								moneTion.setTransactionType(object2.getString("transactionType"));
							}
							if (object2.has("transactionImpo")) {
								moneTion.setTransactionImpo(object2.getString("transactionImpo"));
							}
							if (object2.has("transactionStartTime")) {
								moneTion.setTransactionStartTime(object2.getString("transactionStartTime"));
							}
							if (object2.has("transactionEndTime")) {
								moneTion.setTransactionEndTime(object2.getString("transactionEndTime"));
							}
							if (object2.has("transactionCreateTime")) {
								moneTion.setTransactionCreateTime(object2.getString("transactionCreateTime"));
							}
							if (object2.has("name")) {
								moneTion.setName(object2.getString("name"));
							}
							if (object2.has("usersIcon")) {
								moneTion.setUsersIcon(object2.getString("usersIcon"));
							}
							if (object2.has("personalNo")) {
								moneTion.setPersonalNo(object2.getString("personalNo"));
							}
							// The per-row flags are wrapped in a one-element list. getView reads
							// element 0 and shows a role button for each flag equal to "1".
							if (object2.has("result")) {
								JSONObject Strresult = object2.getJSONObject("result");
								ArrayList<resultlist> reslist = new ArrayList<resultlist>();
								resultlist resultlist = new resultlist();
								if (Strresult.has("AUDCOUNT")) {
									resultlist.setAUDCOUNT(Strresult.getString("AUDCOUNT"));
								}
								if (Strresult.has("APPCOUNT")) {
									resultlist.setAPPCOUNT(Strresult.getString("APPCOUNT"));
								}
								if (Strresult.has("REVCOUNT")) {
									resultlist.setREVCOUNT(Strresult.getString("REVCOUNT"));
								}
								if (Strresult.has("HANCOUNT")) {
									resultlist.setHANCOUNT(Strresult.getString("HANCOUNT"));
								}
								reslist.add(resultlist);
								moneTion.setResult(reslist);
							}
							if (object2.has("approvals")) {
								// Each entry becomes one approvalslist item; getView shows the
								// names with state icons and checks the user's own state.
								JSONArray Strapprovals = object2.getJSONArray("approvals");
								ArrayList<approvalslist> applist = new ArrayList<approvalslist>();
								for (int j = 0; j < Strapprovals.length(); j++) {
									JSONObject Strapp = Strapprovals.getJSONObject(j);
									approvalslist approvalslist = new approvalslist();
									if (Strapp.has("approvalId")) {
										approvalslist.setApprovalId(Strapp.getString("approvalId"));
									}
									if (Strapp.has("transactionId")) {
										approvalslist.setTransactionId(Strapp.getString("transactionId"));
									}
									if (Strapp.has("approvalUserId")) {
										approvalslist.setApprovalUserId(Strapp.getString("approvalUserId"));
									}
									if (Strapp.has("approvalState")) {
										approvalslist.setApprovalState(Strapp.getString("approvalState"));
									}
									if (Strapp.has("approvalName")) {

										approvalslist.setApprovalName(Strapp.getString("approvalName"));
									}

									applist.add(approvalslist);

								}
								moneTion.setApprovals(applist);
							}

							if (object2.has("audits")) {
								// The audit entries are built like the approvals and feed the
								// second status line.
								JSONArray Straudits = object2.getJSONArray("audits");

								ArrayList<auditslist> applist = new ArrayList<auditslist>();
								for (int j = 0; j < Straudits.length(); j++) {
									JSONObject Strapp = Straudits.getJSONObject(j);
									auditslist approvalslist = new auditslist();
									if (Strapp.has("auditId")) {
										approvalslist.setAuditId(Strapp.getString("auditId"));
									}
									if (Strapp.has("transactionId")) {
										approvalslist.setTransactionId(Strapp.getString("transactionId"));
									}
									if (Strapp.has("auditUserId")) {
										approvalslist.setAuditUserId(Strapp.getString("auditUserId"));
									}
									if (Strapp.has("auditState")) {
										approvalslist.setAuditState(Strapp.getString("auditState"));
									}
									if (Strapp.has("auditName")) {
										approvalslist.setAuditName(Strapp.getString("auditName"));
									}

									applist.add(approvalslist);

								}
								moneTion.setAudits(applist);

							}

							if (object2.has("files")) {
								JSONArray files = object2.getJSONArray("files");
								ArrayList<fileslist> applist = new ArrayList<fileslist>();
								ArrayList<String> ImagUrl = new ArrayList<String>();
								for (int j = 0; j < files.length(); j++) {
									JSONObject Strapp = files.getJSONObject(j);
									fileslist fileslist = new fileslist();
									if (Strapp.has("fileId")) {
										fileslist.setFileId(Strapp.getString("fileId"));
									}
									if (Strapp.has("fileName")) {
										fileslist.setFileName(Strapp.getString("fileName"));
									}
									if (Strapp.has("fileType")) {
										fileslist.setFileType(Strapp.getString("fileType"));
									}
									if (Strapp.has("fileMark")) {
										fileslist.setFileMark(Strapp.getString("fileMark"));
										// Files with fileMark "1" are pictures and also feed
										// ImgeUrl for the preview screen. getView shows every mark
										// other than "0" in the picture grid.
										if (Strapp.getString("fileMark").equals("1")) {
											ImagUrl.add(Strapp.getString("fileId"));
										}
									}
									applist.add(fileslist);

								}
								moneTion.setImgeUrl(ImagUrl);
								moneTion.setFiles(applist);

							}

							if (object2.has("handling")) {
								// The handling entries are built like the approvals and feed the
								// first status line.
								JSONArray handling = object2.getJSONArray("handling");
								ArrayList<handlinglist> applist = new ArrayList<handlinglist>();
								for (int j = 0; j < handling.length(); j++) {
									JSONObject Strapp = handling.getJSONObject(j);
									handlinglist handlinlist = new handlinglist();
									if (Strapp.has("handlingId")) {
										handlinlist.setHandlingId(Strapp.getString("handlingId"));
									}
									if (Strapp.has("transactionId")) {
										handlinlist.setTransactionId(Strapp.getString("transactionId"));
									}
									if (Strapp.has("handlingUserId")) {
										handlinlist.setHandlingUserId(Strapp.getString("handlingUserId"));
									}
									if (Strapp.has("handlingState")) {
										handlinlist.setHandlingState(Strapp.getString("handlingState"));
									}
									if (Strapp.has("handlingName")) {
										handlinlist.setHandlingName(Strapp.getString("handlingName"));
									}
									applist.add(handlinlist);

								}
								moneTion.setHandling(applist);
							}
							if (object2.has("review")) {
								// The review entries are built like the approvals and feed the
								// third status line.
								JSONArray review = object2.getJSONArray("review");
								ArrayList<reviewlist> applist = new ArrayList<reviewlist>();
								for (int j = 0; j < review.length(); j++) {
									JSONObject Strapp = review.getJSONObject(j);
									reviewlist reviewlist = new reviewlist();
									if (Strapp.has("reviewId")) {
										reviewlist.setReviewId(Strapp.getString("reviewId"));
									}
									if (Strapp.has("transactionId")) {
										reviewlist.setTransactionId(Strapp.getString("transactionId"));
									}
									if (Strapp.has("reviewUserId")) {
										reviewlist.setReviewUserId(Strapp.getString("reviewUserId"));
									}
									if (Strapp.has("reviewState")) {
										reviewlist.setReviewState(Strapp.getString("reviewState"));
									}
									if (Strapp.has("reviewName")) {
										reviewlist.setReviewName(Strapp.getString("reviewName"));
									}
									applist.add(reviewlist);

								}
								moneTion.setReview(applist);
							}

							if (object2.has("report")) {
								// The "report" array is stored through setComment and shown as the
								// fifth status line in getView.
								JSONArray report = object2.getJSONArray("report");
								ArrayList<reportlist> reportlist = new ArrayList<reportlist>();
								for (int j = 0; j < report.length(); j++) {
									JSONObject Strapp = report.getJSONObject(j);
									reportlist reportaa = new reportlist();
									if (Strapp.has("reportId")) {
										reportaa.setReportId(Strapp.getString("reportId"));
									}
									if (Strapp.has("transactionId")) {
										reportaa.setTransactionId(Strapp.getString("transactionId"));
									}
									if (Strapp.has("reportUserId")) {
										reportaa.setReportUserId(Strapp.getString("reportUserId"));
									}
									if (Strapp.has("reportState")) {
										reportaa.setReportState(Strapp.getString("reportState"));
									}
									if (Strapp.has("reportPush")) {
										reportaa.setReportPush(Strapp.getString("reportPush"));
									}
									if (Strapp.has("reportName")) {
										reportaa.setReportName(Strapp.getString("reportName"));
									}
									reportlist.add(reportaa);
								}
								moneTion.setComment(reportlist);
							}
							// The reply list is attached to the row only when "comment" is
							// present.
							ArrayList<ManagerReplayModel> ReplayList = new ArrayList<ManagerReplayModel>();
							if (object2.has("comment")) {
								JSONArray comment = object2.getJSONArray("comment");
								for (int j = 0; j < comment.length(); j++) {
									JSONObject data = comment.getJSONObject(j);
									ManagerReplayModel replayModel = new ManagerReplayModel();
									if (data.has("commentId")) {
										replayModel.setCommentId(data.getString("commentId"));
									}
									if (data.has("commentUserId")) {
										replayModel.setCommentUserId(data.getString("commentUserId"));
									}
									if (data.has("commentContent")) {
										replayModel.setCommentContent(data.getString("commentContent"));
									}
									if (data.has("commentDate")) {
										replayModel.setCommentDate(data.getString("commentDate"));
									}
									if (data.has("commentName")) {
										replayModel.setCommentName(data.getString("commentName"));
									}
									if (data.has("commentReplyName")) {
										replayModel.setCommentReplyName(data.getString("commentReplyName"));
									}
									if (data.has("files")) {
										JSONArray files = data.getJSONArray("files");
										if (files.length() > 0) {
											// Fresh lists for each comment, so the reply models do
											// not share file lists.
											replayFileList = new ArrayList<ManagerReplayFileModel>();
											fileUrl = new ArrayList<String>();
											for (int k = 0; k < files.length(); k++) {
												JSONObject filesdata = files.getJSONObject(k);
												Gson gson = new Gson();
												ManagerReplayFileModel ReplayFileModel = gson.fromJson(filesdata.toString(), ManagerReplayFileModel.class);
												replayFileList.add(ReplayFileModel);
												fileUrl.add(ReplayFileModel.getFileId());
											}
											replayModel.setReplayFileModel(replayFileList);
											replayModel.setReplayFileUrl(fileUrl);
										}
									}
									ReplayList.add(replayModel);
								}
								moneTion.setReplayModel(ReplayList);
							}
							arrayList.add(moneTion);
						}
                        // The adapter is created with the first list response; later responses
                        // only notify it.
                        if (listview.getAdapter() == null) {
                            adapter = new myAdapter();
	                        listview.setAdapter(adapter);

                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        if (listhandler != null) {
                            listhandler.sendEmptyMessage(flag);
                        }
						}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}		
	}
	}
	
	@Override
	public void dissmisshead() {
	
	}

	@Override
	public void notifyData() {
	}

	/**
	 * Escapes text before it is placed into the HTML that getView builds, so characters such as <
	 * or & show literally instead of becoming markup. String.valueOf turns a null into the text
	 * "null".
	 */
	private static String htmlText(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
	 * Binds the header row at position 0 and one row per transaction after it. Views are reused
	 * per type; all dynamic children and visibilities of a row are reset and refilled on every
	 * bind, since a reused view still holds the last row's content.
	 */
	private class myAdapter extends BaseAdapter {
		/**
		 * Holds the row of the latest bind only. Listeners that outlive the bind capture moneTion2
		 * or an index instead of this field.
		 */
		private MoneTion moneTion;
		private HoudView houdView;
		@Override
		public int getCount() {
			// The extra 1 is the header, so an empty arrayList still shows one row with the tabs.
			return arrayList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		// row 0 is the filter header, the rest are transactions
		@Override
		public int getItemViewType(int position) {
			if (position == 0)
				return 0;
			return 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call but kept only when a view is inflated; a reused
			// view brings back the holder from its tag.
			houdView = new HoudView();
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case 0:
					convertView =getActivity().getLayoutInflater().inflate(R.layout.add_blankl, null);
					houdView.tv_jingban=(TextView) convertView.findViewById(R.id.tv_jingban);
					houdView.water_jingban=(WaterDrop) convertView.findViewById(R.id.water_jingban);
					houdView.shenhe_text=(TextView) convertView.findViewById(R.id.shenhe_text);
					houdView.water_shenhe=(WaterDrop) convertView.findViewById(R.id.water_shenhe);
					houdView.tv_fuhe=(TextView) convertView.findViewById(R.id.tv_fuhe);
					houdView.water_fuhe=(WaterDrop) convertView.findViewById(R.id.water_fuhe);
					houdView.shenpi_text=(TextView) convertView.findViewById(R.id.shenpi_text);
					houdView.water_shenpi=(WaterDrop) convertView.findViewById(R.id.water_shenpi);
					houdView.tv_huibao=(TextView) convertView.findViewById(R.id.tv_huibao);
					houdView.water_huibao=(WaterDrop) convertView.findViewById(R.id.water_huibao);
					houdView.tv_allmsg=(TextView) convertView.findViewById(R.id.tv_allmsg);
					break;
				case 1:
					convertView =getActivity().getLayoutInflater().inflate(R.layout.benten_map, null);
					houdView.star_parti=convertView.findViewById(R.id.star_parti);
					houdView.textnane=(TextView) convertView.findViewById(R.id.textnane);
					houdView.textType=(TextView) convertView.findViewById(R.id.textType);
					houdView.CreateTime=(TextView) convertView.findViewById(R.id.CreateTime);
					houdView.textTitle=(TextView) convertView.findViewById(R.id.textTitle);
					houdView.textImpo=(TextView) convertView.findViewById(R.id.textImpo);
					houdView.textContent=(TextView) convertView.findViewById(R.id.textContent);
					houdView.pingluen_bttn=(Button) convertView.findViewById(R.id.pingluen_bttn);
					houdView.shenhe_butt=(TextView) convertView.findViewById(R.id.shenhe_butt);
					houdView.shenpi_butt=(TextView) convertView.findViewById(R.id.shenpi_butt);
					houdView.jinban_butt=(TextView) convertView.findViewById(R.id.jinban_butt);
					houdView.fuhe_butt=(TextView) convertView.findViewById(R.id.fuhe_butt);
					houdView.userTitleIcon=(CircleImageView) convertView.findViewById(R.id.userTitleIcon);
					houdView.drop=(WaterDrop) convertView.findViewById(R.id.drop);
					houdView.fujian_layout=convertView.findViewById(R.id.fujian_layout);
					houdView.itemReplys01=(LinearLayout) convertView.findViewById(R.id.itemReplys01);
					houdView.itemReplys02=(LinearLayout) convertView.findViewById(R.id.itemReplys02);
					houdView.itemReplys03=(LinearLayout) convertView.findViewById(R.id.itemReplys03);
					houdView.itemReplys04=(LinearLayout) convertView.findViewById(R.id.itemReplys04);
					houdView.itemReplys05=(LinearLayout) convertView.findViewById(R.id.itemReplys05);
					houdView.line_gone01=(LinearLayout) convertView.findViewById(R.id.line_gone01);
					houdView.line_gone02=(LinearLayout) convertView.findViewById(R.id.line_gone02);
					houdView.line_gone03=(LinearLayout) convertView.findViewById(R.id.line_gone03);
					houdView.line_gone04=(LinearLayout) convertView.findViewById(R.id.line_gone04);
					houdView.line_gone05=(LinearLayout) convertView.findViewById(R.id.line_gone05);
					houdView.publishImage=(GridView) convertView.findViewById(R.id.publishImage);
					houdView.itemReplys=(LinearLayout) convertView.findViewById(R.id.itemReplys);
					houdView.LinearLayout1=(LinearLayout) convertView.findViewById(R.id.Layoutcomment);

					break;
				}
		
				convertView.setTag(houdView);   
			} else {
				houdView = (HoudView) convertView.getTag();
			}
			if (position == 0) {
				// Each badge is hidden when its count is "0" and otherwise shows the count in
				// small centred text.
				if(!"0".equals(REPCOUNT)){
					houdView.water_huibao.setVisibility(View.VISIBLE);
					houdView.water_huibao.setText(REPCOUNT);
					houdView.water_huibao.setTextSize(9);
					houdView.water_huibao.setGravity(Gravity.CENTER);
				}else{
					houdView.water_huibao.setVisibility(View.GONE);
				}
				if(!"0".equals(HANCOUNT)){
					houdView.water_jingban.setVisibility(View.VISIBLE);
					houdView.water_jingban.setText(HANCOUNT);
					houdView.water_jingban.setTextSize(9);
					houdView.water_jingban.setGravity(Gravity.CENTER);
				}else{
					houdView.water_jingban.setVisibility(View.GONE);
				}
				if(!"0".equals(AUDCOUNT)){
					houdView.water_shenhe.setVisibility(View.VISIBLE);
					houdView.water_shenhe.setText(AUDCOUNT);
					houdView.water_shenhe.setTextSize(9);
					houdView.water_shenhe.setGravity(Gravity.CENTER);
				}else{
					houdView.water_shenhe.setVisibility(View.GONE);
				}
				if(!"0".equals(APPCOUNT)){
					houdView.water_shenpi.setVisibility(View.VISIBLE);
					houdView.water_shenpi.setText(APPCOUNT);
					houdView.water_shenpi.setTextSize(9);
					houdView.water_shenpi.setGravity(Gravity.CENTER);
				}else{
					houdView.water_shenpi.setVisibility(View.GONE);
				}
				if(!"0".equals(REVCOUNT)){
					houdView.water_fuhe.setVisibility(View.VISIBLE);
					houdView.water_fuhe.setText(REVCOUNT);
					houdView.water_fuhe.setTextSize(9);
					houdView.water_fuhe.setGravity(Gravity.CENTER);
				}else{
					houdView.water_fuhe.setVisibility(View.GONE);
				}
				
				// Each tab clears the rows, resets the offset and requests page one with its mark,
				// then stores its code in "putcolor": 1 HANCOUNT, 2 AUDCOUNT, 3 REVCOUNT, 4
				// APPCOUNT, 5 REPCOUNT, and 0 with no mark for all. loadDataa uses the same codes
				// for later pages.
				houdView.tv_jingban.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						arrayList.clear();
						msgpos=0;
						HashMap<String,String> data = new HashMap<String,String>();
						data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("start","0");
						data.put("mark","HANCOUNT");	
						loadTong(data);
						SharedPrefereceHelper.putString("putcolor", "1");
					}
				});
				
				houdView.shenhe_text.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						arrayList.clear();
						msgpos=0;
						HashMap<String,String> data = new HashMap<String,String>();
						data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("start","0");
						data.put("mark","AUDCOUNT");	
						loadTong(data);
						SharedPrefereceHelper.putString("putcolor", "2");
					}
				});
				
				houdView.tv_fuhe.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						arrayList.clear();
						msgpos=0;
						HashMap<String,String> data = new HashMap<String,String>();
						data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("start","0");
						data.put("mark","REVCOUNT");	
						loadTong(data);
						SharedPrefereceHelper.putString("putcolor", "3");
					}
				});
				
				houdView.shenpi_text.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						arrayList.clear();
						msgpos=0;
						HashMap<String,String> data = new HashMap<String,String>();
						data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("start","0");
						data.put("mark","APPCOUNT");	
						loadTong(data);
						SharedPrefereceHelper.putString("putcolor", "4");
					}
				});
				
				houdView.tv_huibao.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						arrayList.clear();
						msgpos=0;
						HashMap<String,String> data = new HashMap<String,String>();
						data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("start","0");
						data.put("mark","REPCOUNT");
						loadTong(data);
						SharedPrefereceHelper.putString("putcolor", "5");
					}
				});
				
				houdView.tv_allmsg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						arrayList.clear();
						msgpos=0;
						HashMap<String,String> data = new HashMap<String,String>();
						data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
						data.put("start","0");
						loadTong(data);
						SharedPrefereceHelper.putString("putcolor", "0");
						
					}
				});
				
				// Highlights the tab whose code is in "putcolor". Search mode "6" leaves every tab
				// black.
				String strcolor=SharedPrefereceHelper.getString("putcolor","");
				if (strcolor.equals("0")) {
					houdView.tv_allmsg.setTextColor(getActivity().getResources().getColor(R.color.salmon));
					houdView.tv_jingban.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.shenhe_text.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_fuhe.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.shenpi_text.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_huibao.setTextColor(getActivity().getResources().getColor(R.color.color_black));
				} else if(strcolor.equals("1")){
					houdView.tv_allmsg.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_jingban.setTextColor(getActivity().getResources().getColor(R.color.salmon));
					houdView.shenhe_text.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_fuhe.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.shenpi_text.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_huibao.setTextColor(getActivity().getResources().getColor(R.color.color_black));
				}else if(strcolor.equals("2")){
					houdView.tv_allmsg.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_jingban.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.shenhe_text.setTextColor(getActivity().getResources().getColor(R.color.salmon));
					houdView.tv_fuhe.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.shenpi_text.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_huibao.setTextColor(getActivity().getResources().getColor(R.color.color_black));
				}else if(strcolor.equals("3")){
					houdView.tv_allmsg.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_jingban.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.shenhe_text.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_fuhe.setTextColor(getActivity().getResources().getColor(R.color.salmon));
					houdView.shenpi_text.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_huibao.setTextColor(getActivity().getResources().getColor(R.color.color_black));
				}else if(strcolor.equals("4")){
					houdView.tv_allmsg.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_jingban.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.shenhe_text.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_fuhe.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.shenpi_text.setTextColor(getActivity().getResources().getColor(R.color.salmon));
					houdView.tv_huibao.setTextColor(getActivity().getResources().getColor(R.color.color_black));
				}else if(strcolor.equals("5")){
					houdView.tv_allmsg.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_jingban.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.shenhe_text.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_fuhe.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.shenpi_text.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_huibao.setTextColor(getActivity().getResources().getColor(R.color.salmon));
				}else if(strcolor.equals("6")){
					houdView.tv_allmsg.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_jingban.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.shenhe_text.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_fuhe.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.shenpi_text.setTextColor(getActivity().getResources().getColor(R.color.color_black));
					houdView.tv_huibao.setTextColor(getActivity().getResources().getColor(R.color.color_black));
				}
			} else {
				// moneTion2 is final, so the picture click listeners keep this row even after the
				// field moneTion moves on to other rows.
				moneTion=arrayList.get(position - 1);
				final MoneTion moneTion2=arrayList.get(position - 1);
				houdView.textnane.setText(moneTion.getName());
				houdView.CreateTime.setText(moneTion.getTransactionCreateTime());
				houdView.textTitle.setText(moneTion.getTransactionTitle());
				houdView.textContent.setText(moneTion.getTransactionContent());
				String TransactionType=moneTion.getTransactionType();
				// Shows the name of the type whose typeNo matches the row's type; if two entries
				// match, the later one wins.
				for (int i = 0; i< typelist.size(); i++) {
					if(TransactionType.equals(typelist.get(i).getTypeNo())){
						houdView.textType.setText(typelist.get(i).getTypeName());
					}
				}
				// Importance "3", "2" and "1" get their own label; "3" is drawn in tomato and the
				// other two in royal blue.
				if (moneTion.getTransactionImpo().equals("3")) {
					houdView.textImpo.setText("非常重要");
					houdView.textImpo.setTextColor(getActivity().getResources().getColor(R.color.tomato));
				} else if (moneTion.getTransactionImpo().equals("2")) {
					houdView.textImpo.setText("重要");
					houdView.textImpo.setTextColor(getActivity().getResources().getColor(R.color.royalblue));
				} else if (moneTion.getTransactionImpo().equals("1")) {
					houdView.textImpo.setText("一般");
					houdView.textImpo.setTextColor(getActivity().getResources().getColor(R.color.royalblue));
				}
				final String usersUcon = moneTion.getUsersIcon();
				imageDownLoad.downLoadImageUserIcon1(houdView.userTitleIcon,usersUcon);
				// Taps on the user's own rows do nothing. For other rows, sendGet starts a
				// background lookup whose result lands in cUserId and "hyUserid", and the popup's
				// buttons read "hyUserid" when they are clicked.
				houdView.userTitleIcon.setOnClickListener(new MyClickListener(houdView,position - 1) {
					
					@Override
					void click(HoudView h, View v, int p) {
						int id = v.getId();
						if(!arrayList.get(this.position).getPersonalNo().equals(SharedPrefereceHelper.getString("userAisinNum", ""))){	
							if (id == h.userTitleIcon.getId()) {
								int[] location = new int[2];
								h.userTitleIcon.getLocationOnScreen(location);
								String name = arrayList.get(this.position).getName();
								sendGet(arrayList.get(this.position).getPersonalNo());				
								showPoputon(getActivity(), h.userTitleIcon, location[0], location[1], cUserId,name,arrayList.get(this.position).getUsersIcon(),arrayList.get(this.position).getUserId());
						
							}
						}
					}  
				});
				
				// Both file areas start hidden on every bind and are shown again only when this
				// row has files of that kind.
				houdView.fujian_layout.setVisibility(View.GONE);
				houdView.publishImage.setVisibility(View.GONE);
				if(moneTion.getFiles()!=null){
					ArrayList<fileslist> arrayfile=moneTion.getFiles();
					ArrayList<fileslist>arraywenjian= new ArrayList<fileslist>();
					ArrayList<fileslist>arraytupian= new ArrayList<fileslist>();
					ArrayList<String> imagUils = new ArrayList<String>();
					// Mark "0" is an attachment and anything else a picture. For example, marks 0,
					// 1, 1 show "1" on the attachment drop and two pictures in the grid.
					for(int j =0;j<arrayfile.size();j++){
						if(arrayfile.get(j).getFileMark().equals("0")){
							arraywenjian.add(arrayfile.get(j));
						}else{
							arraytupian.add(arrayfile.get(j));
							imagUils.add(arrayfile.get(j).getFileId());
						}
					}
					if(arraywenjian.size()>0){
						houdView.fujian_layout.setVisibility(View.VISIBLE);
						String f=arraywenjian.size() + "";
						houdView.drop.setText(f);
					}
					if(arraytupian.size()>0){
						 houdView.publishImage.setVisibility(View.VISIBLE);	 
						 // A reused grid keeps its adapter and only gets this row's list. The
						 // click listener is set again either way, so it captures this row's
						 // moneTion2.
						 if (houdView.publishImage.getAdapter() == null) {
		            		PartnerCircleImageAdapter1 adapter = new PartnerCircleImageAdapter1(getActivity(), imagUils);
		            		houdView.publishImage.setSelector(new ColorDrawable(0));
		        			houdView.publishImage.setAdapter(adapter);
		                    houdView.publishImage.setOnItemClickListener(new OnItemClickListener() {
		                        @Override
		                        public void onItemClick(AdapterView<?> parent,View view,int index, long id) {
		                    		Intent intent = new Intent(getActivity(), PartnerCircleImagePreview1.class);
		                    		ArrayList<String> ImgeUrl=moneTion2.getImgeUrl();
		                    		intent.putStringArrayListExtra("photos", ImgeUrl);
		                    		intent.putExtra("position", index);
		                    		getActivity().startActivity(intent);
		                        }
		                    });
		            	} else {
		            		((PartnerCircleImageAdapter1) houdView.publishImage.getAdapter()).setItemList(imagUils);
		            		((PartnerCircleImageAdapter1) houdView.publishImage.getAdapter()).notifyDataSetChanged();
		            		
		            		houdView.publishImage.setOnItemClickListener(new OnItemClickListener() {
		                        @Override
		                        public void onItemClick(AdapterView<?> parent,View view,int index, long id) {
		                           Intent intent = new Intent(getActivity(), PartnerCircleImagePreview1.class);
		                    		ArrayList<String> ImgeUrl=moneTion2.getImgeUrl();
		                    		intent.putStringArrayListExtra("photos", ImgeUrl);
		                    		intent.putExtra("position", index);
		                    		getActivity().startActivity(intent);
		                        }
		                    });
		            	}
					}
				}
				// Clears the status lines and hides the lines and role buttons left over from the
				// row this view last showed.
				houdView.itemReplys01.removeAllViews();
				houdView.itemReplys02.removeAllViews();
				houdView.itemReplys03.removeAllViews();
				houdView.itemReplys04.removeAllViews();
				houdView.itemReplys05.removeAllViews();
				houdView.line_gone01.setVisibility(View.GONE);
				houdView.line_gone02.setVisibility(View.GONE);
				houdView.line_gone03.setVisibility(View.GONE);
				houdView.line_gone04.setVisibility(View.GONE);
				houdView.line_gone05.setVisibility(View.GONE);
				houdView.shenhe_butt.setVisibility(View.GONE);
				houdView.shenpi_butt.setVisibility(View.GONE);
				houdView.jinban_butt.setVisibility(View.GONE);
				houdView.fuhe_butt.setVisibility(View.GONE);
				
				// Each role button is shown only when its flag in the row's result is "1".
				if(moneTion.getResult() != null){
					ArrayList<resultlist> resulists=moneTion.getResult();
					if(resulists.get(0).getAPPCOUNT().equals("1")){
						houdView.shenpi_butt.setVisibility(View.VISIBLE);

					}if(resulists.get(0).getAUDCOUNT().equals("1")){
						houdView.shenhe_butt.setVisibility(View.VISIBLE);
					}if(resulists.get(0).getREVCOUNT().equals("1")){
						houdView.fuhe_butt.setVisibility(View.VISIBLE);
					}if(resulists.get(0).getHANCOUNT().equals("1")){
						houdView.jinban_butt.setVisibility(View.VISIBLE);
					
					}
				}
		
				// With two or more approvers only the first name is shown, followed by "..."; with
				// one, just that name. States "0", "1" and "2" pick icons huiqin0, huiqin1 and
				// huiqin2, and any other state gets no icon.
				if (moneTion.getApprovals() != null){
					ArrayList<approvalslist>  approvalslists= moneTion.getApprovals();
					if(approvalslists.size()>0){
						houdView.line_gone04.setVisibility(View.VISIBLE);
					}
					if(approvalslists.size()>1){
			            for(int i=0;i< 2;i++){
			            	TextView replytv = new TextView(getActivity());
			            	replytv.setTextSize(13);
		            		if(i == 1){
		            			replytv.setText("...");
		            		}else{
				            	replytv.setText(approvalslists.get(i).getApprovalName());
				            	if(approvalslists.get(i).getApprovalState().equals("0")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin0);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
				            	}else if(approvalslists.get(i).getApprovalState().equals("1")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin1);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
				            	}else if(approvalslists.get(i).getApprovalState().equals("2")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin2);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
				            	}
		            		}
			            	
			            	houdView.itemReplys04.addView(replytv);
			            }
			        }else{
			            for (int i = 0; i < approvalslists.size(); i++) {
			            	TextView replytv = new TextView(getActivity());
			            	replytv.setTextSize(13);
			            	replytv.setText(approvalslists.get(i).getApprovalName());
			            	if(approvalslists.get(i).getApprovalState().equals("0")){
			            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin0);
			            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			            		replytv.setCompoundDrawables(null, null, img,null);
			            	}else if(approvalslists.get(i).getApprovalState().equals("1")){
			            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin1);
			            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			            		replytv.setCompoundDrawables(null, null, img,null);
			            	}else if(approvalslists.get(i).getApprovalState().equals("2")){
			            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin2);
			            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			            		replytv.setCompoundDrawables(null, null, img,null);
			            	}
			            	houdView.itemReplys04.addView(replytv);
			            }
			        }

						// The button is enabled, with the active background, only while the user's
						// own entry has a state other than "0" or "1". Otherwise it is disabled
						// with the finished background.
						for (int i = 0; i < approvalslists.size(); i++) {
							if (approvalslists.get(i).getApprovalUserId().equals(SharedPrefereceHelper.getString("nameuserid", ""))) {
								if (!approvalslists.get(i).getApprovalState().equals("0") && !approvalslists.get(i).getApprovalState().equals("1")){
										houdView.shenpi_butt.setBackgroundResource(R.drawable.liuf1);
										houdView.shenpi_butt.setEnabled(true);
								}else{
									houdView.shenpi_butt.setBackgroundResource(R.drawable.linjin04);
									houdView.shenpi_butt.setEnabled(false);
                                }
							}
						}
					}
				// With three or more auditors the first two names are shown, then "..."; otherwise
				// every name, each with the same state icons as the approvals.
				if (moneTion.getAudits() != null) {
					ArrayList<auditslist> auditslist=moneTion.getAudits();
					if(auditslist.size()>0){
						houdView.line_gone02.setVisibility(View.VISIBLE);
					}
					if(auditslist.size()>2){
			            for(int i=0;i< 3;i++){
			            	TextView replytv = new TextView(getActivity());
			            	replytv.setTextSize(13);
				            if(i == 2){
				            	replytv.setText("...");
				            }else{
				            	replytv.setText(auditslist.get(i).getAuditName());
				            	if(auditslist.get(i).getAuditState().equals("0")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin0);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
				            	}else if(auditslist.get(i).getAuditState().equals("1")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin1);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
				            	}else if(auditslist.get(i).getAuditState().equals("2")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin2);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
				            	}
				            }
				            houdView.itemReplys02.addView(replytv);
				        }
			        }else{
			            for (int i = 0; i < auditslist.size(); i++) {
			            	TextView replytv = new TextView(getActivity());
			            	replytv.setTextSize(13);
			            	replytv.setText(auditslist.get(i).getAuditName());
			            	if(auditslist.get(i).getAuditState().equals("0")){
			            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin0);
			            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			            		replytv.setCompoundDrawables(null, null, img,null);
			            	}else if(auditslist.get(i).getAuditState().equals("1")){
			            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin1);
			            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			            		replytv.setCompoundDrawables(null, null, img,null);
			            	}else if(auditslist.get(i).getAuditState().equals("2")){
			            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin2);
			            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			            		replytv.setCompoundDrawables(null, null, img,null);
			            	}
			            	houdView.itemReplys02.addView(replytv);
			            }
			        }
					
					
					// Same enable rule as the approval button, applied to shenhe_butt with its own
					// backgrounds.
					for (int i = 0; i < auditslist.size(); i++) {
						if (auditslist.get(i).getAuditUserId().equals(SharedPrefereceHelper.getString("nameuserid", ""))) {
							if (!auditslist.get(i).getAuditState().equals("0") && !auditslist.get(i).getAuditState().equals("1")){
									houdView.shenhe_butt.setBackgroundResource(R.drawable.liuf2);
									houdView.shenhe_butt.setEnabled(true);
							}else{
								houdView.shenhe_butt.setBackgroundResource(R.drawable.linjin03);
								houdView.shenhe_butt.setEnabled(false);
                            }
						}
					}
				}
				// Handling follows the audit layout: the first two names and "..." once there are
				// three or more.
				if (moneTion.getHandling() != null) {
					ArrayList<handlinglist>  handlinglist= moneTion.getHandling();
					if(handlinglist.size()>0){
						houdView.line_gone01.setVisibility(View.VISIBLE);
				    }
					if(handlinglist.size()>2){
			            for(int i=0;i< 3;i++){
			            	TextView replytv = new TextView(getActivity());
			            	replytv.setTextSize(13);
			            	if(i == 2){
			            		replytv.setText("...");
			            	}else{
				            	replytv.setText(handlinglist.get(i).getHandlingName());
				            	if(handlinglist.get(i).getHandlingState().equals("0")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin0);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
				            	}else if(handlinglist.get(i).getHandlingState().equals("1")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin1);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
				            	}else if(handlinglist.get(i).getHandlingState().equals("2")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin2);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
				            	}
			            	}
			            	houdView.itemReplys01.addView(replytv);
			            }
			        }else{
			            for (int i = 0; i < handlinglist.size(); i++) {
			            	TextView replytv = new TextView(getActivity());
			            	replytv.setTextSize(13);
			            	replytv.setText(handlinglist.get(i).getHandlingName());
			            	if(handlinglist.get(i).getHandlingState().equals("0")){
			            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin0);
			            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			            		replytv.setCompoundDrawables(null, null, img,null);
			            	}else if(handlinglist.get(i).getHandlingState().equals("1")){
			            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin1);
			            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			            		replytv.setCompoundDrawables(null, null, img,null);
			            	}else if(handlinglist.get(i).getHandlingState().equals("2")){
			            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin2);
			            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			            		replytv.setCompoundDrawables(null, null, img,null);
			            	}
				            	houdView.itemReplys01.addView(replytv);
			            	}
			        }
					
					// Same enable rule, applied to jinban_butt.
					for (int i = 0; i < handlinglist.size(); i++) {
						if (handlinglist.get(i).getHandlingUserId().equals(SharedPrefereceHelper.getString("nameuserid", ""))) {
							if (!handlinglist.get(i).getHandlingState().equals("0") && !handlinglist.get(i).getHandlingState().equals("1")){
								houdView.jinban_butt.setBackgroundResource(R.drawable.linjin1);
								houdView.jinban_butt.setEnabled(true);
							}else {
								houdView.jinban_butt.setBackgroundResource(R.drawable.linjin01);
								houdView.jinban_butt.setEnabled(false);
                            }
						}
					}
				}
				   // Review follows the approval layout: one name and "..." once there are two or
				   // more.
				   if( moneTion.getReview() != null){
		            	ArrayList<reviewlist>  reviewlist= moneTion.getReview();		            	
		            	if(reviewlist.size()>0){
		            		houdView.line_gone03.setVisibility(View.VISIBLE);
		            	}
		        		if(reviewlist.size()>1){
				            for(int i=0;i< 2;i++){
				            	TextView replytv = new TextView(getActivity());
				            	replytv.setTextSize(13);
				            	if(i == 1){
	                                replytv.setText("...");
				            	}else{
				            		replytv.setText(reviewlist.get(i).getReviewName());
				            		if(reviewlist.get(i).getReviewState().equals("0")){
					            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin0);
					            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					            		replytv.setCompoundDrawables(null, null, img,null);
					            	}else if(reviewlist.get(i).getReviewState().equals("1")){
					            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin1);
					            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					            		replytv.setCompoundDrawables(null, null, img,null);
					            	}else if(reviewlist.get(i).getReviewState().equals("2")){
					            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin2);
					            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					            		replytv.setCompoundDrawables(null, null, img,null);
					            	}
				            	}
				            	houdView.itemReplys03.addView(replytv);
				            }
				    	}else{
				    		for (int i = 0; i < reviewlist.size(); i++) {
				            	TextView replytv = new TextView(getActivity());
				            	replytv.setTextSize(13);
				            	replytv.setText(reviewlist.get(i).getReviewName());
				            	if(reviewlist.get(i).getReviewState().equals("0")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin0);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
				            	}else if(reviewlist.get(i).getReviewState().equals("1")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin1);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
				            	}else if(reviewlist.get(i).getReviewState().equals("2")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin2);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
				            	}
				            	houdView.itemReplys03.addView(replytv);
				    		}
				    	}
					
					// Same enable rule, applied to fuhe_butt.
					for (int i = 0; i < reviewlist.size(); i++) {
						if (reviewlist.get(i).getReviewUserId().equals(SharedPrefereceHelper.getString("nameuserid", ""))) {
							if (!reviewlist.get(i).getReviewState().equals("0") && !reviewlist.get(i).getReviewState().equals("1")){
								houdView.fuhe_butt.setBackgroundResource(R.drawable.linjin2);
								houdView.fuhe_butt.setEnabled(true);
							}else {
								houdView.fuhe_butt.setBackgroundResource(R.drawable.linjin02);
								houdView.fuhe_butt.setEnabled(false);
                            }
						}
					}  
				 }
				   
					// Report follows the approval layout, but only states "1" and "0" get an icon.
					if (moneTion.getComment() != null) {
						ArrayList<reportlist> commentlist=moneTion.getComment();
						if(commentlist.size()>0){
							houdView.line_gone05.setVisibility(View.VISIBLE);
						}
						if(commentlist.size()>1){
				            for(int i=0;i< 2;i++){
								TextView replytv = new TextView(getActivity());
								replytv.setTextSize(13);
								if(i == 1){
									replytv.setText("...");
								}else{
									replytv.setText(commentlist.get(i).getReportName());
									if(commentlist.get(i).getReportState().equals("1")){
					            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin1);
					            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					            		replytv.setCompoundDrawables(null, null, img,null);
									}else if (commentlist.get(i).getReportState().equals("0")) {
					            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin0);
					            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					            		replytv.setCompoundDrawables(null, null, img,null);
									}
								}
								houdView.itemReplys05.addView(replytv);
				            }
				        }else{
				        	for(int i=0;i< commentlist.size();i++){
				        		TextView replytv = new TextView(getActivity());
				        		replytv.setTextSize(13);
				        		replytv.setText(commentlist.get(i).getReportName());
								if(commentlist.get(i).getReportState().equals("1")){
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin1);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
								}else if (commentlist.get(i).getReportState().equals("0")) {
				            		Drawable img = BaseView.getResources().getDrawable(R.drawable.huiqin0);
				            		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				            		replytv.setCompoundDrawables(null, null, img,null);
								}
								houdView.itemReplys05.addView(replytv);
				        	}
				        }
			        }
			
					// The row index in the tag reaches handler message 6, which opens the detail
					// screen for this row.
					houdView.star_parti.setTag((position - 1));
					houdView.star_parti.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View paramView) {
							Message msg = new Message();
							msg.what = 6;
							msg.obj = paramView.getTag();
							handler.sendMessage(msg);
						}
					});
				
					// The reply area is emptied and hidden, then shown again as soon as there is a
					// first reply to draw.
					houdView.itemReplys.removeAllViews();
					houdView.itemReplys.setVisibility(View.GONE);
						for (final ManagerReplayModel replayModel : moneTion.getReplayModel()) {
							houdView.itemReplys.setVisibility(View.VISIBLE);
							TextView replytv = new TextView(getActivity());
							replytv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
							replytv.setPadding(0, 2, 0, 2);
							replytv.setTextSize(12);
							
							// A null reply target counts as none, so the line shows only the
							// commenter's name.
							String commentReplyName = replayModel.getCommentReplyName();
							if (commentReplyName == null) {
								commentReplyName = "";
							}
							// The name part is blue and the content black, both escaped through
							// htmlText. With a target, the name part is the commenter, "回复", then
							// the target.
							String publishContent = "<font color=\"#000000\">:" + htmlText(replayModel.getCommentContent()) + "</font>";
							if (commentReplyName.equals("")) {
								String publishName = "<font color=\"#499BF7\">"+ htmlText(replayModel.getCommentName())+"</font>";
								replytv.setText(Html.fromHtml(publishName+publishContent));	
							} else {
								String publishName = "<font color=\"#499BF7\">"+ htmlText(replayModel.getCommentName())+"回复" +htmlText(replayModel.getCommentReplyName()) + "</font>";
								replytv.setText(Html.fromHtml(publishName+ publishContent));
						    }
							houdView.itemReplys.addView(replytv);
							// Tapping a reply line stores that commenter as the reply target, with
							// "ReplyName" set to "1", and opens the reply bar through message 0.
							ItemInfo item = new ItemInfo();
							item.position = position -1;
							item.v = convertView;
							replytv.setTag(item);
							replytv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									SharedPrefereceHelper.putString("ReplyName", "1");
									SharedPrefereceHelper.putString("publishName", replayModel.getCommentName());
									Message msg = new Message();
									msg.what = 0;
									msg.obj = v.getTag();
									handler.sendMessage(msg);
								}
							});
							// The first file's mark decides the layout for all of the comment's
							// files: "1" shows thumbnails, "0" shows a name and an icon for each
							// file, and any other first mark shows neither.
							List<ManagerReplayFileModel> fileModelList = replayModel.getReplayFileModel();
							if (fileModelList != null && fileModelList.size() > 0) {
								LinearLayout imgLinear = new LinearLayout(getActivity());
								imgLinear.setOrientation(LinearLayout.HORIZONTAL);
								if (fileModelList.get(0).getFileMark().equals("1")) {
									for (int j = 0; j < fileModelList.size(); j++) {
										final ManagerReplayFileModel fileModel = fileModelList.get(j);
										// num keeps this pass's index, so the preview opens at the
										// tapped thumbnail.
										final int num=j;
										ImageView img = new ImageView(getActivity());
										img.setLayoutParams(new LayoutParams(60, 60));
										img.setPadding(4, 0, 4, 0);
										Glide.with(getActivity())
										.load(NetConstants.DETFILE2+ fileModel.getFileId() + "&mark=" + fileModel.getFileId())
										.centerCrop()    
										.placeholder(R.drawable.defaultactivity)
										.crossFade().into(img);    
										imgLinear.addView(img);
										img.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(getActivity(), PartnerCircleImagePreview1.class);
												ArrayList<String> fileUrl = replayModel.getReplayFileUrl();
												intent.putStringArrayListExtra("photos",fileUrl);
												intent.putExtra("position",num);
												getActivity().startActivity(intent);
											}
										});
									}
								} else if("0".equals(fileModelList.get(0).getFileMark())){
									for (int i = 0; i < fileModelList.size(); i++) {
										final ManagerReplayFileModel fileModel = fileModelList.get(i);
										TextView textView = new TextView(getActivity());
										textView.setLayoutParams(new LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT));
										// Names are cut to one line at two thirds of the display
										// width, ending in an ellipsis.
										textView.setMaxWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3);
										textView.setGravity(Gravity.CENTER);
										textView.setEllipsize(TextUtils.TruncateAt.END);
										textView.setSingleLine(true);
										textView.setText(fileModel.getFileName()+ fileModel.getFileType());
										ImageView img = new ImageView(getActivity());
										img.setLayoutParams(new LayoutParams(
														60, 60));
										img.setPadding(4, 0, 4, 0);
										String fileType = fileModel.getFileType();
										// Icons are chosen by substring, tested in order. "pptx"
										// already matches "ppt", "docx" matches "doc" and "xlsx"
										// matches "xls"; a type with none of the tested substrings
										// gets the weizhi icon.
										if (fileType.contains("txt")) {
											img.setImageResource(R.drawable.txt);
										} else if (fileType.contains("jpg")
												|| fileType.contains("png")
												|| fileType.contains("jpeg")) {
											img.setImageResource(R.drawable.jpg);
										} else if (fileType.contains("pdf")) {
											img.setImageResource(R.drawable.pdf);
										} else if (fileType.contains("ppt") || fileType.contains("pptx")) {
											img.setImageResource(R.drawable.ppt);
										} else if (fileType.contains("doc") || fileType.contains("docx")) {
											img.setImageResource(R.drawable.word);
										} else if (fileType.contains("excel") || fileType.contains("xls") || fileType.contains("xlsx")) {
											img.setImageResource(R.drawable.excel);
										} else {
											img.setImageResource(R.drawable.weizhi);
											}
										// Each file's name and icon get their own listener, bound
										// to the file of that pass through the loop.
										OnClickListener openFile = new OnClickListener() {

											@Override
											public void onClick(View v) {
												filePath = null;
												// The local copy is named from the file's id and
												// type under "/JsxtFile/" on external storage. If it
												// already exists it is opened directly; otherwise it
												// is downloaded first.
												filePath = Environment.getExternalStorageDirectory()+ "/JsxtFile/"+ fileModel.getFileId()+ fileModel.getFileType();
												File mFile = new File(filePath);
												if (!mFile.exists()) {
													NewdowLoad(NetConstants.DETFILE2+ fileModel.getFileId(), filePath);
												} else {
													OpenFileUtils.openFile(new File(filePath),getActivity());
												}
											}
										};
										textView.setOnClickListener(openFile);
										img.setOnClickListener(openFile);
										imgLinear.addView(textView);
										imgLinear.addView(img);
									}
								}
								houdView.itemReplys.addView(imgLinear);
							}

						}
					
					// The comment button opens the reply bar through message 0 without changing
					// "ReplyName".
					ItemInfo item = new ItemInfo();
					item.position = position -1;
					item.v = convertView;
					houdView.pingluen_bttn.setTag(item);
					houdView.pingluen_bttn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = v.getTag();
							handler.sendMessage(msg);
						}
					});

					// Each role button stores its "TongGon" label and sends its own message:
					// shenhe_butt 2 with "审核", shenpi_butt 3 with "审批", jinban_butt 4 with "经办",
					// fuhe_butt 5 with "复核". ShowView turns the label into the mark.
					houdView.shenhe_butt.setTag((position - 1));
					houdView.shenhe_butt.setOnClickListener(new OnClickListener() {
						@Override        
						public void onClick(View v) {
							SharedPrefereceHelper.putString("TongGon","审核");
							Message msg = new Message();
							msg.what = 2;
							msg.obj = v.getTag();
							handler.sendMessage(msg);
						}
					});
					houdView.shenpi_butt.setTag((position - 1));
					houdView.shenpi_butt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							SharedPrefereceHelper.putString("TongGon","审批");
							Message msg = new Message();
							msg.what = 3;
							msg.obj = v.getTag();
							handler.sendMessage(msg);
						}
					});
					houdView.jinban_butt.setTag((position - 1));
					houdView.jinban_butt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							SharedPrefereceHelper.putString("TongGon","经办");
							Message msg = new Message();
							msg.what = 4;
							msg.obj = v.getTag();
							handler.sendMessage(msg);
						}
					});
					houdView.fuhe_butt.setTag((position - 1));
					houdView.fuhe_butt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							SharedPrefereceHelper.putString("TongGon", "复核");
							Message msg = new Message();
							msg.what = 5;
							msg.obj = v.getTag();
							handler.sendMessage(msg);
						}
					});
					
					// The whole comment area also opens the detail screen, like star_parti.
					houdView.LinearLayout1.setTag((position - 1));
					houdView.LinearLayout1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View paramView) {
							Message msg = new Message();
							msg.what = 6;
							msg.obj = paramView.getTag();
							handler.sendMessage(msg);
						}
					});
			}
			
		    return convertView;
		
			 
		}
	}

	/**
	 * Carries the holder and arrayList index fixed at bind time into click, so a later bind of
	 * another row cannot change what a pending tap acts on.
	 */
	abstract class MyClickListener implements OnClickListener {

		int position;
		HoudView holder;

		public MyClickListener(HoudView h, int p) {
			position = p;
			holder = h;
		}

		@Override
		public void onClick(View v) {
			click(holder, v, position);
		}

		abstract void click(HoudView h, View v, int p);
	}
	
	/**
	 * View holder shared by both row types. The header fills only the tab and badge fields and
	 * transaction rows fill the rest, so each instance has one set left null.
	 */
	class HoudView{
		View star_parti;
		TextView textnane,textContent,textTitle,CreateTime,textType,paixu_text,tv_jingban,tv_fuhe,tv_huibao,shenhe_text,shenpi_text,tv_allmsg;
		Button pingluen_bttn;
		TextView shenhe_butt;
		TextView shenpi_butt;
		TextView jinban_butt;
		TextView fuhe_butt;
		CircleImageView userTitleIcon;
		TextView textImpo;
		View fujian_layout;
		WaterDrop drop;
		GridView publishImage;
		LinearLayout itemReplys;
		WaterDrop water_jingban;
		WaterDrop  water_shenhe;
		WaterDrop water_shenpi;
		WaterDrop water_fuhe;
		WaterDrop water_huibao;
		LinearLayout  itemReplys01;
		LinearLayout  itemReplys02;
		LinearLayout itemReplys03;
		LinearLayout itemReplys04;
		LinearLayout  itemReplys05,LinearLayout1;
		LinearLayout line_gone01, line_gone02 ,line_gone03 ,line_gone04, line_gone05;
		
		
	}

	/**
	 * Sends a pass or reject and opens the spinner; parseResponse closes it and updates the row at
	 * mReplyPosition.
	 */
	private void JudgeTran(HashMap<String,String>data) {
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler,"/app/transaction/JudgeTransaction.htk", data,"POST", "JSON");
		showProgressDialog();
	}
	
	private void Paixun(HashMap<String,String>data) {
		// "PULLUP" "0" makes the sorted response replace the list instead of appending.
		SharedPrefereceHelper.putString("PULLUP","0");
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler,"/app/transaction/getRelated.htk", data, "POST", "JSON");
		showProgressDialog();
	}
	
	/**
	 * Typ "0" loads page one of the mode in "putcolor", clearing rows and offset. Any other value
	 * loads the next page, adding 10 to msgpos unless arrayList already holds COUNT items. For
	 * example, COUNT 23 with 20 rows loaded and msgpos 10 requests start 20; with 23 rows it only
	 * shows a toast. Codes 0 to 5 go through loadTong with their mark, and "6" resends the stored
	 * search.
	 */
	private void loadDataa(String Typ){
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
		if(Typ.equals("0")){
			arrayList.clear();
			msgpos=0;
			// A "putcolor" value outside "0" to "6" matches no branch, so no request is sent.
			String putcolor1=SharedPrefereceHelper.getString("putcolor", "");
			if(putcolor1.equals("0")){
				data.put("start", msgpos + "");
				loadTong(data);
			}else if(putcolor1.equals("1")){
				data.put("start", msgpos + "");
				data.put("mark", "HANCOUNT");
				loadTong(data);
			}else if(putcolor1.equals("2")){
				data.put("start", msgpos + "");
				data.put("mark", "AUDCOUNT");
				loadTong(data);
			}else if(putcolor1.equals("3")){
				data.put("start", msgpos + "");
				data.put("mark", "REVCOUNT");
				loadTong(data);
			}else if(putcolor1.equals("4")){
				data.put("start", msgpos + "");
				data.put("mark", "APPCOUNT");
				loadTong(data);
			}else if(putcolor1.equals("5")){
				data.put("start", msgpos + "");
				data.put("mark", "REPCOUNT");
				loadTong(data);
			}else if(putcolor1.equals("6")){ 
				NBRequest1 nbRequest = new NBRequest1();
				// Search mode ("6") sends the stored sousuodata map from the first page.
				sousuodata.put("start", msgpos + "");
				nbRequest.sendRequest1(resultHandler,"/app/transaction/getRelated.htk", sousuodata, "POST", "JSON",500000);
				showProgressDialog();
			}
		}else{
			String putcolor=SharedPrefereceHelper.getString("putcolor", "");
			if(putcolor.equals("0")){    				
				// The limit is checked before the offset grows, so a page is never requested past
				// the total the server reported.
				if(arrayList.size()>=COUNT){
					Toast.makeText(getActivity(), "已经是没有更多的数据了",Toast.LENGTH_SHORT).show();
				}else{
					msgpos+=10;
					data.put("start", msgpos + "");
					loadTong(data);
					showProgressDialog();
				}
			}else if(putcolor.equals("1")){
				if(arrayList.size()>=COUNT){
					Toast.makeText(getActivity(), "已经是没有更多的数据了", Toast.LENGTH_SHORT).show();
				}else{
					msgpos+=10;
					data.put("start",msgpos + "");
					data.put("mark", "HANCOUNT");
					loadTong(data);
					showProgressDialog();
				}
			}else if(putcolor.equals("2")){
				if(arrayList.size()>=COUNT){
					Toast.makeText(getActivity(), "已经是没有更多的数据了",Toast.LENGTH_SHORT).show();
				}else{
					msgpos+=10;
					data.put("start",msgpos + "");
					data.put("mark", "AUDCOUNT");
					loadTong(data);
				}
			}else if(putcolor.equals("3")){
				if(arrayList.size()>=COUNT){
					Toast.makeText(getActivity(), "已经是没有更多的数据了",Toast.LENGTH_SHORT).show();
				}else{
					msgpos+=10;
					data.put("start",msgpos + "");
					data.put("mark", "REVCOUNT");
					loadTong(data);
				}
			}else if(putcolor.equals("4")){
				if(arrayList.size()>=COUNT){
					Toast.makeText(getActivity(), "已经是没有更多的数据了",Toast.LENGTH_SHORT).show();
				}else{
					msgpos+=10;
					data.put("start", msgpos + "");
					data.put("mark", "APPCOUNT");
					loadTong(data);
				}
			}else if(putcolor.equals("5")){
				if(arrayList.size()>=COUNT){
					Toast.makeText(getActivity(), "已经是没有更多的数据了",Toast.LENGTH_SHORT).show();
				}else{
					msgpos+=10;
					data.put("start",msgpos + "");
					data.put("mark", "REPCOUNT");
					loadTong(data);
				}
			}else if(putcolor.equals("6")){
				if(arrayList.size()>=COUNT){
					Toast.makeText(getActivity(), "已经是没有更多的数据了", Toast.LENGTH_SHORT).show();
				}else{
					msgpos+=10;
					sousuodata.put("start", msgpos + "");
					NBRequest1 nbRequest = new NBRequest1();
					nbRequest.sendRequest1(resultHandler, "/app/transaction/getRelated.htk", sousuodata, "POST","JSON",500000);
					showProgressDialog();
				}
			}
		
		}
	
	}
	
	/**
	 * Requests the transaction types with a long timeout; parseResponse turns them into filter
	 * checkboxes.
	 */
	private void gettyne() {
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(resultHandler,"/app/transaction/getType.htk", data, "POST", "JSON",500000);
	}
	
	/**
	 * Every tab, refresh and page request for the list goes through here, with the same URL and a
	 * long timeout, and shows the spinner.
	 */
	private void loadTong(HashMap<String,String> data) {
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(resultHandler,"/app/transaction/getRelated.htk", data, "POST", "JSON",500000);
		showProgressDialog();
	}
	
    /**
     * The field is cleared here and in the dismiss listener, so a second call finds it null and
     * does nothing.
     */
    private void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * At most one spinner at a time: while mDialog is set a call does nothing. Back cancels it,
     * and the dismiss listener clears the field so the next call can create a new one.
     */
    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }


	/**
	 * Prints mYear, mMonth and mDay as yyyy-MM-dd, padding month and day to two digits. Calendar
	 * months start at 0, so month index 2 and day 5 end in "-03-05". The start date is also saved
	 * under "personal_plan_date".
	 */
	private void updateDateDisplay() {
		StringBuilder date = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay);
		star_time.setText(date.toString());
		SharedPrefereceHelper.putString("personal_plan_date", date.toString());
	}
	
	/**
	 * Same format as the start date, written only to the end field.
	 */
	private void updateDateDisplay1() {
		StringBuilder date = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay);
		stop_time.setText(date.toString());
	}

	/**
	 * One date shared by both pickers. readDate loads the tapped field's date into it before the
	 * queued picker message runs.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Sets the shared date to today and prints it into the start field.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}
	
	/**
	 * Sets the shared date to today and prints it into the end field.
	 */
	private void setDateTime1() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay1();
	}

	/**
	 * Copies the field's date into the shared values. If the text does not parse, the previous
	 * values stay and the picker opens on them.
	 */
	private void readDate(TextView tv) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(tv.getText().toString()));
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private static final int DATE_DIALOG_ID = 30;

	private static final int TIME_DIALOG_ID = 50;
	private static final int SHOW_TIMEPICK = 40;
	/**
	 * Spinner for list, search and decision requests, separate from the download dialog in dialog.
	 */
	private ProgressDialog mDialog;
	
	// opens the start date picker (SHOW_DATAPICK) or the end date picker (SHOW_TIMEPICK)
	Handler dateandtimeHandler =  new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				SharedPrefereceHelper.putString("date_isFirst", "1");
				// The picker opens on the shared date. The start picker also stores "date_isFirst"
				// as "1".
				DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
				dialog.show();
				dialog.updateDate(mYear, mMonth, mDay);
				break;
			case SHOW_TIMEPICK:
				DatePickerDialog dialog1 = new DatePickerDialog(getActivity(), mDateSetListener1, mYear, mMonth, mDay);
				dialog1.show();
				dialog1.updateDate(mYear, mMonth, mDay);
				break;
			default:
				break;
			}
		}
	};

		private  DatePickerDialog.OnDateSetListener mDateSetListener1  = new DatePickerDialog.OnDateSetListener() {
			
			@Override public void onDateSet(DatePicker view, int year,
											int monthOfYear, int dayOfMonth) {	
				// The end picker's choice becomes the shared date and is printed into stop_time.
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDateDisplay1();
			}
		};
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The start picker's choice becomes the shared date and is printed into star_time.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ReplyFile:
			// The chosen file is uploaded in onActivityResult. The typed text is cleared because a
			// file reply is sent with empty comment text.
			getFileFromSdcard();
			mReply.setText("");
			break;
			
		case R.id.ReplyImg:
			imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
			// Hides the keyboard and marks an image reply before the photo source popup opens.
			SharedPrefereceHelper.putString("Manager_replay_img", "1");
			showpopu();
			break;
			
		case R.id.mReplyBtn:
			// Whitespace-only text counts as empty after trim, so nothing is sent.
			if (mReply.getText().toString().trim().equals("")) {
				Toast.makeText(getActivity(), "评论不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The text stays in mReply after sending. The commentSave branch of parseResponse
			// reads it as the new comment, then clears it.
			replaySend(mReply.getText().toString().trim(),arrayList.get(mReplyPosition).getTransactionId(),"","");
			replyLayout.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Sends a comment for one transaction. The send button passes empty file fields; when
	 * "ReplyName" is "1", the stored author goes along as commentReplyName.
	 */
	public void replaySend(String comment,String transactionId,String file,String filepic) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("personalNo", SharedPrefereceHelper.getString(
				"userAisinNum", ""));
		data.put("comment", comment);
		data.put("transactionId", transactionId);
		data.put("file", file);
		data.put("filepic", filepic);
		if(SharedPrefereceHelper.getString("ReplyName", "").equals("1")){
			data.put("commentReplyName", SharedPrefereceHelper.getString("publishName", ""));
		}
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/transaction/commentSave.htk",data, "POST", "JSON");
	}
	

	/**
	 * Popup for choosing camera or album, centred over one of the activity's views; both choices
	 * go to onClickListener.
	 */
	public void showpopu() {
		View contentView = LayoutInflater.from(getActivity()).inflate(  
                R.layout.dialog_select_picture, null);
		int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		pw1 = new PopupWindow(contentView,w*2/3, LayoutParams.WRAP_CONTENT, true);
		pw1.setContentView(contentView);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		pw1.setBackgroundDrawable(dw);
		pw1.showAtLocation((View) getActivity().findViewById(R.id.includess),Gravity.CENTER, 0, 0);
		pw1.setOutsideTouchable(true);
		
		take_photo = (TextView) contentView.findViewById(R.id.take_photo);
		local_photo = (TextView) contentView.findViewById(R.id.local_photo);	
		take_photo.setOnClickListener(onClickListener);
		local_photo.setOnClickListener(onClickListener);
	}
	
	 /**
	  * The quoted 'IMG' is literal text in the pattern, so names take the form
	  * IMG_yyyyMMdd_HHmmss.jpg.
	  */
	 private String createPhotoName() {
	  Date date = new Date(System.currentTimeMillis());
	  SimpleDateFormat dateFormat = new SimpleDateFormat(
	    "'IMG'_yyyyMMdd_HHmmss");
	  return dateFormat.format(date) + ".jpg";
	 }

	 /**
	  * Handles the two choices of the photo popup; both close it and clear the reply text first.
	  */
	 private OnClickListener onClickListener = new OnClickListener() {
	  @Override
	  public void onClick(View v) {
	   switch (v.getId()) {
	   case R.id.take_photo:
		pw1.dismiss();
		mReply.setText("");
	    // The camera needs mounted external storage. The folder is created if missing, and the
	    // target path is recorded before the camera starts, so onActivityResult can add it.
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	     try {
	      File file0 = new File(saveDir);
	      if (!file0.exists()) {
	       file0.mkdirs();
	      }
	      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	      File file = new File(saveDir + createPhotoName());
	      path = file.getPath();
	      Uri imageUri = Uri.fromFile(file);
	      intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	      startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
	     } catch (ActivityNotFoundException e) {
	      Toast.makeText(getActivity(),"没有找到储存目录", Toast.LENGTH_LONG).show();
	     }
	    } else {
	     Toast.makeText(getActivity(),"没有储存卡", Toast.LENGTH_LONG).show();
	    }
	    break;

	   case R.id.local_photo:
		mReply.setText("");
	    pw1.dismiss();
	    Intent i = new Intent(getActivity(), PhotoAlbum.class);
	    // The album may pick only as many pictures as remain under maxNum after those already
	    // cached.
	    i.putExtra("max_photo_num",maxNum-Pictures.cache_addrs.size());
	    startActivityForResult(i, GET_PHOTO_FROM_ALBUM);
	    break;
	   default:
	    break;
	   }
	  }
	 };

	 
		/**
		 * Camera and album results lead to PublishImage for the current row. Its result adds the
		 * new reply to that row. A picked file is uploaded on a worker thread.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			case GET_PHOTO_FROM_CAMERA:
				// Only a successful shot is added to the list, but any pictures already in
				// Pictures.addrs still open the publish screen below.
				if (getActivity().RESULT_OK == resultCode) {
					Pictures.addrs.add(path);
				}

				if (!Pictures.addrs.isEmpty()) {
					Intent intent = new Intent(getActivity(),PublishImage.class);
					intent.putExtra("transactionId",arrayList.get(mReplyPosition).getTransactionId());
					startActivityForResult(intent, PUBLISH_IMAGE);
				}

				break;
			case GET_PHOTO_FROM_ALBUM:
				if (!Pictures.addrs.isEmpty()) {
					Intent intent = new Intent(getActivity(),PublishImage.class);
					intent.putExtra("transactionId",arrayList.get(mReplyPosition).getTransactionId());
					startActivityForResult(intent, PUBLISH_IMAGE);
				}
				break;

			case PUBLISH_IMAGE:
				// A missing intent or extra means nothing was published, so the reply bar and the
				// stored state are left as they are.
				ManagerReplayModel replayModel = data == null ? null : (ManagerReplayModel) data.getSerializableExtra("ManagerReplyImg");
				if (replayModel == null) {
					break;
				}
				// Adds the published reply to the row and closes the bar, resetting the reply
				// target and the image flag.
				arrayList.get(mReplyPosition).getReplayModel().add(replayModel);
				adapter.notifyDataSetChanged();
				replyLayout.setVisibility(View.GONE);
				SharedPrefereceHelper.putString("ReplyName", "0");
				imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
				SharedPrefereceHelper.putString("Manager_replay_img", "");
				break;

			case GET_FILE_FROM_LOCAL:
				if (data != null && data.getData() != null) {
					final Uri uri = data.getData();
					final Context ctx = getActivity().getApplicationContext();
					// A content Uri is first copied to a local file. The upload runs on a new thread
					// because replyManagerFile blocks on the network.
					new Thread() {
						@Override public void run() {
							replyManagerFile("content".equals(uri.getScheme()) ? copyToCache(ctx, uri) : uri.getPath());
						}
					}.start();
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}


		/**
		 * Opens a chooser for any openable file; the pick comes back to onActivityResult as
		 * GET_FILE_FROM_LOCAL.
		 */
		private void getFileFromSdcard() {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("zip/*");
			intent.setType("txt/*");
			intent.setType("xlsx/*");
			intent.setType("*/*");
			startActivityForResult(Intent.createChooser(intent, "选择附件"),GET_FILE_FROM_LOCAL);
		}

		/**
		 * Copies the content at uri into the app's cache folder and returns the copy's path. The
		 * file is named by the provider's display name, or by the last path segment when there is
		 * none, and a cached file of the same name is overwritten. On an IOException the path of
		 * the partial copy is still returned.
		 */
		private static String copyToCache(Context ctx, Uri uri) {
			String name = uri.getLastPathSegment();
			Cursor cursor = ctx.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
			File out = new File(ctx.getCacheDir(), String.valueOf(name));
			InputStream in = null;
			OutputStream os = null;
			try {
				in = ctx.getContentResolver().openInputStream(uri);
				os = new FileOutputStream(out);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) in.close();
					if (os != null) os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return out.getPath();
		}
		
	/**
	 * Shows a popup at the given screen position with two buttons. One opens the profile screen
	 * for the id in "hyUserid"; the other opens a private chat built from the name, icon URL and
	 * mUserId passed in.
	 */
	public void showPoputon(Context context, View view,int x, int y, String cUserId,String name,String url,String mUserId) {
			final String mUserIds=mUserId;
			View contentView = LayoutInflater.from(getActivity()).inflate(  
	                R.layout.priv_inf_item, null);
			int mScreenWidth = getActivity().getWindowManager()
					.getDefaultDisplay().getWidth();
			getActivity().getWindowManager().getDefaultDisplay().getHeight();
			pwandan = new PopupWindow(contentView, mScreenWidth / 2 + 100,
					LayoutParams.WRAP_CONTENT, true);
			pwandan.setContentView(contentView);
			pwandan.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			
			 pwandan.setBackgroundDrawable(dw);
			pwandan.showAtLocation(view, Gravity.TOP, x, y);			
			LinearLayout layout = (LinearLayout) contentView
					.findViewById(R.id.inf_linear);
			Button button = (Button) contentView.findViewById(R.id.btn_msgEx);
			Button btn_inf = (Button) contentView.findViewById(R.id.btn_inf);
			Button btn_danChat = (Button) contentView.findViewById(R.id.btn_danChat);
			btn_inf.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),FriendInfoActivity1.class);
					intent.putExtra("cUserId", SharedPrefereceHelper.getString("hyUserid", ""));
					startActivity(intent);
					pwandan.dismiss();
				}
			});
			btn_danChat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chat screen receives a FriendModel whose sender is "hyUserid" and whose
					// receiver is the tapped row's user id, with type "0".
					SharedPrefereceHelper.putString("from_btndanChat", "1");
					FriendModel model = new FriendModel();
					model.setRemarkName(name);
					model.setUserIcon(url);
					model.setFromUserId(SharedPrefereceHelper.getString(
							"hyUserid", ""));
					model.setUserid(mUserIds);
					model.setUserNickName(name);
					model.setType("0");
					Intent intent = new Intent(getActivity(),
							PrivQunMsgDetailActivity.class);
					intent.putExtra("FriendModel", model);
					startActivity(intent);
					pwandan.dismiss();
				}
			});
			contentView.setLongClickable(true);

	}
	
	private String sendGet(String str) {
		// The method returns the request URL, not the looked-up id.
		final String param = SysConstants.SERVER + "user/getUserIdByAxnum.ctl?axnum=" + str;
		// The lookup runs on its own thread. cUserId and "hyUserid" are written when it completes,
		// not by the time sendGet returns.
		new Thread() {
			@Override public void run() {
				HttpGet httpRequest = new HttpGet(param);
				try {
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					// On status 200 the "message" field is taken as the id. Any other status
					// stores the status line text instead, and an IOException stores a fixed error
					// message.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						JSONObject jsonObject = new JSONObject(strResult);
						cUserId = jsonObject.getString("message");
					} else {
						cUserId = httpResponse.getStatusLine().toString();
					}
				} catch (ClientProtocolException e) {
					cUserId = "";
					e.printStackTrace();
				} catch (IOException e) {
					cUserId = "网络链接失败";
					e.printStackTrace();
				} catch (JSONException e) {
					cUserId = "";
					e.printStackTrace();
				}
				// On a ClientProtocolException or JSONException, an empty id is stored.
				SharedPrefereceHelper.putString("hyUserid",cUserId);
			}

		}.start();
		return param;
	}

}
