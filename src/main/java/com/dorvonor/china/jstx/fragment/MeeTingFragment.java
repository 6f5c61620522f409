/*
 * Shows one day's meetings in a pull-to-refresh list, with the day held as yyyy-MM-dd text in
 * tv_date. The arrow buttons, the date picker, a pull-down and a "mee.ting" broadcast each set or
 * reuse that text and then call Getsave. Getsave opens a spinner and posts the personal number and
 * the text day to the server. parseResponse closes the spinner, rebuilds meeModel from the reply's
 * data array and binds a fresh MyAdapter. Tapping a row opens the detail screen with that row's
 * model, and horizontal swipes broadcast a page change.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.MeeTingTrion;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.db.fileslist;
import com.dorvonor.china.jstx.model.MeeTingModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.GestureListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeeTingFragment extends SuperFragment1 implements View.OnClickListener,
PullToRefreshBase.OnRefreshListener<ListView>{
	
	  
	  /**
	   * Message codes for dateandtimeHandler; onClick sends SHOW_DATAPICK when the date label is
	   * tapped.
	   */
	  private static final int SHOW_DATAPICK = 0;     
	  private static final int SHOW_DATAPICK1 = 1; 
	  private View BaseView,arrow_left,arrow_right;
	  private TextView tv_date;
	  /**
	   * beforedate keeps its last value if the label text fails to parse, and that old value is
	   * still shown and requested.
	   */
	  private String date,beforedate,nextdate;
	  private SimpleDateFormat sDateFormat;
	  private PullToRefreshListView parent;
	  private ProgressDialog mDialog;
	  /**
	   * Rows of the current day, cleared and refilled by parseResponse; MyAdapter and the item
	   * click read it by index, so it must match the rows on screen.
	   */
	  private ArrayList<MeeTingModel> meeModel=new ArrayList<MeeTingModel>();
	  private ListView listview;
	  private BroadcastReceiver mReceiver;
	  /**
	   * Picker fields; mMonth is zero-based as in Calendar, so date() adds one when formatting it.
	   */
	  private int mYear;  
	  private int mMonth;  
	  private int mDay;  
	  /**
	   * Does nothing when no dialog is open; nulling the field lets showProgressDialog create a
	   * new dialog next time.
	   */
	  private void closeProgressDialog() {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
		}
	  @Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (refreshView.isHeaderShown()) {
				this.Getsave();
			} else if (refreshView.isFooterShown()) {

			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			/**
             * 注册广播接受者，更新界面，下拉显示新会议，点击跳到会议主题
             */
			IntentFilter intentFilter = new IntentFilter();
            // The receiver is registered on every onCreateView and removed in onDestroyView, so
            // each view lifetime holds one registration even though the layout below is built only
            // once.
            intentFilter.addAction("mee.ting");
            mReceiver = new MyBroadcastReciver();
            getActivity().registerReceiver(mReceiver, intentFilter);
            // The inflated view is kept in BaseView and returned on later calls, so listeners and
            // the first request are set up only on the first call.
            if (BaseView == null) {
				BaseView = inflater.inflate(R.layout.mee_ting_fragment, container, false);
				 tv_date=(TextView) BaseView.findViewById(R.id.tv_date1);//日期选择。
				 tv_date.setOnClickListener(this);
				  sDateFormat=   new SimpleDateFormat("yyyy-MM-dd");
				  // The label starts at today's date, and every request reads the day back from
				  // this text.
				  date=sDateFormat.format(new java.util.Date()); 
				 tv_date.setText(date);
				 arrow_left=BaseView.findViewById(R.id.arrow_left);//日期控制
				 arrow_left.setOnClickListener(this);
				 arrow_right=BaseView.findViewById(R.id.arrow_right);//日期控制。
				 arrow_right.setOnClickListener(this);
				 parent=(PullToRefreshListView) BaseView.findViewById(R.id.scroll_parent);
				 parent.setOnRefreshListener(this);
				 // Dividers, scroll bars and the selector are set on the inner ListView that
				 // PullToRefreshListView wraps.
				 listview=parent.getRefreshableView();
				 	listview.setScrollbarFadingEnabled(true);
				 	listview.setDivider(null);
					listview.setDividerHeight(0);
					listview.setHeaderDividersEnabled(false);// 设置顶部无分割线
					listview.setFooterDividersEnabled(false);// 设置底部线
					listview.setSelector(android.R.color.transparent);
					listview.setScrollBarStyle(0);
				  // Getsave opens the spinner and sends the request; startRefreshLoading then sets
				  // pull-down mode and shows the refresh header, which parseResponse ends with
				  // onRefreshComplete.
				  Getsave();//网络请求 普通会议。
	               startRefreshLoading();
	               listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent=new Intent(getActivity(),MeeTingTrion.class);
						// The list counts a header row before the items, so list position 1 maps
						// to meeModel index 0.
						intent.putExtra("meeModel", (Serializable)meeModel.get(position-1));//查看会议详情
						startActivity(intent);
					}
				});
	               // Swipes on the list go to MyGestureListener, which broadcasts a page change.
	               listview.setOnTouchListener(new MyGestureListener(getActivity().getApplicationContext()));//实现双手势
			}
			return BaseView;
		}
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			if (mReceiver != null) {
				getActivity().unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_date1://日期选择
				// Marks the pick as coming from this label; mDateSetListener applies a date only
				// when this value is "1".
				SharedPrefereceHelper.putString("Clock_time", "1");
				  Message msg = new Message();   
                 msg.what = SHOW_DATAPICK;  
                 // The picker is opened by dateandtimeHandler when it handles this message, not
                 // inside this click.
                 this.dateandtimeHandler.sendMessage(msg); 
				break;
			case R.id.arrow_left:
				try {
					// Goes one day back from the label text; if parsing fails, the exception is
					// printed and the previous beforedate is used below.
					beforedate=convDate2Str(datePlus(ConverToDate(tv_date.getText().toString()), -1), "yyyy-MM-dd");
				} catch (Exception e) {
					e.printStackTrace();
				}
				tv_date.setText(beforedate);
				Getsave();
				break;
			case R.id.arrow_right:
				try {
					  // Goes one day forward; the label changes and the day reloads only if every
					  // step in this try completes without an exception.
					  nextdate=convDate2Str(datePlus(ConverToDate(tv_date.getText().toString()), 1), "yyyy-MM-dd");
					  SimpleDateFormat sDateFormat=   new SimpleDateFormat("yyyy-MM-dd");
					  String date=sDateFormat.format(new java.util.Date()); 
					  sDateFormat.parse(nextdate);
					  sDateFormat.parse(date);
					  tv_date.setText(nextdate);
					  Getsave();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		/*获得前一天或者后一天的日期*/
		public static Date datePlus(Date datetime, int i) {
			// Calendar.add rolls over month and year, so the first day of a month plus -1 gives
			// the last day of the previous month.
			Calendar cal = Calendar.getInstance();
			cal.setTime(datetime);
			cal.add(Calendar.DAY_OF_MONTH, i);
			return cal.getTime();
		}
		/*将日期转换成字符展示*/
		public static String convDate2Str(Date date, String strformat){
		    // A null date gives an empty string instead of throwing.
		    if(date==null) return "";
		    return DateFormat.format(strformat, date).toString();
		}
		/*字符生成日期*/
		public static Date ConverToDate(String strDate) throws Exception{
			// Text not in yyyy-MM-dd form makes parse throw ParseException, which the callers in
			// onClick catch.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		   return df.parse(strDate);
		} 
		 /**
		  * Both message codes open a DatePickerDialog preset to the current system date, not to
		  * the day shown in tv_date, and store that date in the picker fields.
		  */
		 Handler dateandtimeHandler = new Handler() {  
		        public void handleMessage (Message msg){   //它们引用的是不同的对话框 .   
		            switch (msg.what){   
		                case SHOW_DATAPICK:   
		                	 final Calendar calendar = Calendar.getInstance();   
		                     mYear = calendar.get(Calendar.YEAR);   
		                     mMonth = calendar.get(Calendar.MONTH);   
		                     mDay = calendar.get(Calendar.DAY_OF_MONTH);   
		                     DatePickerDialog datelog=new DatePickerDialog(getActivity(),mDateSetListener, mYear, mMonth, mDay);   
		                     datelog.show();
		                     datelog.updateDate(mYear,mMonth,mDay);   
		                    break;   
		                case SHOW_DATAPICK1:   
		                	 final Calendar calendar1 = Calendar.getInstance();   
		                     mYear = calendar1.get(Calendar.YEAR);   
		                     mMonth = calendar1.get(Calendar.MONTH);   
		                     mDay = calendar1.get(Calendar.DAY_OF_MONTH);   
		                     DatePickerDialog datelog1=new DatePickerDialog(getActivity(),mDateSetListener, mYear, mMonth, mDay);   
		                     datelog1.show();
		                     datelog1.updateDate(mYear,mMonth,mDay);   
		                    break;   
		            }   
		         
		        }   
		    };   
			/**
			 * Picking a date shows it and lists that day's meetings.
			 */
			private DatePickerDialog.OnDateSetListener mDateSetListener =   
		            new DatePickerDialog.OnDateSetListener() {   
		                public void onDateSet(DatePicker view, int year, int monthOfYear,   
		                        int dayOfMonth) {   
		                    // The chosen day is stored in the picker fields so that date() can
		                    // format it, and it is applied only when the Clock_time flag is "1".
		                    mYear = year;   
		                    mMonth = monthOfYear;   
		                    mDay = dayOfMonth;   
		                   String date=date();
		                    String Clock_time=SharedPrefereceHelper.getString("Clock_time","");
		                    if ("1".equals(Clock_time)) {
		                    	 tv_date.setText(date);
		                    	 Getsave();
							}
						}
		     };  
		 		private String date() {
				       // Zero-pads the month and day so the text parses back with ConverToDate;
				       // for example, mMonth 8 and mDay 5 give -09-05 after one is added to the
				       // zero-based month.
				       StringBuilder mDateDisplay=new StringBuilder().append(mYear).append("-").  
				        append((mMonth+1)<10?"0"+(mMonth+1):(mMonth+1)).append("-"). 
				        append(mDay<10?"0"+mDay:mDay);
				       return mDateDisplay.toString();
				    }
				
		
		/*开启进度dialog*/
		private void showProgressDialog() {
			// At most one dialog exists at a time, so a second call while it is open does nothing.
			if (mDialog == null) {
				mDialog = new ProgressDialog(getActivity());
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.setMessage("正在加载 ，请等待...");
				mDialog.setIndeterminate(false);
				mDialog.setCancelable(true);
				mDialog.setCanceledOnTouchOutside(false);
				// The user can cancel the dialog with back, so the dismiss listener clears the
				// field and the next request can open a fresh dialog.
				mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mDialog = null;
					}
				});
				mDialog.show();
			}
		}
		@Override
		public int getLayoutId() {
			return 0;
		}
		@Override
		public void loadData() {
			
		}
		@Override
		public void notifyData() {
			
		}
		@Override
		public void dissmisshead() {
			
		}
		  public void startRefreshLoading() {
				Log.d("m_tag", "====== 开始加载 === ");
				// These arguments select pull-down only, which gives mode PULL_FROM_START and the
				// header labels.
				initPullToRefreshLabel(false, true, false);
				parent.setRefreshing();
			}
		  /*上拉加载，下拉刷新*/
		 private void initPullToRefreshLabel(boolean isHead, boolean pullDown,boolean pullUp) {
				// Both flags give Mode.BOTH, a single flag gives the matching one-end mode, and
				// neither flag disables pulling.
				if (pullDown && pullUp) {
					parent.setMode(PullToRefreshBase.Mode.BOTH);
				} else if (pullDown) {
					parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else if (pullUp) {
					parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					parent.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				if (isHead) {
					ILoadingLayout loadingLayout = parent.getLoadingLayoutProxy(true, false);
					// getResources needs the fragment to be attached, so the labels are set only
					// while isAdded is true.
					if (isAdded()) {
						loadingLayout.setPullLabel(getResources().getString(R.string.pull_down_refresh));
						loadingLayout.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
						loadingLayout.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
					}
				} else {
					//pullDown
					if (pullDown) {
						{
							ILoadingLayout loadingLayout = parent.getLoadingLayoutProxy(true, false);
							if (isAdded()) {
								loadingLayout.setPullLabel(getResources().getString(R.string.pull_down_refresh));
								loadingLayout.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
								loadingLayout.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
							}

						}
					}
					if (pullUp) {
						{
							// getLoadingLayoutProxy(false, true) targets the footer, so these
							// labels apply to pulling up.
							ILoadingLayout loadingLayout = parent.getLoadingLayoutProxy(false, true);
							if (isAdded()) {
								loadingLayout.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
								loadingLayout.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
								loadingLayout.setRefreshingLabel(getResources().getString(R.string.loading_more));
							}
						}
					}
				}
			}
		 /*会议列表项的控件*/
		  class ViewHolder {
			  /**
			   * The views of one row, stored on the row with setTag so that recycled rows skip
			   * findViewById.
			   */
			  TextView text_name,text_date,text_guoqi,tv_meetTime;
			}
		  /**
		   * 适配器
		   */
		  private class MyAdapter  extends BaseAdapter{

			@Override
			public int getCount() {
				// The row count follows meeModel, and a new MyAdapter is bound after each refill.
				return meeModel.size();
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
				// Rows are inflated once and then recycled through convertView, with the holder
				// kept as the row's tag.
				if(convertView==null){
					holder =new ViewHolder();
					convertView=getActivity().getLayoutInflater().inflate(R.layout.meeting_list, null);
					holder.text_name=(TextView)convertView.findViewById(R.id.text_name);
					holder.text_date=(TextView)convertView.findViewById(R.id.text_date);
					holder.tv_meetTime=(TextView) convertView.findViewById(R.id.tv_meetTime);
					holder.text_guoqi=(TextView)convertView.findViewById(R.id.text_guoqi);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder)convertView.getTag();
				}
				holder.text_name.setText(meeModel.get(position).getNoticeTitle());
				String noticeDate=meeModel.get(position).getNoticeDate();
				// Takes the characters from eight before the end to three before the end, so a
				// value ending in 10:30:00 shows 10:30; a value shorter than eight characters
				// throws StringIndexOutOfBoundsException.
				String time=noticeDate.substring(noticeDate.length()-8, noticeDate.length()-3);
				holder.text_date.setText(time);
				// State "1" shows the 已过期 badge, "2" shows the 已作废 badge and "0" hides it; any
				// other value leaves the recycled row's views as they were.
				if (meeModel.get(position).getState().equals("1")) {
					holder.text_guoqi.setText("已过期");
					holder.text_guoqi.setVisibility(View.VISIBLE);
				}else if (meeModel.get(position).getState().equals("0")) {
					holder.text_guoqi.setVisibility(View.INVISIBLE);
					holder.tv_meetTime.setVisibility(View.VISIBLE);
					holder.text_date.setVisibility(View.VISIBLE);
				}else if (meeModel.get(position).getState().equals("2")) {
					holder.text_guoqi.setText("已作废");
					holder.text_guoqi.setVisibility(View.VISIBLE);
				}
				return convertView;
			}
			  
		  }
			/*请求服务器*/
			public void Getsave() {
				// The spinner opens before sending, and parseResponse closes it whatever the
				// reply.
				showProgressDialog();
				HashMap<Object, Object> data = new HashMap<Object, Object>();
				data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
				// The day comes from the label text, so callers set tv_date before calling this
				// method.
				data.put("dealDate", tv_date.getText().toString());
				NBRequest1 nbRequest = new NBRequest1();
				// The reply returns through resultHandler to parseResponse, which recognises it by
				// this same path.
				nbRequest.sendRequest(resultHandler, "/app/notice/getAll.htk",data, "POST","JSON");
			}
			@Override
			public void parseResponse(NBRequest1 request) {
				// The dialog and the refresh header are closed before any check, so a failed or
				// unknown reply still ends the loading state.
				closeProgressDialog();
				parent.onRefreshComplete();
				String error = request.getError();
				if (error != null) {
					// A transport error only shows a toast; parsing still goes on if a JSON object
					// is present.
					Toast.makeText(getActivity(), "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
				}
				JSONObject result = request.getJSONObject();
				if (result!=null) {
					if (result.has("success")) {
						try {
							Object success = result.get("success");
							// A false success shows the server's msg, yet the data branch below
							// still runs, and a missing data array then throws into the catch.
							if(success.toString().equals("false")){
								Object msg=result.get("msg");
								Toast.makeText(getActivity(), msg.toString(), Toast.LENGTH_SHORT).show();
							}
							if (request.getUrl().equals("/app/notice/getAll.htk")) {
								// The list is cleared before refilling. A missing required key
								// throws JSONException and stops the loop; the catch below shows
								// the items already added and reports the failure.
								meeModel.clear();
								JSONArray jsonArray=result.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									MeeTingModel meeTingModel = new MeeTingModel();
									meeTingModel.setNoticeTitle(obj.getString("noticeTitle"));
									meeTingModel.setNoticeCreateDate(obj.getString("noticeCreateDate"));
									meeTingModel.setNoticeDate(obj.getString("noticeDate"));
									meeTingModel.setPatingName(obj.getString("patingName"));
									meeTingModel.setNoticeContent(obj.getString("noticeContent"));
									meeTingModel.setNoticeId(obj.getString("noticeId"));
									meeTingModel.setState(obj.getString("state"));
									meeTingModel.setNoticeLength(obj.getString("noticeLength"));
									meeTingModel.setPating(obj.getString("pating"));
									// Each item needs a files array, which may be empty; the keys
									// inside a file entry are optional and left unset when absent.
									JSONArray fileuir = obj.getJSONArray("files");
									 ArrayList<fileslist> files = new ArrayList<fileslist>();
									for (int j = 0; j < fileuir.length(); j++) {
										JSONObject Strapp = fileuir.getJSONObject(j);
										fileslist fileInfo = new fileslist();
										if (Strapp.has("fileId"))
											fileInfo.setFileId(Strapp.getString("fileId"));
										if (Strapp.has("fileName")) 
											fileInfo.setFileName(Strapp.getString("fileName"));
										if (Strapp.has("fileType"))
											fileInfo.setFileType(Strapp.getString("fileType"));
										files.add(fileInfo);
									}
									meeTingModel.setFileslist(files);
									meeModel.add(meeTingModel);
								}
							
								// A new adapter is bound instead of notifying the old one, so the
								// list redraws from the refilled meeModel.
								MyAdapter my =new MyAdapter();
								listview.setAdapter(my );
								
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							listview.setAdapter(new MyAdapter());
							Toast.makeText(getActivity(), "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			
			/**
			 * 实现项目中全局跳转效果
			 */
			private class MyGestureListener extends GestureListener{
				
				public MyGestureListener(Context context) {
					super(context);
				}
				
				@Override
				public boolean left() {
					// A left swipe sends the "PronFragment" broadcast with Pron "1" and a right
					// swipe sends it with "4", and each then returns the base class result.
					Intent intent = new Intent();
					intent.setAction("PronFragment");
					intent.putExtra("Pron", "1");
					getActivity().sendBroadcast(intent);
					return super.left();
				}
				
				@Override
				public boolean right() {
					Intent intent = new Intent();
					intent.setAction("PronFragment");
					intent.putExtra("Pron", "4");
					getActivity().sendBroadcast(intent);
					return super.right();
				}
				
				
				@Override
				public boolean doubleclick() {
					return super.doubleclick();
				}
			}
			/**
			 * 广播接受者
			 */
			  private class MyBroadcastReciver extends BroadcastReceiver{

					@Override
					public void onReceive(Context context, Intent intent) {
						// Reloads the shown day only when the "meet" extra is "ting"; a broadcast
						// without that extra throws NullPointerException at equals.
						if (intent.getAction().equals("mee.ting")) {
							String isNewMes=intent.getStringExtra("meet");
							if (isNewMes.equals("ting")) {
								Getsave();
							}
						}
					}
		        	
		        }
}
