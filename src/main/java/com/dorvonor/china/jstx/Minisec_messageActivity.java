/*
 * Shows a paged list of messages of one notification type, taken from the "notiType" extra, and
 * opens a detail screen for a tapped row. Pull-down and pull-up both go through onRefresh, which
 * resets or advances the num offset and calls loadData. The endpoint's reply arrives in
 * parseResponse, which appends models to modelList, relabels their times with dealMsgShowTime and
 * redraws through Myadapter. A long press asks for confirmation, keeps the row in deleteModel and
 * sends a delete request, and a successful reply removes that row. The inten_too button scrolls
 * back to the top and is shown or hidden by the scroll listener, and a screenshot button passes a
 * capture of the screen to a handwriting screen.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.db.MinisecDB;
import com.dorvonor.china.jstx.model.MinisecMsgModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DateTimeTool;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.ScreenUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Minisec_messageActivity extends NBActivity1 implements
		PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener{

	private ListView mListview;
	private PullToRefreshListView parent;
	private String personalNo;
	private Myadapter myadapter;
	private int i = 10;
	/**
	 * Start offset sent as "start" by loadData; it moves in steps of 10, is reset to 0 by a
	 * pull-down and is stepped back by 10 (not below 0) when a page comes back empty.
	 */
	private int num = 0;
	/**
	 * Rows drawn by Myadapter, in the order pages arrive; cleared on pull-down and appended to by
	 * parseResponse.
	 */
	private ArrayList<MinisecMsgModel> modelList = new ArrayList<MinisecMsgModel>();
    private Button inten_too;
    private boolean scrollFlag = false; // 标记是否滑动
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置
     private int pos;
    /**
     * Row chosen in the delete dialog, kept until the delete reply arrives so parseResponse knows
     * which row to drop.
     */
    private MinisecMsgModel deleteModel;
    /**
     * Parsed millisecond time per model, keyed by object identity rather than equals, so two
     * models with equal fields still get separate entries.
     */
    private final IdentityHashMap<MinisecMsgModel, Long> msgTimes = new IdentityHashMap<MinisecMsgModel, Long>();
    /**
     * Notification type; "2" to "5" each pick a load endpoint and a detail screen on tap, and "4"
     * and "5" also pick the row's type label.
     */
    private String type;
    /**
     * Screenshot file on external storage, written by the whiteboard button and handed to
     * HanDwritingActivity.
     */
    public String filePath = Environment.getExternalStorageDirectory()+"/1_0_0.jpg";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minisec_message);
		initView();
	}
	@SuppressWarnings("deprecation")
	private void initView() {
        // 拍屏书写
        findViewById(R.id.baiban_imge).setOnClickListener(this);
        // type is read before anything branches on it: the unread count update below, loadData and
        // the click handlers.
        type = getIntent().getStringExtra("notiType");
            //更新未读消息数
            MinisecDB.updateMinisecCount(getApplicationContext(), SharedPrefereceHelper.getString("userid", ""), type, "0");
		String title= getIntent().getStringExtra("name");
		parent =(PullToRefreshListView) findViewById(R.id.scroll_parent);
		parent.setOnRefreshListener(this);
		mListview=parent.getRefreshableView();
		mListview.setScrollbarFadingEnabled(true);
		mListview.setDividerHeight(0);
		mListview.setCacheColorHint(getResources().getColor(R.color.tm));
		mListview.setSelector(android.R.color.transparent);
		mListview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		 findViewById(R.id.btn_file).setVisibility(View.GONE);
		TextView client =(TextView) findViewById(R.id.client);
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		personalNo= SharedPrefereceHelper.getString("userAisinNum", "");
        inten_too =(Button) findViewById(R.id.inten_too);
        // Back-to-top button: scrolls smoothly to the first row and hides itself; the scroll
        // listener shows it again.
        inten_too.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListview.smoothScrollToPosition(0);
                inten_too.setVisibility(View.GONE);
            }
        });
		client.setText(title);
		myadapter= new Myadapter();
		// The adapter is attached before the first load begins, so parseResponse's
		// notifyDataSetChanged always has a list to redraw.
		mListview.setAdapter(myadapter);
		startRefreshLoading();
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions run one ahead of modelList indexes, so position 1 maps to
				// modelList.get(0).
				MinisecMsgModel model = modelList.get(position-1);
                                        myadapter.notifyDataSetChanged();
                                        // Any STATE other than "0" makes getView draw the check
                                        // label gray.
                                        model.setSTATE("1");
             		    // Each type opens its own detail screen with the row's ID; type "4" splits
             		    // further on the row's own TYPE.
             		    if(type.equals("2")){
					Intent intent = new Intent(getApplicationContext(),PlanTrion.class);
					intent.putExtra("taskId", modelList.get(position-1).getID());
					startActivity(intent);
				 }else if(type.equals("3")){
				 	Intent intent = new Intent(getApplicationContext(),Particularsctivity.class);
					intent.putExtra("Particularsctivity", "0");
					intent.putExtra("transactionId", modelList.get(position-1).getID());
					intent.putExtra("personalNo", personalNo);
					startActivity(intent);
				 }else if(type.equals("4")){
	                 	 
	                 	  	// TYPE "3" rows open the visit list with customer, visit and person
	                 	  	// fields; other type "4" rows open the same PlanTrion screen as type
	                 	  	// "2".
	                 	  	if("3".equals(modelList.get(position-1).getTYPE())) {
	                 			SharedPrefereceHelper.putString("inShopStatus","0");//设置当前诊所没签到
								Intent intent = new Intent(getApplicationContext(),SeeListsActivity.class);
								intent.putExtra("customerId", model.getCUSTOMER_ID());
								intent.putExtra("visitNo",model.getVISIT_NO());
								intent.putExtra("taskId", model.getID());
								intent.putExtra("customerName", model.getTITLE());
								intent.putExtra("personalNo", model.getPERSONALNO());
								intent.putExtra("fromNotification","1");
								startActivity(intent);
	                    	}
	                    	else {
							Intent intent = new Intent(getApplicationContext(),PlanTrion.class);
							intent.putExtra("taskId", modelList.get(position-1).getID());
							startActivity(intent);
	                    	}
	                 }else if(type.equals("5")){
								 Intent intent = new Intent(getApplicationContext(),MinisecMeetingActivity.class);
								intent.putExtra("personalNo", personalNo);
								intent.putExtra("noticeId", modelList.get(position-1).getID());
								 startActivity(intent);
				 }
            }
               
		});
                    //监听消息删除
        mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                // parseResponse removes the confirmed row only after the server confirms the
                // delete.
                pos = position;
                new AlertDialog.Builder(Minisec_messageActivity.this).setTitle("删除！").setMessage("是否删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    MinisecMsgModel model = modelList.get(position-1);
                                   deleteModel = model;
                                   DeleteInf(model.getPUSHID());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                // Returning true marks the long press as handled, so onItemClick does not also run
                // for it.
                return true;
            }
        });

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() { 

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On IDLE inten_too is shown, then hidden again if the first row is visible; touch
                // scrolling alone turns on the direction check in onScroll.
                switch (scrollState) {    
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
                    //当屏幕停止滚动时   
                    scrollFlag = false;
                    if( mListview.getLastVisiblePosition() <= mListview.getCount()-1){
                        inten_too.setVisibility(View.VISIBLE);
                    }
                    if(mListview.getFirstVisiblePosition()==0){
                        inten_too.setVisibility(View.GONE);
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:    
                    //当屏幕滚动且用户使用的触碰或手指还在屏幕上时   
                    scrollFlag = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    //由于用户的操作，屏幕产生惯性滑动时   
                    scrollFlag = false;
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Direction is tracked only while a finger drags the list and ScreenUtil's status
                // bar height is at least its reported height: a higher first row shows inten_too,
                // a lower one hides it, and the row is saved for the next call.
                if (scrollFlag) {
                    if (ScreenUtil.getStatusBarHeight(Minisec_messageActivity.this) >= ScreenUtil
                            .getHeight(Minisec_messageActivity.this)) {
                        // 判断ListView滑动方向
                        if (firstVisibleItem > lastVisibleItemPosition) {
                            inten_too.setVisibility(View.VISIBLE);
                        } else if (firstVisibleItem < lastVisibleItemPosition) {
                            inten_too.setVisibility(View.GONE);
                        }
                        lastVisibleItemPosition = firstVisibleItem;
                    }
                }
            }

        });
	}

	
     /**
      * Requests one page for the current type with personalNo and the start offset; the reply
      * comes back through m_handler to parseResponse. Type "3" uses GET and the other types POST.
      */
     private void loadData(int No){
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo", personalNo);
		data.put("start", No);
		NBRequest1 nbRequest = new NBRequest1();
		if(type.equals("2")){
			nbRequest.sendRequest(m_handler, "/app/planTask/getAssist.htk", data, "POST", "JSON");
		}else if(type.equals("3")){ 
			 nbRequest.sendRequest(m_handler, "/app/transaction/getAssistTransaction.htk", data, "GET", "JSON");
		}else if(type.equals("4")){
                         nbRequest.sendRequest(m_handler, "/app/planTask/getParent.htk", data, "POST", "JSON");
                }else if(type.equals("5")){
                         nbRequest.sendRequest(m_handler, "/app/notice/getAssist.htk", data, "POST", "JSON");
                }
    }
     /**
      * Sends the delete for one push ID, with personalNo, through the same handler that page loads
      * use.
      */
     private void DeleteInf(String pushId){
          HashMap<String, Object> data = new HashMap<String, Object>();
          data.put("personalNo", personalNo);
          data.put("pushId", pushId);
          NBRequest1 nbRequest = new NBRequest1();
          nbRequest.sendRequest(m_handler, "/app/push/delete.htk", data, "POST", "JSON");
     }


    @Override
    public void parseResponse(NBRequest1 request) {
        // The base class handles the reply first; this override then acts only on bodies whose
        // "success" is the string "true".
        super.parseResponse(request);

        try {
             JSONObject jsonObject = request.getJSONObject();
            if(jsonObject.has("success") && jsonObject.getString("success").equals("true")){
                 if(request.getUrl().equals("/app/push/delete.htk")){
                    // Delete responses share this handler with page loads and are told apart by
                    // URL. The row leaves the list only on success, using the row saved at
                    // confirm time.
                    modelList.remove(deleteModel);
                    myadapter.notifyDataSetChanged();
                 }else{
                    // optJSONArray returns null when "data" is missing or not an array; the length
                    // call then throws and the catch still ends the refresh.
                    JSONArray array = jsonObject.optJSONArray("data");
                    // An empty page undoes the pull-up step: with num at 20 an empty reply sets it
                    // to 10, so the next pull-up asks for 20 again; from below 10 it goes to 0.
                    if (array.length() == 0) {
                        if (num>=10) {
                            num = num -10;
                        }else {
                            num = 0;
                        }
                    } else{   
                        // Each item becomes a new model with every field read by optString, so a
                        // missing key gives an empty string rather than an error.
                        for (int i=0;i<array.length();i++) {
                            JSONObject data=array.getJSONObject(i);
                            MinisecMsgModel model = new MinisecMsgModel();
                            String ID = data.optString("ID");
                            String NAME =data.optString("NAME");
                            String CONTENT = data.optString("CONTENT");
                            String TITLE = data.optString("TITLE");
                            String CREATEDATE= data.optString("CREATEDATE");
                            String STATE = data.optString("STATE");
                            String PUSHID = data.optString("PUSHID");
                            String TYPE = data.optString("TYPE");
                            String PERSONALNO = data.optString("PERSONALNO");
                            String CUSTOMER_ID = data.optString("CUSTOMER_ID");
                            String VISIT_NO = data.optString("VISIT_NO");
                            String PUSSTATE = data.optString("PUSSTATE");
                            model.setCONTENT(CONTENT);
                            model.setID(ID);
                            model.setNAME(NAME);
                            model.setTITLE(TITLE);
                            model.setCREATEDATE(CREATEDATE);
                            model.setSTATE(STATE);
                            model.setPUSHID(PUSHID);
                            model.setTYPE(TYPE);
                            model.setPERSONALNO(PERSONALNO);
                            model.setCUSTOMER_ID(CUSTOMER_ID);
                            model.setVISIT_NO(VISIT_NO);
                            model.setPUSSTATE(PUSSTATE);
                            modelList.add(model);
                        }
                        // Labels are worked out over the whole list after appending, so a new
                        // page's first row is compared with the last row of the page before it.
                        dealMsgShowTime();
                        myadapter.notifyDataSetChanged();
                    }

                 }
                
            }
           // The refresh spinner is ended for every reply, failed ones included, and again in the
           // catch so an exception cannot leave it running.
           parent.onRefreshComplete();
        } catch (Exception e) {
            parent.onRefreshComplete();
        }
    }

	@Override
	public void LeftAction(View v) {
		finish();	
	}

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone; on a parse failure it prints
     * the stack trace and returns the current time, since date keeps its initial value.
     */
    public static long getStringToDate(String str){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();  
        }
        return date.getTime();
    }

    /**
     * Rewrites CREATEDATE in place on each model the first time it is seen, either with display
     * text or with "" to hide the time label. It runs over the whole list after each page is added.
     */
    private void dealMsgShowTime() {      // 判断时间;  3分钟一个时间轴；
        int l = modelList.size();
        if (l < 1) {
            return;
        }
        // Now, this year and this weekday come from the device clock through the deprecated Date
        // getters, which use local time; getDay is the weekday, 0 to 6, not the day of the month.
        long nowTime = System.currentTimeMillis();//获取当前时间
        Date d = new Date(nowTime);
        int nowYear = d.getYear();
        int nowDay = d.getDay();
        // lastDate and lastNum hold the time and minute of the previous row, whether or not that
        // row's label was shown; zero means there is no previous row yet.
        long lastDate = 0;
        int lastNum = 0;
        for (int i = 0; i < modelList.size(); i++) {
            MinisecMsgModel msgInfo = modelList.get(i);
            Long shownTime = msgTimes.get(msgInfo);
            // A row not yet in msgTimes is new and is parsed from its CREATEDATE; a known row
            // reuses the cached time, because its CREATEDATE now holds display text or "", which
            // no longer parses.
            long msgTime = shownTime != null ? shownTime : getStringToDate(msgInfo.getCREATEDATE());
            msgTimes.put(msgInfo, msgTime);
            Date msgDate = new Date(msgTime);
            // Known rows keep the label from their first pass and only move lastDate and lastNum
            // forward.
            if (shownTime != null) {
                // Already labelled on an earlier pass.
            } else if (msgTime < lastDate + 1000 * 60 * 3 && msgDate.getMinutes() < lastNum + 3) {
                // Hidden when under 3 minutes after the previous row and its minute is below the
                // previous minute plus 3: after a row at 10:00 (lastNum 0), one at 10:02 is
                // hidden, and a following one at 10:04 is hidden too, because it is compared with
                // 10:02, not 10:00.
                msgInfo.setCREATEDATE("");
            } else if (
                    nowTime < msgTime + 1000 * 60 * 60 * 24 && msgDate.getDay() == nowDay) {// 今天
                // Under 24 hours old and on the same weekday counts as today and uses
                // DateTimeTool's session format; a row 2 hours old on the same weekday goes here,
                // while one from yesterday evening fails the weekday test and gets a dated label.
                msgInfo.setCREATEDATE(DateTimeTool.getSessionDate(msgTime));
            } else {
                SimpleDateFormat format;
                int RID = 0;
                // Older rows use the mm_dd_hh_mm pattern within the current year and yy_mm_dd
                // otherwise, both read from string resources.
                if (msgDate.getYear() == nowYear) {// 今年，
                    RID = R.string.mm_dd_hh_mm;
                } else {
                    RID = R.string.yy_mm_dd;
                }
                format = new SimpleDateFormat(getResources().getString(RID));
                msgInfo.setCREATEDATE(format.format(msgDate));
            }
            // Moved on for every row, so grouping always compares a row with its direct neighbour
            // above.
            lastDate = msgTime;
            lastNum = msgDate.getMinutes();
        }
    }
	/**
	 * 开始加载内容
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		// Mode BOTH allows pull-down and pull-up, and with isFirst false both the header and the
		// footer labels are set.
		initPullToRefreshLabel(false,true, true);
		// Puts the list into the refreshing state from code, so the first page is requested
		// without a user gesture.
		parent.setRefreshing();
	}
		/**
		 * 设置 下拉或者 上拉加载数据，各状态提示文字  true 为 第一次设置    false为后续设置
		 * @param isFirst
		 * @param headerBooean 
		 * @param footerBooean 
		 */
		 private void initPullToRefreshLabel(boolean isFirst,boolean headerBooean,boolean footerBooean){
		     // The two flags map to the four library modes; both false turns pulling off.
		     if (headerBooean&&footerBooean) {
		         parent.setMode(PullToRefreshBase.Mode.BOTH);
		     }else if (headerBooean) {
		         parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		     }else if (footerBooean) {
		         parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		     }else {
		         parent.setMode(PullToRefreshBase.Mode.DISABLED);
		     }
		     
             // With isFirst true only the header labels are set, and the footer keeps the
             // library's own text.
             if( !isFirst  ){
                 if (headerBooean) {
                     ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
                      startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));// 刚下拉时，显示的提示
                      startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));// 下拉达到一定距离时，显示的提示
                      startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));// 刷新时
                }
                 if (footerBooean) {
                     ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false, true);
                     endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading_more));// 刚上拉时，显示的提示
                     endLabels.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));// 上拉达到一定距离时，显示的提示
                     endLabels.setRefreshingLabel(getResources().getString(R.string.loading_more));// 加载时
                 }
                }else{// 第一次进入页面设置
                   ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
                    startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));// 刚下拉时，显示的提示
                    startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));// 下拉达到一定距离时，显示的提示
                    startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));// 刷新时
              }
		 }

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		 if (refreshView.isHeaderShown()) {//向下拉
             // A pull-down empties the list and redraws before loading offset 0, so the new first
             // page replaces the old rows instead of following them.
             modelList.clear();
             myadapter.notifyDataSetChanged();
             num = 0;
             loadData(num);//0 ;10;20;30
         }else if (refreshView.isFooterShown()) {//向上滑动
             // A pull-up advances by one page of 10 and appends; parseResponse steps back again if
             // that page is empty.
             num = num + 10;
             loadData(num);//0 ;10;20;30
         }
		
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baiban_imge:
                // The screen is captured to filePath before the handwriting screen starts, so that
                // screen opens on this list's image.
                ScreenShot.shoot(Minisec_messageActivity.this,filePath);
                Intent intent3  = new  Intent(Minisec_messageActivity.this, HanDwritingActivity.class);
                intent3.putExtra("path", filePath);
                startActivity(intent3);
                break;
            default:
                break;
            }
    }
	/**
	 * Draws rows straight from modelList; getItem and getItemId are not read by this activity's
	 * listeners, which index modelList themselves.
	 */
	class  Myadapter extends BaseAdapter{
       
		@Override
		public int getCount() {
			return modelList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated once and their TextViews cached in a ViewHolder tag; recycled
			// rows reuse them, so each property below must be set on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.mine_minisec, null);
				
				holder.minisec_time=(TextView) convertView.findViewById(R.id.minisec_time);
				holder.minisec_check =(TextView) convertView.findViewById(R.id.minisec_check);
				holder.minisec_content =(TextView) convertView.findViewById(R.id.minisec_content);
				holder.minisec_name=(TextView) convertView.findViewById(R.id.minisec_name);
				holder.minisec_status =(TextView) convertView.findViewById(R.id.minisec_status);
				holder.minisec_title = (TextView) convertView.findViewById(R.id.minisec_title);
				holder.minisec_type = (TextView) convertView.findViewById(R.id.minisec_type);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			MinisecMsgModel mode =modelList.get(position);
			holder.minisec_content.setText(mode.getCONTENT());
			holder.minisec_name.setText(mode.getNAME());
			holder.minisec_title.setText(mode.getTITLE());
            // An empty CREATEDATE is the hidden-label marker from dealMsgShowTime; visibility is
            // set both ways because rows are recycled.
            if (mode.getCREATEDATE().equals("")) {
                holder.minisec_time.setVisibility(View.GONE);
            }else {
                holder.minisec_time.setVisibility(View.VISIBLE);
                holder.minisec_time.setText(mode.getCREATEDATE());
            }
			// STATE "0" colors the check label blue; any other state, including the "1" set on
			// tap, colors it gray.
			if (mode.getSTATE().equals("0")) {
				holder.minisec_check.setTextColor(getResources().getColor(R.color.matter_title_blue));
			}
			else {
				holder.minisec_check.setTextColor(getResources().getColor(R.color.gray));
			}
                     // The type label is set only for types "4" and "5": TYPE "3" reads visit and
                     // other rows schedule; PUSSTATE "2" reads voided, "1" ended, and anything
                     // else not started.
                     if(type.equals("4")){
                     	 if("3".equals(mode.getTYPE())){
	                     	  holder.minisec_type.setText("拜访");
                    	 }else{
	                     	  holder.minisec_type.setText("日程");
                    	 }
	                  }else if(type.equals("5")){
                           if("2".equals(mode.getPUSSTATE())){
                                 holder.minisec_type.setText("已作废");
                           }else if("1".equals(mode.getPUSSTATE())){
                                  holder.minisec_type.setText("已结束");
                           }else{
                                 holder.minisec_type.setText("未开始");
                           }
                         
                     }
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's TextViews so getView looks them up only when a row is first inflated.
	 */
	class ViewHolder{
		TextView  minisec_content,minisec_time,minisec_check,minisec_name,minisec_status,minisec_title,minisec_type;
	}

}
