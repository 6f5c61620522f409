/*
 * Hosts a four-page swipe area with a bottom tab row kept in step with the pager, and a top bar
 * whose avatar, add and status views each open a popup menu. Network broadcasts, the status popup
 * and the busy-status reply all write the "status_text" preference, where "0" means offline, "2"
 * means busy and anything else means online; the status label is redrawn from that key in initTop
 * and after status replies. loadData posts a collected-friends request whose reply parseResponse
 * turns into the group list handed to the group-management screen, and any reply with another URL
 * is handled as the busy-status reply. Going online starts a chat-client login on a worker thread,
 * and its connection failure reaches the UI through minaHandler as a toast.
 */
package com.dorvonor.china.jstx.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.exception.DataInvalidException;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.SelectAddPopupWindow;
import com.dorvonor.china.jstx.SelectPicPopupWindow;
import com.dorvonor.china.jstx.SelectStatusPopupWindow;
import com.dorvonor.china.jstx.activity.CertificationCheck;
import com.dorvonor.china.jstx.activity.CertificationPass;
import com.dorvonor.china.jstx.activity.CourseActivity;
import com.dorvonor.china.jstx.activity.CreateCircle;
import com.dorvonor.china.jstx.activity.GroupManageActivity;
import com.dorvonor.china.jstx.activity.LoginActivity;
import com.dorvonor.china.jstx.activity.MemberCertification;
import com.dorvonor.china.jstx.activity.NewFriendActivity;
import com.dorvonor.china.jstx.activity.NewPartnershipActivity;
import com.dorvonor.china.jstx.activity.PartnerCircle;
import com.dorvonor.china.jstx.activity.PartnerCirclePersonal;
import com.dorvonor.china.jstx.activity.SearchCircles;
import com.dorvonor.china.jstx.activity.SearchCompanyActivity;
import com.dorvonor.china.jstx.activity.SelectContact;
import com.dorvonor.china.jstx.activity.SettingBaseActivity;
import com.dorvonor.china.jstx.activity.SettingPersonalInfoActivity;
import com.dorvonor.china.jstx.adapter.ViewPageAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.mina.ChatClientSupport;
import com.dorvonor.china.jstx.model.GroupModel;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.MyViewPager;
import com.dorvonor.china.jstx.zxing.acticity.CaptureActivity;
import com.dorvonor.china.office.SeeActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the bottom tabs, and the tab-to-index mapping in onClick must
 * match the order in which init adds the page fragments.
 */
@TargetApi(11)
public class WorkFragment extends SuperFragment implements OnClickListener{
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them from
	 * saved state.
	 */
	public WorkFragment() {

	}

	private CircleImageView left_button;
	private MyViewPager pager;
	private android.widget.TextView mConstact;
	private android.widget.TextView mSetting;
	private android.widget.TextView zzjg;
	private android.widget.TextView mNews;

	private android.widget.TextView mDeynaimic;

	/**
	 * Remembered only by setButton, which disables the view it is given and re-enables the one
	 * stored here.
	 */
	private View currentButton;

	private Context mContext;
	private View mBaseView;
	private ViewPageAdapter adapter;
	/**
	 * Read once when the instance is built, so the exit flow sends whatever user id was stored at
	 * that moment, not a later one.
	 */
	String userid = SharedPrefereceHelper.getString("userid", "");
	private ImageDownLoad downLoad;
	private TextView net_text;
	private ImageView add;
	private ImageView search;
	private boolean isDuty = false;
	private LinearLayout addfriend;
	private LinearLayout manag_group;
	/**
	 * Each popup is rebuilt every time it opens, and its item listener dismisses the window
	 * through this field, so the field must be assigned before the listener can fire.
	 */
	SelectPicPopupWindow menuWindow;
	SelectAddPopupWindow menuWindow2;
	SelectStatusPopupWindow menuWindow3;
	/**
	 * The order of this list defines the page indices that onClick and onPageSelected use.
	 */
	private List<Fragment> fragments;
	private TextView mTv_status;
	private int userstatu;
	/**
	 * Both credentials are read in findView and used by loginMina; saveLoginInfo writes them back
	 * to preferences after a successful login.
	 */
	private String userpwd;
	private String username;

	/**
	 * The value "yes" switches the chat login model to enterprise login and blocks the add-friend
	 * entry in both menus.
	 */
	private String isCompanyLogin="";
	/**
	 * Filled by parseResponse from the collected-friends reply and passed to GroupManageActivity;
	 * findView creates it empty so the extra is never null.
	 */
	private List<GroupModel> fansGroups;//分组列表

	/**
	 * Shared by onCertification between the main thread and the worker thread it starts, which
	 * sets the target class on this same instance.
	 */
	private Intent intent;

	/**
	 * Kept as fields so the worker thread started from the offline menu item can read them after
	 * the click handler returns.
	 */
	private  MyMessage loginMsg1;
	private MyMessage sendMsg;//发送消息

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity doubles as context for the image loader and later dialogs.
		mContext = getActivity();
		downLoad = ImageDownLoad.getInstance(mContext);
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mBaseView = inflater.inflate(R.layout.fragment_test, container, false);
		net_text = (TextView) mBaseView.findViewById(R.id.on_net_text);
		// The receiver registered here is unregistered in onDestroyView, so each created view
		// holds exactly one registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction("NONET");// 无网络
		filter.addAction("HASNET");// 有网络
		getActivity().registerReceiver(receiver, filter);
		// Order matters: findView must set up the pager before init gives it an adapter, and
		// initTop must find the status label before any reply or broadcast can write to it.
		findView();
		init();
		initTop();
		loadData();
		// Tapping the no-network banner opens the system wireless settings screen.
		net_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
			}
		});
		return mBaseView;
	}

	/**
	 * Reacts only to the two actions named in the filter; a "HASNET" broadcast sets the stored
	 * status to "1" even if the user had chosen busy.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("NONET".equals(intent.getAction())) {
				mTv_status.setText("离线");
				SharedPrefereceHelper.putString("status_text","0");
				net_text.setVisibility(View.VISIBLE);
				net_text.setText("世界上最遥远的距离就是没有网，检查设置");
			}
			if("HASNET".equals(intent.getAction())){
				mTv_status.setText("在线");
				SharedPrefereceHelper.putString("status_text","1");
				net_text.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Re-running initTop finds the top views again, reloads the avatar and re-attaches listeners;
	 * since onResume follows onCreateView, the first display sends the collected-friends request
	 * twice.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initTop();
		loadData();
		// Requires init to have created the adapter, which onCreateView guarantees before the
		// first resume.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// Must run while the activity is still reachable, before the superclass tears the view
		// down.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private void findView() {
		fansGroups=new ArrayList<GroupModel>();
		pager = (MyViewPager) mBaseView
				.findViewById(R.id.pub_view_pager);
		// The true flag draws pages in reverse order, so the page sliding in from the right is
		// drawn beneath the current page, as the depth effect expects.
		pager.setPageTransformer(true, new DepthPageTransformer());

		mConstact = (android.widget.TextView) mBaseView
				.findViewById(R.id.buttom_constact);
		mNews = (android.widget.TextView) mBaseView
				.findViewById(R.id.buttom_news);
		mDeynaimic = (android.widget.TextView) mBaseView
				.findViewById(R.id.buttom_deynaimic);
		zzjg = (android.widget.TextView) mBaseView
				.findViewById(R.id.buttom_zzjg);
		mSetting = (android.widget.TextView) mBaseView
				.findViewById(R.id.buttom_setting);
	
		addfriend = (LinearLayout) mBaseView
				.findViewById(R.id.add_friend);
		manag_group = (LinearLayout) mBaseView
				.findViewById(R.id.manag_group);

		// 默认选中主页
		pager.setOffscreenPageLimit(3);

		// Page 0 is the default, so its tab starts selected; the offscreen limit of 3 set above
		// keeps all other pages alive, since there are only four, so no page is destroyed when
		// switching tabs.
		mNews.setSelected(true);
		mNews.setOnClickListener(this);
		mConstact.setOnClickListener(this);
		mDeynaimic.setOnClickListener(this);
		zzjg.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		// The credentials and the company-login flag are read once per view creation and are not
		// refreshed on resume.
		userpwd= SharedPrefereceHelper.getString("password", "");
		username= SharedPrefereceHelper.getString("username", "");

		isCompanyLogin=SharedPrefereceHelper.getString("isCompanyLogin", "");

	}

	private void initTop() {
		left_button = (CircleImageView)mBaseView.findViewById(R.id.left_button1);
		// The avatar URL comes from the "userIcon" preference, which saveLoginInfo overwrites
		// after a chat login.
		downLoad.downLoadImageUserIcon(left_button, SharedPrefereceHelper.getString("userIcon", ""));
		add = (ImageView)mBaseView.findViewById(R.id.add);
		search = (ImageView)mBaseView.findViewById(R.id.search);

		// Status mapping, for example "2" shows busy, "0" shows offline, and "1" or an empty
		// string from a never-written key shows online.
		mTv_status = (TextView) mBaseView.findViewById(R.id.tv_status);
		//初始化首先进行判断离在线 状态
		String str = SharedPrefereceHelper.getString("status_text","");
		if(str.equals("0")){
			mTv_status.setText("离线");
		}else{
			if(str.equals("2")){
				mTv_status.setText("忙碌");
			}else{
				mTv_status.setText("在线");
			}
		}
		// The search icon opens SeeActivity without any extras.
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SeeActivity.class);
				startActivity(intent);
			}
		});


		// The avatar, the add icon and the status label each open their own popup, wired to
		// itemsOnClick, itemsOnClick2 and itemsOnClick3 respectively.
		left_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				uploadImage(getActivity());
			}
		});

		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				uploadImage2(getActivity());
			}
		});

		mTv_status.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				uploadImage3(getActivity());
			}
		});

	}

	private void init() {
		Log.d("SettingFragment", "加载adpter");
		fragments = new ArrayList<Fragment>();
		// The child fragment manager is used because the pages are nested inside this fragment
		// rather than directly in the activity.
		adapter = new ViewPageAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// Swipes update the tab highlight here, while tab taps set it in onClick, so both paths
		// leave the same single tab selected.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					public void onPageSelected(int arg0) {
						switch (arg0) {
							case 0:

                                mNews.setSelected(true);
								mConstact.setSelected(false);
								zzjg.setSelected(false);
								mSetting.setSelected(false);
								break;
							case 1:
								mNews.setSelected(false);
								mConstact.setSelected(true);
								zzjg.setSelected(false);
								mSetting.setSelected(false);
								break;
							case 2:


								mNews.setSelected(false);
								mConstact.setSelected(false);
								zzjg.setSelected(true);
								mSetting.setSelected(false);
								break;
							case 3:
								mNews.setSelected(false);
								mConstact.setSelected(false);
								zzjg.setSelected(false);
								mSetting.setSelected(true);

								break;
							default:
								break;
						}
					}

					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					public void onPageScrollStateChanged(int arg0) {

					}
				});

		// Page order: 0 sessions, 1 contacts, 2 the ZZJG page, 3 circles. Page 1 is
		// FansListFragment when a company id is set and not "-1", otherwise FriendsListFragment;
		// for example an id of "-1" or null gives the friends list.
		fragments.add(new SessionListFragment());
		// The company id is checked only here, so a change made later by saveLoginInfo takes
		// effect the next time the view is created.
		if(AppApplication.getCompanyId()!=null&&!"-1".equals(AppApplication.getCompanyId())){
			fragments.add(new FansListFragment());
		}else{
			fragments.add(new FriendsListFragment());
		}
		fragments.add(new ZZJGFragment());
		fragments.add(new CircleMangerFragments());

		// The same list instance given to the constructor is passed again, followed by a refresh
		// so the pager picks up the four pages.
		adapter.setFragmentList(fragments);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v){
		// Each tab id maps to a fixed page index; adding or reordering pages in init needs the
		// same change here and in onPageSelected.
		switch (v.getId()) {
			case R.id.buttom_news:
				pager.setCurrentItem(0);
				mNews.setSelected(true);
				mConstact.setSelected(false);
				zzjg.setSelected(false);
				mSetting.setSelected(false);
				break;
			case R.id.buttom_constact:
				pager.setCurrentItem(1);
				mNews.setSelected(false);
				mConstact.setSelected(true);
				zzjg.setSelected(false);
				mSetting.setSelected(false);
				break;
			case R.id.buttom_zzjg:
				pager.setCurrentItem(2);
				mNews.setSelected(false);
				mConstact.setSelected(false);
				zzjg.setSelected(true);
				mSetting.setSelected(false);
				break;
			case R.id.buttom_setting:
				pager.setCurrentItem(3);
				mNews.setSelected(false);
				mConstact.setSelected(false);
				zzjg.setSelected(false);
				mSetting.setSelected(true);
				break;

			default:
				break;
		}
	}

	/**
	 * Keeps at most one view disabled: on the first call nothing is re-enabled, and on later calls
	 * the previous view is re-enabled unless it is the same view.
	 */
	private void setButton(View v) {
		if (currentButton == null) {

		} else if (currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}
		v.setEnabled(false);
		currentButton = v;
	}

	/**
	 * Clears the support library's private child-manager field through reflection so the next
	 * getChildFragmentManager call builds a new manager; if that field name does not exist in the
	 * library in use, detaching throws a RuntimeException.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}


	//弹层提示框
	public void uploadImage(Activity context) {
		// The popup is built from getActivity, not from the parameter.
		menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);

		// The vertical offset is the title bar's height plus the content area's top, so the popup
		// appears just below the title bar; the anchor view only supplies the window to attach to.
		int y = getActivity().findViewById(R.id.titleId).getHeight() +  getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		menuWindow.showAtLocation((View) getActivity().findViewById(R.id.set), Gravity.RIGHT | Gravity.TOP, 10, y);
	}
	public void uploadImage2(Activity context) {
		// Same placement as the avatar popup, anchored at the add icon and inset 10 pixels from
		// the right edge.
		menuWindow2 = new SelectAddPopupWindow(getActivity(), itemsOnClick2);

		int y = getActivity().findViewById(R.id.titleId).getHeight() +  getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		menuWindow2.showAtLocation((View) getActivity().findViewById(R.id.add), Gravity.RIGHT | Gravity.TOP, 10, y);
	}

	protected void uploadImage3(Activity activity) {
		// Same vertical offset as the other popups, but centered horizontally under the status
		// label.
		menuWindow3 = new SelectStatusPopupWindow(getActivity(), itemsOnClick3);

		int y = getActivity().findViewById(R.id.titleId).getHeight() +  getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		menuWindow3.showAtLocation((View) getActivity().findViewById(R.id.tv_status), Gravity.CENTER_HORIZONTAL  | Gravity.TOP, 10, y);
	}

	/**
	 * Dismisses the popup before acting on the tapped item; besides its own entries it also
	 * handles the ids that the add popup uses.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
				// 个人信息
				case R.id.personInfoLinearLayout:
					Intent intentPersonInfo = new Intent(getActivity(), SettingPersonalInfoActivity.class);
					getActivity().startActivity(intentPersonInfo);
					break;
				// 通讯录，合作伙伴
				case R.id.contacts_layout:
					startActivity(new Intent(getActivity(), NewPartnershipActivity.class));
					break;
				// 伙伴圈
				case R.id.openPartnerCircle:
					Intent intent = new Intent(getActivity(), PartnerCircle.class);
					startActivity(intent);
					break;
				// 会员认证
				case R.id.member_certification:
					// The certification entry picks its target screen from a cached status, or
					// asks the server first when no status is cached.
					onCertification();
					break;
				// 我的课程
				case R.id.myCourseLinear:
					Intent intentCourse = new Intent(getActivity(), CourseActivity.class);
					startActivity(intentCourse);
					break;

				// 相册
				case R.id.mAlbum:
					Intent intent3 = new Intent(getActivity(), PartnerCirclePersonal.class);

					// The album opens the personal circle screen for the current user, identified
					// by their own stored id, nickname and icon.
					intent3.putExtra("friendId", SharedPrefereceHelper.getString("userid", ""));
					intent3.putExtra("friendName", SharedPrefereceHelper.getString("userNickName", ""));
					intent3.putExtra("friendIcon", SharedPrefereceHelper.getString("userIcon", ""));
					startActivity(intent3);
					break;

				// 设置
				case R.id.title_setting_linearLayout:
					// 启动
					Intent intent4 = new Intent(getActivity(), SettingBaseActivity.class);
					getActivity().startActivity(intent4);
					break;

				// 退出
				case R.id.exit_button:
					// Cancelling does nothing, while confirming logs out over the chat connection,
					// clears local login state and returns to the login screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("退出");
					builder.setMessage("确定要退出应用吗？退出后你将收不到新消息");
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The stored password is cleared, but a copy is kept first so the
							// relogin message built below still carries it.
							SharedPrefereceHelper.putString("isNotsalesman", "");
							final MyMessage sendMsg=new MyMessage();
							sendMsg.setId(userid);
							sendMsg.setModel("logout");

							final MyMessage loginMsg=new MyMessage();
							loginMsg.setUsername(userid);
							final String password=SharedPrefereceHelper.getString("password", "");
							SharedPrefereceHelper.putString("password","");
							loginMsg.setPassword(password);
							loginMsg.setModel("relogin");
							loginMsg.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
							// The socket work runs off the main thread; a chat client is created
							// with the relogin message and then sends the logout message to the
							// configured server address and port.
							new Thread(new Runnable() {
								@Override
								public void run() {
									SocketAddress address = new InetSocketAddress(SysConstants.SERVER_IP, SysConstants.MINA_PORT);
									ChatClientSupport mClient = AppApplication.getInstance().createChatClient(userid, password, loginMsg);
									mClient.sendMessage(address, sendMsg);
								}
							}).start();
							// Clears every notification this app has posted, since no messages are
							// expected once logged out.
							final NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
							nm.cancelAll();
							SharedPrefereceHelper.putString("loginsuccess", false);
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							// The login activity is started with a dedicated exit action, and the
							// current activity finishes behind it.
							intent.setAction("com.dorvonor.china.jstx.ExitActivity");
							SharedPrefereceHelper.putString("mrtc","");
							getActivity().startActivity(intent);
							getActivity().finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					break;
				case R.id.qunLiaoLayout:
					// Both group-message entries open SelectContact with an empty preselected
					// member list, differing only in the MODEL extra.
					Intent intent1 = new Intent(getActivity(), SelectContact.class);
					List<String> list2 = new ArrayList<String>();
					intent1.putExtra("CircleMemberList", (ArrayList<String>) list2);
					intent1.putExtra("MODEL", "START_QUN_LIAO");
					startActivity(intent1);
					break;
				case R.id.sendQunMsgLinear:
					Intent intent2 = new Intent(getActivity(), SelectContact.class);
					List<String> list4 = new ArrayList<String>();
					intent2.putExtra("CircleMemberList", (ArrayList<String>) list4);
					intent2.putExtra("MODEL", "START_QUN_XIAO_XI");
					startActivity(intent2);
					break;
				case R.id.add_friend://添加好友
					// Users who logged in as a company get a toast instead of the add-friend
					// screen.
					if("yes".equals(isCompanyLogin)){
						Toast.makeText(getActivity(),"企业登录用户暂时不能添加好友",Toast.LENGTH_LONG).show();
					}else{
						Intent intentAddFriend = new Intent(getActivity(), NewFriendActivity.class);
						getActivity().startActivity(intentAddFriend);
					}
					break;
				case R.id.mCreateCircle://添加圈子
                    Intent intentCreateCircle = new Intent(getActivity(), CreateCircle.class);
					getActivity().startActivity(intentCreateCircle);
					break;
				case R.id.mSearchCircle://搜索圈子
                    Intent intentSearchCircle = new Intent(getActivity(), SearchCircles.class);
					startActivity(intentSearchCircle);
					break;
				case R.id.searchcompany://搜索企业
                    Intent intentSearchCompany = new Intent(getActivity(), SearchCompanyActivity.class);
					startActivity(intentSearchCompany);
					break;
				case R.id.manag_group://管理分组
                    Intent intentManagerGroup = new Intent(getActivity(), GroupManageActivity.class);
					// The cast works because findView creates fansGroups as an ArrayList; the list
					// holds whatever the last collected-friends reply produced.
					intentManagerGroup.putExtra("gruopList",(ArrayList)fansGroups);
					intentManagerGroup.putExtra("fans","2");
					startActivity(intentManagerGroup);break;
				case R.id.lldimensional://扫描
                    Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
					getActivity().startActivity(openCameraIntent);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Handles the add popup's entries with the same actions as the matching cases in itemsOnClick.
	 */
	private OnClickListener itemsOnClick2 = new OnClickListener() {
		public void onClick(View v) {
			menuWindow2.dismiss();
			switch (v.getId()) {
				case R.id.qunLiaoLayout:
					Intent intent = new Intent(getActivity(), SelectContact.class);
					List<String> list2 = new ArrayList<String>();
					intent.putExtra("CircleMemberList", (ArrayList<String>) list2);
					intent.putExtra("MODEL", "START_QUN_LIAO");
					startActivity(intent);
					break;
				case R.id.sendQunMsgLinear:
					Intent intent2 = new Intent(getActivity(), SelectContact.class);
					List<String> list4 = new ArrayList<String>();
					intent2.putExtra("CircleMemberList", (ArrayList<String>) list4);
					intent2.putExtra("MODEL", "START_QUN_XIAO_XI");
					startActivity(intent2);
					break;
				case R.id.add_friend://添加好友
					if("yes".equals(isCompanyLogin)){
						Toast.makeText(getActivity(),"企业登录用户暂时不能添加好友",Toast.LENGTH_LONG).show();
					}else{
						Intent intentAddFriend = new Intent(getActivity(), NewFriendActivity.class);
						getActivity().startActivity(intentAddFriend);
					}
					break;
				case R.id.mCreateCircle://添加圈子
                    Intent intentCreateCircle = new Intent(getActivity(), CreateCircle.class);
					getActivity().startActivity(intentCreateCircle);
					break;
				case R.id.mSearchCircle://搜索圈子
                    Intent intentSearchCircle = new Intent(getActivity(), SearchCircles.class);
					startActivity(intentSearchCircle);
					break;
				case R.id.searchcompany://搜索企业
                    Intent intentSearchCompany = new Intent(getActivity(), SearchCompanyActivity.class);
					startActivity(intentSearchCompany);
					break;
				case R.id.manag_group://管理分组
                    Intent intentManagerGroup = new Intent(getActivity(), GroupManageActivity.class);
					intentManagerGroup.putExtra("gruopList",(ArrayList)fansGroups);
					intentManagerGroup.putExtra("fans","2");
					startActivity(intentManagerGroup);break;
				case R.id.lldimensional://扫描
                    Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
					getActivity().startActivity(openCameraIntent);
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Created during construction on the main thread, so messages posted from worker threads are
	 * handled on the UI thread.
	 */
	Handler minaHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The message object's text is parsed as JSON, stored through saveLoginInfo, and
				// then an "ISONLINE" broadcast marks the user online; a parse failure only logs
				// and skips the broadcast.
				case 4097:
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(msg.obj.toString());
						Log.e("msg","msg+" + msg);
						saveLoginInfo(jsonObj);
						Intent intent=new Intent();
						intent.setAction("ISONLINE");
						intent.putExtra("isonline", "online");
						getActivity().sendBroadcast(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 4098:
					// loginMina posts this code with a connection-timeout text when the chat
					// client is missing or not connected.
					Toast.makeText(getActivity(), msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}

    };

	/**自定义点击事件*/
	private OnClickListener itemsOnClick3 = new OnClickListener() {
		// Handles the status popup; every branch updates the label at once, before any server
		// result is known.
		public void onClick(View v) {
			menuWindow3.dismiss();
			switch (v.getId()) {
				case R.id.layout_online:
					mTv_status.setText("在线");
					// The server address is reset from SERVER_IPS before logging in again, and the
					// stored status becomes "1" without waiting for the login result.
					SysConstants.SERVER_IP=SysConstants.SERVER_IPS;
					loginMina();
					SharedPrefereceHelper.putString("key_busy","");
					SharedPrefereceHelper.putString("status_text","1");
					break;
				case R.id.layout_busy:
					// Only the label changes here; "status_text" becomes "2" only when
					// parseResponse sees code "0" in the reply, and otherwise the label is redrawn
					// from the saved value.
					mTv_status.setText("忙碌");
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("userid", SharedPrefereceHelper.getString("userid",""));
					data.put("isBusy", "1");
					NBRequest nbRequest = new NBRequest();
					nbRequest.sendRequest(resultHandler, "friend/switchUserStatus.ctl", data, "POST", "JSON");
					break;
				case R.id.layout_offline:
					mTv_status.setText("离线");
					SharedPrefereceHelper.putString("key_busy", "");
					SharedPrefereceHelper.putString("status_text", "0");

					// Same logout pattern as the exit flow, but the stored password is kept, so
					// going online later can log in again.
					sendMsg = new MyMessage();
					sendMsg.setId(SharedPrefereceHelper.getString("userid",""));
					sendMsg.setModel("logout");

					loginMsg1 = new MyMessage();
					loginMsg1.setUsername(SharedPrefereceHelper.getString("userid",""));
					final String password = SharedPrefereceHelper.getString("password","");
					loginMsg1.setPassword(password);
					loginMsg1.setModel("relogin");
					loginMsg1.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
					// The application context is captured so the delayed broadcast does not need
					// the fragment to still be attached.
					final Context appContext = getActivity().getApplicationContext();
					new Thread(new Runnable() {
						@Override
						public void run() {
							SocketAddress address = new InetSocketAddress(SysConstants.SERVER_IP, SysConstants.MINA_PORT);
							ChatClientSupport mClient = AppApplication.getInstance().createChatClient(SharedPrefereceHelper.getString("userid",""), password, loginMsg1);
							mClient.sendMessage(address, sendMsg);
							try {
									// Waits one second after sending the logout before
									// broadcasting "offline" on the "ISONLINE" action.
									Thread.sleep(1000);
									Intent intent1 = new Intent();
									intent1.setAction("ISONLINE");
									intent1.putExtra("isonline", "offline");
									appContext.sendBroadcast(intent1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						}
					}).start();
					break;
				default:
					break;
			}

		}

	};

	/**
	 * Returns 0 because onCreateView inflates its own layout rather than relying on the
	 * superclass.
	 */
	@Override
	public int getLayoutId() {
		return 0;
	}
	@Override
	public void loadData() {
		System.out.println("开始发送请求");

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(resultHandler, "friend/getAllCollectedFriends.ctl",
				data, "POST", "JSON");

	}

	@Override
	public void parseResponse(NBRequest request) {
		// Replies are told apart only by URL; the busy-status request is the only other request
		// this fragment sends.
		if("friend/getAllCollectedFriends.ctl".equals(request.getUrl())){
			JSONObject jsonObj = request.getJSONObject();
			if (jsonObj != null && jsonObj.has("code")) {
				try {
					Object obcode = jsonObj.get("code");
					String x= obcode.toString();

					// The code is compared as text, so both a numeric 0 and the string "0" count
					// as success.
					if("0".equals(x)) {

						JSONArray array = jsonObj.getJSONArray("body");
						// A reply with any other code leaves the previous list untouched; on
						// success the list is cleared and rebuilt.
						if(fansGroups!=null){
							fansGroups.clear();
						}
						for(int i=0;i<array.length();i++){
							// A DataInvalidException from one entry ends the loop, so the list
							// keeps only the groups parsed before it.
							GroupModel vo=new GroupModel(array.getJSONObject(i));
								fansGroups.add(vo);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DataInvalidException e) {
					e.printStackTrace();
				}
			}
		} else {
            // Any exception here is logged, including a null response failing in `toString`. The
            // label is then reset from the persisted status.
            try {
                JSONObject jsonObj = request.getJSONObject();

                FriendListAndCircleMessageHelper.putString("jsonstring", jsonObj.toString());
                if (jsonObj != null && jsonObj.has("code")) {
                    Object obcode = jsonObj.get("code");
                    String code = obcode.toString();

                    System.out.println("返回 " + request.getJSONObject());
                    // A successful busy reply stores "2" under both keys, so the label below shows
                    // busy and the broadcast tells listeners the work fragment switched to busy.
                    if ("0".equals(code)) {
                        SharedPrefereceHelper sharedPrefereceHelper = new SharedPrefereceHelper();
                        sharedPrefereceHelper.putString("key_busy", "2");
                        sharedPrefereceHelper.putString("status_text", "2");

						String str = SharedPrefereceHelper.getString("status_text", "");
						if (str.equals("0")) {
							mTv_status.setText("离线");

						} else {
							if (str.equals("2")) {
								mTv_status.setText("忙碌");

							} else {
								mTv_status.setText("在线");

							}
						}

                        // The "ml" value together with the "work" extra identifies this busy
                        // switch to receivers of the shared "ISONLINE" action.
                        Intent intent = new Intent();
                        intent.setAction("ISONLINE");
                        intent.putExtra("isonline", "ml");
                        intent.putExtra("fragment", "work");
                        getActivity().sendBroadcast(intent);

                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            String saved = SharedPrefereceHelper.getString("status_text", "");
            mTv_status.setText("0".equals(saved) ? "离线" : ("2".equals(saved) ? "忙碌" : "在线"));
        }
	}

	@Override
	protected void netErrorOperation(NBRequest request) {
		// A request that fails shows the persisted status again, as a failed reply does.
		String saved = SharedPrefereceHelper.getString("status_text", "");
		mTv_status.setText("0".equals(saved) ? "离线" : ("2".equals(saved) ? "忙碌" : "在线"));
	}

	@Override
	public void dissmisshead() {

	}

	@Override
	public void notifyData() {
	}

	/**
	 * Runs the chat login on a new thread because creating the client opens a network connection.
	 */
	private void loginMina() {
		new Thread() {
			public void run() {

				MyMessage loginMsg = new MyMessage();
				loginMsg.setUsername(username);
				loginMsg.setPassword(userpwd);
				// The login model is "enterpriseLogin" only when isCompanyLogin is exactly "yes";
				// any other value, including empty, uses "login".
				if("yes".equals(isCompanyLogin)){
					Log.e("isCompanyLogin","isCompanyLogin+"+isCompanyLogin);
					loginMsg.setModel("enterpriseLogin");
				}else{
					loginMsg.setModel("login");
				}
				ChatClientSupport client = AppApplication.getInstance()
						.createChatClient(username, userpwd, loginMsg);
				// Only failure is reported from here; a connected client posts nothing on this
				// path.
				if (client == null || !client.isConnect()) {
					Message msg = Message.obtain();
					msg.what = 4098;
					msg.obj = "网络错误连接超时，请手动登录！";
					minaHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Copies the login reply into both the in-memory user object and the preferences. Each `has`
	 * check guards only the object setter; the matching `putString` stores an empty string when
	 * the key is absent, so a missing field does not stop later fields or "loginsuccess" from
	 * being written.
	 */
	private void saveLoginInfo(JSONObject objJson) {
		// Writes into the shared user object from AppApplication, so other screens reading it see
		// these values without reloading.
		try {
			
			UserVo userBaseInfo = AppApplication.getIUserVo();
			if (objJson.has("userid")) {
				userBaseInfo.setUserid(objJson.getString("userid"));
			} 
			SharedPrefereceHelper.putString("userid", objJson.optString("userid"));
			
			if (objJson.has("userActivation")) {
				userBaseInfo.setUserActivation(objJson
						.getString("userActivation"));
			} 
			SharedPrefereceHelper.putString("userActivation", objJson.optString("userActivation"));
			if (objJson.has("userLandline")) {
				userBaseInfo.setUserLandline(objJson.getString("userLandline"));
			} 
			SharedPrefereceHelper.putString("userLandline", objJson.optString("userLandline"));
			if (objJson.has("userPolitical")) {
				userBaseInfo.setUserPolitical(objJson
						.getString("userPolitical"));
			} 
			SharedPrefereceHelper.putString("userPolitical", objJson.optString("userPolitical"));
			if (objJson.has("userIcon")) {
				userBaseInfo.setUserIcon(objJson.getString("userIcon"));
			} 
			SharedPrefereceHelper.putString("userIcon", objJson.optString("userIcon"));
			if (objJson.has("userAisinNum")) {
				userBaseInfo.setUserAisinNum(objJson
						.getString("userAisinNum"));
			} 
			SharedPrefereceHelper.putString("userAisinNum", objJson.optString("userAisinNum"));
			// Unlike most fields, "oa_userid" is written only when "username1" is present, so an
			// earlier value survives a reply without it.
			if (objJson.has("username1")) {
				userBaseInfo.setOaUserId(objJson.getString("username1"));
				SharedPrefereceHelper.putString("oa_userid", objJson.getString("username1"));
			} 
			if (objJson.has("userMobilephone")) {
				userBaseInfo.setUserMobilephone(objJson
						.getString("userMobilephone"));
			} 
			SharedPrefereceHelper.putString("userMobilephone", objJson.optString("userMobilephone"));
			if (objJson.has("userIdentitycard")) {
				userBaseInfo.setUserIdentitycard(objJson
						.getString("userIdentitycard"));
			} 
			SharedPrefereceHelper.putString("userIdentitycard", objJson.optString("userIdentitycard"));
			if (objJson.has("userMail")) {
				userBaseInfo.setUserMail(objJson.getString("userMail"));
			} 
			SharedPrefereceHelper.putString("userMail", objJson.optString("userMail"));
			if (objJson.has("userNickName")) {
				userBaseInfo
						.setUserNickName(objJson.getString("userNickName"));
			} 
			SharedPrefereceHelper.putString("userNickName", objJson.optString("userNickName"));
			if (objJson.has("userAuthentication")) {
				userBaseInfo.setUserAuthentication(objJson
						.getString("userAuthentication"));
			}
			SharedPrefereceHelper.putString("userAuthentication", objJson.optString("userAuthentication"));
			if (objJson.has("userAddress")) {
				userBaseInfo.setUserAddress(objJson.getString("userAddress"));
			} 
			SharedPrefereceHelper.putString("userAddress", objJson.optString("userAddress"));
			if (objJson.has("username")) {
				userBaseInfo.setUsername(objJson.getString("username"));
			} 
			SharedPrefereceHelper.putString("username", objJson.optString("username"));
			if (objJson.has("userCountry")) {
				userBaseInfo
						.setUserCountry(objJson.getString("userCountry"));
			} 
			SharedPrefereceHelper.putString("userCountry", objJson.optString("userCountry"));
			if (objJson.has("userSex")) {
				userBaseInfo.setUserSex(objJson.getString("userSex"));
			} 
			SharedPrefereceHelper.putString("userSex", objJson.optString("userSex"));
			// "userTDcode" is set only on the user object and is not persisted.
			if (objJson.has("userTDcode")) {
				userBaseInfo.setUserTDcode(objJson.getString("userTDcode"));
			} 

			if (objJson.has("realName")) {
				userBaseInfo.setRealName(objJson
						.getString("realName"));
			} 
			// "userAisinNum" is written a second time here.
			SharedPrefereceHelper.putString("userAisinNum", objJson.optString("userAisinNum"));

			if (objJson.has("username1")) {
				userBaseInfo.setOaUserId(objJson.getString("username1"));
				SharedPrefereceHelper.putString("oa_userid", objJson.getString("username1"));
			}

			// "realname" and "realName" are separate keys.
			if (objJson.has("realname")) {
				// Written only when present, so a reply without "realname" keeps the earlier
				// stored value.
				SharedPrefereceHelper.putString("realname", objJson.getString("realname"));
			}

			if (objJson.has("userSignature")) {
				userBaseInfo.setUserSignature(objJson.getString("userSignature"));
			}
			SharedPrefereceHelper.putString("realName", objJson.optString("realName"));
	
			if (objJson.has("userEducation")) {
				userBaseInfo.setUserEducation(objJson.getString("userEducation"));
			} 
			SharedPrefereceHelper.putString("userEducation", objJson.optString("userEducation"));

			if (objJson.has("userDuty")) {
				userBaseInfo.setUserDuty(objJson.getString("userDuty"));
			} 
			SharedPrefereceHelper.putString("userDuty", objJson.optString("userDuty"));

			if (objJson.has("userArea")) {
				userBaseInfo.setUserArea(objJson.getString("userArea"));
			} 
			SharedPrefereceHelper.putString("userArea", objJson.optString("userArea"));
			
			if (objJson.has("isSec")) {
				userBaseInfo.setIsSec(objJson.getString("isSec"));
			}
			SharedPrefereceHelper.putString("isSec", objJson.optString("isSec"));

			if (objJson.has("addVerify")) {
				userBaseInfo.setAddVerify(objJson.getString("addVerify"));
			} 
			SharedPrefereceHelper.putString("addVerify", objJson.optString("addVerify"));

			// The background image is kept only in memory, and the company id set below is what
			// init reads to choose page 1.
			if (objJson.has("bgImg")) {
				userBaseInfo.setBgImg(objJson.getString("bgImg"));
			}
			
			if (objJson.has("enterpriseId")) {
				AppApplication.setCompanyId(objJson.getString("enterpriseId"));
			}


			String isRegistration = SharedPrefereceHelper.getString("isRegistration", "");
			// These overwrite the "username" just copied from the reply with the credentials read
			// in findView; "loginsuccess" is set to true only after every field has been stored.
			SharedPrefereceHelper.putString("username", username);
			SharedPrefereceHelper.putString("password", userpwd);
			SharedPrefereceHelper.putString("loginsuccess",true);


			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The cached status decides the screen, so the server is asked only when no status has been
	 * cached yet (NONE).
	 */
	private void onCertification() {
		int status = SharedPrefereceHelper.getInt(MemberCertification.CERTIFICATION_STATUS, MemberCertification.NONE);
		intent = new Intent();
		switch (status) {
			//直接点击
			case MemberCertification.UNCERTIFICATION:
				intent.setClass(getActivity(), MemberCertification.class);
				getActivity().startActivity(intent);
				break;
			// 待审核，审核未通过
			case MemberCertification.CERTIFICATIONING:
			case MemberCertification.CERTIFICATION_FAIL:
			// The in-review, failed and success statuses all open the same check screen.
			case MemberCertification.CERTIFICATION_SUCCESS:
				intent.setClass(getActivity(), CertificationCheck.class);
				getActivity().startActivity(intent);
				break;
			// 已审核
			case MemberCertification.CERTIFICATIONED:
				intent.setClass(getActivity(), CertificationPass.class);
				getActivity().startActivity(intent);
				break;
			//第一次点击,需要判断认证状态
			case MemberCertification.NONE:
				// The server query runs on a worker thread; a status of not certified, in review
				// or certified is cached and opens its screen, while any other value caches
				// nothing and opens nothing, so the next tap asks again.
				new Thread() {
					@Override
					public void run() {
						try {
							MultipartEntity entity = new MultipartEntity(
								HttpMultipartMode.BROWSER_COMPATIBLE);
							entity.addPart("userid", new StringBody(SharedPrefereceHelper.getString("userid", "")));
							boolean isSuccess = HttpTools.post("/user/identificationStatus.ctl", entity);
							if (isSuccess) {
								// The status is read as an integer from the "message" field of the
								// last JSON response HttpTools recorded.
								int netStatus = HttpTools.getJsonResponse().getInt("message");
								// 新用户未认证
								if (netStatus == MemberCertification.UNCERTIFICATION) {
									SharedPrefereceHelper.putString(MemberCertification.CERTIFICATION_STATUS, MemberCertification.UNCERTIFICATION);
									intent.setClass(getActivity(), MemberCertification.class);
									getActivity().startActivity(intent);
								// 正在审核中
								} else if (netStatus == MemberCertification.CERTIFICATIONING) {
									SharedPrefereceHelper.putString(MemberCertification.CERTIFICATION_STATUS, MemberCertification.CERTIFICATIONING);
									intent.setClass(getActivity(), CertificationCheck.class);
									getActivity().startActivity(intent);
								//已审核通过
								} else if (netStatus == MemberCertification.CERTIFICATIONED) {
									SharedPrefereceHelper.putString(MemberCertification.CERTIFICATION_STATUS, MemberCertification.CERTIFICATIONED);
									intent.setClass(getActivity(), CertificationPass.class);
									getActivity().startActivity(intent);
								}
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The thread was created without a Runnable, so the superclass run does
						// nothing here.
						super.run();
					}
				}.start();
				break;
		}
	}


	/**
	 * Position is relative to the centered page: 0 is centered, -1 is one full page to the left
	 * and 1 is one full page to the right.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		/**
		 * The scale a page reaches at position 1, when it is fully behind the incoming page.
		 */
		private static final float MIN_SCALE = 0.75f;

		/**
		 * Pages at or left of center keep the normal slide, while pages to the right stay in
		 * place, fade and shrink, so the incoming page seems to come out from behind.
		 */
		@SuppressLint("NewApi")
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setVisibility(View.VISIBLE);
				// For example, at position 0.5 the alpha is 0.5, the translation is minus half the
				// page width, cancelling half the slide, and the scale is 0.75 + 0.25 × 0.5 =
				// 0.875.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
			// At exactly 1 the fully faded page is removed from layout; it becomes visible again
			// as soon as its position enters the range 0 to 1, below 1.
			if (position == 1) {
				view.setVisibility(View.GONE);
			}
		}
	}
}
