/*
 * Builds a contacts screen with three swipeable pages under a row of tab icons, plus a search box
 * that swaps the pager for a result list while it holds text. Tab clicks and page swipes each
 * update the selected icons, slide a one-third-width underline from the old tab offset to the new
 * one, and record the new page in currIndex, which both handlers read and write. Typed text
 * filters a friend list loaded from the local database: nicknames are matched directly when the
 * text contains Chinese characters, otherwise by uppercase pinyin. Tapping a result opens a chat
 * screen for that entry.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.fragment.FriendsListFragment;
import com.dorvonor.china.jstx.fragment.SuperFragment;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LinkmanViewPager extends SuperFragment implements OnClickListener {
	
	/**
	 * The pager is assigned after searchinfo() runs in initView, which works because the search
	 * callbacks that use it only fire later, on user input.
	 */
	private ViewPager mPager;// 页卡内容
	private ImageView mTvColleague, mClient, mSupplier;
	private ImageView mSearch, mClearText;
	private EditText mEtSearch;
	private Fragment clienteleFragment, FriendsListFragment, supplierFragment;
	private ListView mContacts;
	private MyAdapter adapter;
	/**
	 * Current search results shown by the result list; cleared whenever the search is reset.
	 */
	private ArrayList<FriendModel> data;
	/**
	 * Full friend list from the database that searches filter; it is cleared when a result is
	 * tapped and reloaded on the next keystroke.
	 */
	private List<FriendModel> list;
	private int zero = 0;// 动画图片偏移量
	/**
	 * Page index (0 to 2) the underline currently sits under, shared by the tab click handler and
	 * the page-change listener.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Underline x offsets in pixels: one is a third of the screen width and two is twice that, so
	 * page n sits at n times one.
	 */
	private int one; //单个水平动画位移 
	private int two;
	private int three;
	/**
	 * Page fragments in tab order; the pager adapter reads its count and items from this list.
	 */
	private ArrayList<Fragment> viewlist = new ArrayList<Fragment>(); // 存放Fragment
	private Animation animation = null;
	private ImageView mUnderLine;
	private String isSalesman;
	private String userid;
	private ImageDownLoad downLoad;
	private InputMethodManager imm;
	@Override
	public int getLayoutId() {
		
		return R.layout.linkmanviewpager;
	}

	@Override
	public void initView() {
		//inputMethodManager指的是输入法
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mTvColleague = (ImageView) mBaseView.findViewById(R.id.colleague);
		mClient = (ImageView) mBaseView.findViewById(R.id.client);
		mSupplier = (ImageView) mBaseView.findViewById(R.id.supplier);
		mUnderLine = (ImageView) mBaseView.findViewById(R.id.order_img_underline);//线条
		isSalesman = SharedPrefereceHelper.getString("isSalesman",
				"");
		userid = SharedPrefereceHelper.getString("userid", "");
		SharedPrefereceHelper.getString(userid + "ColleagueTitleName", "");
		SharedPrefereceHelper.getString(userid + "SupplierTitleName", "");
		SharedPrefereceHelper.getString(userid + "ClientTitleName", "");
		mContacts= (ListView) mBaseView.findViewById(R.id.lv_contacts);

		mEtSearch = (EditText) mBaseView.findViewById(R.id.et_search);//搜索框
		mClearText = (ImageView) mBaseView.findViewById(R.id.ivClearText);
		mSearch = (ImageView) mBaseView.findViewById(R.id.search);
		downLoad = ImageDownLoad.getInstance(getActivity());
		
		mClearText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEtSearch.setText("");
				mContacts.setVisibility(View.GONE);
				mSearch.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);
				
				data.clear();
				adapter.notifyDataSetChanged();
				mEtSearch.clearFocus();
				hideInput();
			}
		});
		searchinfo();
		mTvColleague.setOnClickListener(this);
		mClient.setOnClickListener(this);
		mSupplier.setOnClickListener(this);
		mPager = (ViewPager) mBaseView.findViewById(R.id.pager);
		// 为界面设置ViewPager
		FriendsListFragment = new FriendsListFragment();
		clienteleFragment = new ClienteleFragment();
		supplierFragment = new SupplierFragment();

		viewlist.clear();
		viewlist.add(FriendsListFragment);
		viewlist.add(clienteleFragment);
		viewlist.add(supplierFragment);
		
		Display currDisplay = getActivity().getWindowManager().getDefaultDisplay();// 获取屏幕当前分辨率
		int displayWidth = currDisplay.getWidth();
		currDisplay.getHeight();
		// Example: a 1080 px wide display gives one = 360 and two = 720, so the underline rests at
		// x 0, 360 or 720.
		one = displayWidth / viewlist.size();
		two = one * 2;
		ViewGroup.LayoutParams lp = mUnderLine.getLayoutParams();//获取ImageView图片组件的参数
		// The underline is exactly one tab wide and 2 px tall, so its translation offset alone
		// marks the selected tab.
		lp.width = one; //设置下划线部分水平长度
		lp.height = 2;  //设置下划线部分垂直长度
		mUnderLine.setLayoutParams(lp);  //重新设置下划线部分的长度
		
		mTvColleague.setSelected(true);
		mClient.setSelected(false);
		mSupplier.setSelected(false);
		FragmentManager fm = getChildFragmentManager();
		// Child fragment manager ties the pages' lifecycle to this fragment instead of the host
		// activity.
		FragmentPagerAdapter mdAdapter = new FragmentPagerAdapter(fm) {

			@Override
			public int getCount() {
				return viewlist.size();
			}

			@Override
			public Fragment getItem(int position) {
				// Maps positions 0 to 2 to the prebuilt fragments; any other position yields null,
				// and getCount keeps the pager inside that range.
				Fragment fragment = null;
				if(position == 0){
					fragment = viewlist.get(0);
				}else if(position == 1){
					fragment = viewlist.get(1);
				}else if(position == 2){
					fragment = viewlist.get(2);
				}
				return fragment;
			}
		};
		mPager.setAdapter(mdAdapter);
		// A limit of 3 keeps every page attached, so swiping never destroys or recreates a page
		// fragment.
		mPager.setOffscreenPageLimit(3);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					mTvColleague.setSelected(true);
					mClient.setSelected(false);
					mSupplier.setSelected(false);
					
					// TranslateAnimation takes (fromX, toX, fromY, toY); moving from page 2 to
					// page 0 animates x from 720 to 0 on a 1080 px screen.
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(three, 0, 0, 0);
					}else {
						animation = new TranslateAnimation(zero, zero, 0, 0);
						
					}
					currIndex = 0;
					break;
				case 1:
					mTvColleague.setSelected(false);
					// Page 1 highlights the client icon when isSalesman is "1" or any value other
					// than "2", and the supplier icon when it is "2".
					if(isSalesman.equals("1")){
						mSupplier.setSelected(false);
						mClient.setSelected(true);
					}else if(isSalesman.equals("2")){
						mClient.setSelected(false);
						mSupplier.setSelected(true);
					}else {
						mClient.setSelected(true);
						mSupplier.setSelected(false);
					}
					if (currIndex == 0) {
						animation = new TranslateAnimation(zero, one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, one, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(three, one, 0, 0);
					}else {
						animation = new TranslateAnimation(one, one, 0, 0);
						
					}
					currIndex = 1;
					break;
				case 2:
					mTvColleague.setSelected(false);
					mClient.setSelected(false);
					mSupplier.setSelected(true);
					if (currIndex == 0) {
						animation = new TranslateAnimation(zero, two, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(one, two, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(three, two, 0, 0);
					}else {
						animation = new TranslateAnimation(two, two, 0, 0);
						
					}
					currIndex = 2;
					break;
				}
				// fillAfter keeps the underline drawn at the target offset after the 150 ms slide,
				// since the view's layout position never changes; the next slide therefore starts
				// from the offset recorded by currIndex.
				animation.setFillAfter(true);
				animation.setDuration(150);
				mUnderLine.startAnimation(animation);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		super.initView();
	}

	@Override
	public void loadData() {
		
	}

	@Override
	public void parseResponse(NBRequest request) {
		
	}

	@Override
	public void dissmisshead() {
		
	}

	@Override
	public void notifyData() {
		
	}

	@Override
	public void onClick(View v) {
		// The tab ids are mapped to pages 0 (colleague), 1 (client) and 2 (supplier), with the
		// same icon and underline updates as the swipe listener.
		switch (v.getId()) {
		case R.id.client:
			mTvColleague.setSelected(false);
			mClient.setSelected(true);
			mSupplier.setSelected(false);
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, one, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
			} else {
				animation = new TranslateAnimation(one, one, 0, 0);
			}
			// If setCurrentItem changes the page, the pager's listener runs with currIndex already
			// at the new value and reassigns the shared animation field before the lines after the
			// switch use it.
			currIndex = 1;
			mPager.setCurrentItem(1);
			break;
		case R.id.colleague:
			mTvColleague.setSelected(true);
			mClient.setSelected(false);
			mSupplier.setSelected(false);
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			}  else if (currIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			}  else if (currIndex == 3) {
				animation = new TranslateAnimation(three, 0, 0, 0);
			} else {
				animation = new TranslateAnimation(zero, zero, 0, 0);
			}
			currIndex = 0;
			mPager.setCurrentItem(0);
			break;
		case R.id.supplier:
			mTvColleague.setSelected(false);
			mClient.setSelected(false);
			mSupplier.setSelected(true);
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, two, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(one, two, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(three, two, 0, 0);
			} else {
				animation = new TranslateAnimation(two, two, 0, 0);
			}
			currIndex = 2;
			mPager.setCurrentItem(2);
			break;
		}
		animation.setFillAfter(true);
		animation.setDuration(150);
		mUnderLine.startAnimation(animation);
	}
	private void hideInput() {
		// Hides the soft keyboard only while the input method is active, using the search box's
		// window token.
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(
					mEtSearch.getWindowToken(), 0);
		}
	}
	private void searchinfo(){
		// Loads the friend list once here; the text watcher reloads it whenever it is empty, for
		// example after a result tap has cleared it.
		data = new ArrayList<FriendModel>();
		list = DataBase.getInstance(getActivity()).selectFriendListIfNoWifi();
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(list.size() == 0){
					list = DataBase.getInstance(getActivity())
							.selectFriendListIfNoWifi();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the result list and hides the pager; empty text restores
				// the pager and clears the results, so deleting the last character ends the
				// search.
				String content = mEtSearch.getText().toString();
				if (!Tool.isEmpty(content)) {
					mContacts.setVisibility(View.VISIBLE);
					mPager.setVisibility(View.GONE);
					mClearText.setVisibility(View.VISIBLE);
					mSearch.setVisibility(View.GONE);
					searchForFriend(content);
				} else {
					mContacts.setVisibility(View.GONE);
					mPager.setVisibility(View.VISIBLE);
					mClearText.setVisibility(View.GONE);
					mSearch.setVisibility(View.GONE);
					mEtSearch.clearFocus();
					data.clear();
					adapter.notifyDataSetChanged();

				}
			}

		});

		mContacts.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Resets the search UI before leaving, so returning to this screen shows the
				// pager.
				mContacts.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);
				mClearText.setVisibility(View.GONE);
				mSearch.setVisibility(View.GONE);

				list.clear();

				// Builds a fresh model for the chat screen: when userArea is "1" it is sent with
				// type "1" and the entry's userid as group id, otherwise with type "0"; userid is
				// the logged-in user and fromUserId the tapped entry.
				FriendModel node = data.get(position);
				FriendModel friendVo = new FriendModel();
                if("1".equals(node.getUserArea())){
                	friendVo.setType("1");
                	friendVo.setGroupId(node.getUserid());
                }else {
                	friendVo.setType("0");
                }
				friendVo.setUserNickName(node.getUserNickName());
				friendVo.setRemarkName(node.getUserNickName());
				friendVo.setUserIcon(node.getUserIcon());
				friendVo.setUserid(SharedPrefereceHelper.getString("userid",
						""));
				friendVo.setFromUserId(node.getUserid());
				mEtSearch.setText("");
				data.clear();
				adapter.notifyDataSetChanged();
				mEtSearch.clearFocus();
				
				Intent intent = new Intent(getActivity(),
						PrivQunMsgDetailActivity.class);
				intent.putExtra("FriendModel", friendVo);
				intent.putExtra("whereinto", "Friendinfo");
				startActivity(intent);
			}
		});

	}
	private void searchForFriend(String text) {
		// Rebuilds data from scratch on every keystroke, so results always match the full current
		// text.
		data.clear();
		if (isHaveChina(text)) {// 包含中文
			for (int i = 0; i < list.size(); i++) {
				FriendModel fv = list.get(i);
				if (fv.getUserNickName().contains(text)) {

					data.add(fv);
				}
			}
		} else {// 不包含中文
			// Non-Chinese input is compared case-insensitively against the nickname's pinyin:
			// typing "zh" becomes "ZH" and matches any nickname whose uppercase pinyin contains
			// "ZH".
			for (int i = 0; i < list.size(); i++) {
				FriendModel fv = list.get(i);
				String pinYin = PinYinUtil.getPingYin(fv.getUserNickName())
						.toUpperCase();
				String tempStr = text.toUpperCase();
				if (pinYin.contains(tempStr)) {
					data.add(fv);
				}
			}
		}
		// A new adapter is set for each search; this also assigns the field that the clear and
		// reset paths later notify.
		adapter = new MyAdapter();
		mContacts.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
    /**
     * Returns true at the first character in U+4E00 to U+9FA5, treated here as Chinese; "a张"
     * returns true at index 1, and an empty string returns false.
     */
    public boolean isHaveChina(String chars){
    	boolean isValid = false;
		String fullChar = "";
		for(int i=0;i<chars.length();i++){
			fullChar = String.valueOf(chars.charAt(i));
			boolean isChinese = fullChar.matches("[\\u4E00-\\u9FA5]");
			if(isChinese){
				isValid = true;
				break;
			}
		}
		return isValid;
	
    }
    /**
     * Renders the search results straight from data; getItem returns null, so the item click
     * handler reads data.get(position) itself.
     */
    class MyAdapter extends BaseAdapter {
		private int pos = 0;
		@Override
		public int getCount() {
			pos = data.size();
			return pos;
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
			return 17;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// View holder pattern: child views are looked up once per inflated row and reused
			// through the tag on recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_constact_child, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.contact_list_item_name);
				holder.tv_count = (TextView) convertView
						.findViewById(R.id.tv_count);
				holder.iconView = (CircleImageView) convertView
						.findViewById(R.id.icon);
				holder.img_phone = (ImageView)convertView.findViewById(R.id.img_phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final FriendModel node = data.get(position);
			holder.iconView.setVisibility(View.VISIBLE);
			holder.tv_count.setVisibility(View.VISIBLE);
			// Both branches call the downloader, passing an empty string when the entry has no
			// icon.
			if (!Tool.isEmpty(node.getUserIcon())) {
				downLoad.downLoadImageUserIcon(
						holder.iconView, node.getUserIcon());
			}else{
				downLoad.downLoadImageUserIcon(
						holder.iconView, "");
			}
			holder.name.setText(node.getUserNickName());
			holder.tv_count.setText(node.getRemarkName());
			// Entries with userArea "1" get no phone button, matching the group handling on item
			// click.
			if("1".equals(node.getUserArea())){
				holder.img_phone.setVisibility(View.GONE);
			}else{
				holder.img_phone.setVisibility(View.VISIBLE);
			}
			// A new listener is attached on each bind so it captures this row's node and not one
			// from a recycled row; ACTION_CALL dials the entry's username directly and needs the
			// CALL_PHONE permission.
			holder.img_phone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+node.getUsername()));  
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					startActivity(intent);   
				}
			});
			return convertView;
		}

	}

	private final class ViewHolder {
		CircleImageView iconView;
		TextView name;
		TextView tv_count;
		ImageView img_phone;
	}
}
