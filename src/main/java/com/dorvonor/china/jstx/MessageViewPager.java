/*
 * Shows a four-page tab bar: a ViewPager of four child fragments, a sliding underline and a dot
 * indicator on three of the tabs. Tapping a tab (onClick) or swiping (onPageSelected) updates tab
 * selection, moves the underline between quarter-width offsets remembered in currIndex, and hides
 * the new tab's dot. A broadcast receiver registered in onStart shows a dot on a tab that is not
 * selected when a matching message action arrives. The "ChatListDisplay" preference is set true in
 * onStart and when shown, and false when hidden, paused, stopped or destroyed. operate(content)
 * swaps the pager for a search list that filters the database friend list by nickname, and tapping
 * a result opens a share or chat screen.
 */
package com.dorvonor.china.jstx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.PartnerCircle1;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.activity.SingleCircleAllShareActivity;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.fragment.BaseFragment;
import com.dorvonor.china.jstx.fragment.CircleShareFragment;
import com.dorvonor.china.jstx.fragment.FriendsListFragment;
import com.dorvonor.china.jstx.fragment.SessionListFragment;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MessageViewPager extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mTvSingleChat;
    private RelativeLayout mGroup;
    private RelativeLayout mTvCircleOfFriends;
    private RelativeLayout mColleague;
    private ListView mContacts;
    private ImageView mUnderLine;
    private ImageView mSingleDrop;
    private ImageView mGroupDrop;
    private ImageView mBoardDrop;
    private ImageView mSecDrop;
    /**
     * Left edge of tab 0's underline offset. It is the start or end point when the underline
     * slides to or from the first tab.
     */
    private int zero = 0;
    /**
     * Tab the underline currently sits on, from 0 to 3. Each tab change reads it as the starting
     * offset of the slide, then overwrites it with the new tab.
     */
    private int currIndex = 0;
    /**
     * A quarter of the display width in pixels, set in initView; two and three are its multiples.
     * For example, a 1080 px display gives 270, 540 and 810, the left offsets of tabs 1 to 3.
     */
    private int one;
    private int two;
    private int three;
    private int four;
    private ViewPager mPager;
    /**
     * Full friend list from the database that searches filter. It is emptied after a result is
     * tapped and reloaded by operate when found empty.
     */
    private List<FriendModel> list;
    /**
     * Page order for the pager: the position in this list is the page index the adapter returns.
     */
    private ArrayList<Fragment> viewlist = new ArrayList<Fragment>();
    private Animation animation = null;
    private MyAdapter adapter;
    /**
     * Current search results shown by MyAdapter. It is created in searchinfo and must exist before
     * operate or searchForFriend run.
     */
    private ArrayList<FriendModel> data;
    private Fragment sessionListFragment;
    private Fragment circleMangerFragments;
    private Fragment friendsListFragment;
    private Fragment partnerCircle1;
    private ImageDownLoad downLoad;
    private InputMethodManager imm;
    private NewMesReceiver receiver;
    /**
     * Inflated layout, kept across onCreateView calls so the same view tree is returned again.
     */
    private View mBaseView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(mBaseView==null)
            mBaseView = inflater.inflate(R.layout.messageviewpager, container, false);
        // initView looks up children of mBaseView, so it must run after the inflate above.
        initView();
        return mBaseView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the preference in step with visibility when this fragment is hidden or shown
        // without being stopped.
        if (hidden) {
            SharedPrefereceHelper.putString("ChatListDisplay", false);
        } else {
            SharedPrefereceHelper.putString("ChatListDisplay", true);
        }
    }

    @Override
    public void operate(String content){
        // Reloads the friend list when it is empty, which happens after a result tap clears it in
        // searchinfo's click listener.
        if(list.size()==0){
            list=DataBase.getInstance(getActivity())
                    .selectFriendListIfNoWifi();
        }
        // A non-empty query hides the pager and shows the filtered list. An empty or blank query
        // restores the pager and empties the results.
        if (!Tool.isEmpty(content)) {
            mContacts.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.GONE);
            searchForFriend(content);
        }else{
            mContacts.setVisibility(View.GONE);
            mPager.setVisibility(View.VISIBLE);
            data.clear();
            // adapter stays null until the first search, so the refresh is skipped before then.
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check stops a repeated onStart from registering a second receiver. The single
        // instance stays registered until onDestroy. These action strings must match the ones
        // tested in NewMesReceiver.onReceive.
        if (receiver == null) {
            receiver = new NewMesReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("new_mes_dan");
            intentFilter.addAction("new_mes_qun");
            intentFilter.addAction("new_cricle_msg");
            intentFilter.addAction("new_comment_msg");
            intentFilter.addAction("Notification_update");
            intentFilter.addAction("new_mes_qun_share");
            getActivity().registerReceiver(receiver, intentFilter);
        }
        SharedPrefereceHelper.putString("ChatListDisplay", true);
    }

    /**
     * Replaces the friend list that later searches filter with a fresh database read.
     */
    public void getDataAgain(){
        list=DataBase.getInstance(getActivity()).selectFriendListIfNoWifi();
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPrefereceHelper.putString("ChatListDisplay", false);
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPrefereceHelper.putString("ChatListDisplay", false);
    }


    public void setReceiver(NewMesReceiver receiver) {
        this.receiver = receiver;
    }

    public NewMesReceiver getReceiver() {
        return this.receiver;
    }

    @Override
    public void onDestroy() {
        // Unregisters only while attached to an activity. The field is cleared afterwards, so a
        // second call does nothing.
        if (receiver != null) {
            if(getActivity()!=null){
                getActivity().unregisterReceiver(receiver);
                receiver = null;
            }
        }
        SharedPrefereceHelper.putString("ChatListDisplay", false);
        super.onDestroy();
    }

    /**
     * Binds views, sizes the underline, builds the four pages and their adapter, wires tab taps
     * and swipes, then prepares the search list. getActivity() must be non-null here.
     */
    public void initView() {
        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        mTvSingleChat = (RelativeLayout) mBaseView.findViewById(R.id.rel_singleChat);
        mGroup = (RelativeLayout) mBaseView.findViewById(R.id.rel_groupChat);
        mTvCircleOfFriends = (RelativeLayout) mBaseView.findViewById(R.id.rel_shareMsg);
        mUnderLine = (ImageView) mBaseView.findViewById(R.id.order_img_underline);
        mSingleDrop = (ImageView) mBaseView.findViewById(R.id.img_singledrop);
        mGroupDrop = (ImageView) mBaseView.findViewById(R.id.img_groupdrop);
        mBoardDrop = (ImageView) mBaseView.findViewById(R.id.img_broaddrop);
        mSecDrop = (ImageView) mBaseView.findViewById(R.id.img_secdrop);
        mContacts = (ListView) mBaseView.findViewById(R.id.lv_contacts);

        mColleague = (RelativeLayout) mBaseView.findViewById(R.id.rel_contactsList);

        downLoad = ImageDownLoad.getInstance(getActivity());

        mTvSingleChat.setOnClickListener(this);
        mGroup.setOnClickListener(this);
        mTvCircleOfFriends.setOnClickListener(this);
        mColleague.setOnClickListener(this);
        mPager = (ViewPager) mBaseView.findViewById(R.id.pager);
        sessionListFragment = new SessionListFragment();
        circleMangerFragments = new CircleShareFragment();
        friendsListFragment = new FriendsListFragment();
        partnerCircle1 = new PartnerCircle1();
        Display currDisplay = getActivity().getWindowManager()
                .getDefaultDisplay();
        // Display width in pixels, split into four equal tab slots below.
        int displayWidth = currDisplay.getWidth();
        one = displayWidth / 4;
        two = one * 2;
        three = one * 3;

        // Underline is one tab wide and 4 px high; animations only shift it horizontally.
        ViewGroup.LayoutParams lp = mUnderLine.getLayoutParams();
        lp.width = one;
        lp.height = 4;
        mUnderLine.setLayoutParams(lp);

        // Clearing first keeps the list at four pages if initView runs again. The order sets page
        // indexes: 0 sessions, 1 circle shares, 2 friends, 3 PartnerCircle1.
        viewlist.clear();
        viewlist.add(sessionListFragment);
        viewlist.add(circleMangerFragments);
        viewlist.add(friendsListFragment);
        viewlist.add(partnerCircle1);
        mTvSingleChat.setSelected(true);
        mGroup.setSelected(false);
        mColleague.setSelected(false);
        mTvCircleOfFriends.setSelected(false);
        // The child fragment manager nests the pages inside this fragment rather than the host
        // activity.
        FragmentManager fm = getChildFragmentManager();
        final FragmentPagerAdapter mdAdapter = new FragmentPagerAdapter(fm) {

            @Override
            public int getCount() {
                return viewlist.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 3 map straight to viewlist. getCount returns its size, so the
                // pager does not ask for positions beyond it.
                Fragment fragment = null;
                if (position == 0) {
                    fragment = viewlist.get(0);
                } else if (position == 1) {
                    fragment = viewlist.get(1);
                } else if (position == 2) {
                    fragment = viewlist.get(2);
                } else if (position == 3) {
                    fragment = viewlist.get(3);
                }
                return fragment;
            }
        };
        mPager.setAdapter(mdAdapter);
        // A limit of 4 keeps every other page alive off-screen, so swiping never destroys and
        // recreates a page.
        mPager.setOffscreenPageLimit(4);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each case clears that tab's dot (tab 2 has none), marks it selected, and slides
                // the underline from currIndex's offset to this tab's. For example, moving from
                // tab 3 to tab 1 on a 1080 px screen animates from 810 to 270 px.
                switch (position) {
                    case 0:
                        mSingleDrop.setVisibility(View.GONE);
                        mTvSingleChat.setSelected(true);
                        mGroup.setSelected(false);
                        mColleague.setSelected(false);
                        mTvCircleOfFriends.setSelected(false);
                        if (currIndex == 1) {
                            animation = new TranslateAnimation(one, 0, 0, 0);
                        } else if (currIndex == 2) {
                            animation = new TranslateAnimation(two, 0, 0, 0);
                        } else if (currIndex == 3) {
                            animation = new TranslateAnimation(three, 0, 0, 0);
                        } else {
                            // Reached when currIndex already equals 0; the animation has no
                            // distance.
                            animation = new TranslateAnimation(zero, zero, 0, 0);
                        }
                        currIndex = 0;
                        break;
                    case 1:
                        // a pending dot on this tab means new shares, so reload them
                        if (mGroupDrop.getVisibility() == View.VISIBLE) {
                            // mdAdapter.getItem(1) returns viewlist's second entry directly, so
                            // this refreshes the existing page instance.
                            Fragment item = mdAdapter.getItem(1);
                            if (item instanceof CircleShareFragment) {
                                ((CircleShareFragment) item).RefreshData();
                            }
                        }
                        // The dot is hidden only after the visibility check above; reversing these
                        // steps would skip the refresh.
                        mGroupDrop.setVisibility(View.GONE);
                        mTvSingleChat.setSelected(false);
                        mGroup.setSelected(true);
                        mColleague.setSelected(false);
                        mTvCircleOfFriends.setSelected(false);
                        if (currIndex == 0) {
                            animation = new TranslateAnimation(zero, one, 0, 0);
                        } else if (currIndex == 2) {
                            animation = new TranslateAnimation(two, one, 0, 0);
                        } else if (currIndex == 3) {
                            animation = new TranslateAnimation(three, one, 0, 0);
                        } else {
                            animation = new TranslateAnimation(one, one, 0, 0);
                        }
                        currIndex = 1;
                        break;
                    case 2:
                        mTvSingleChat.setSelected(false);
                        mGroup.setSelected(false);
                        mColleague.setSelected(true);
                        mTvCircleOfFriends.setSelected(false);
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
                        break;
                    case 3:
                        mBoardDrop.setVisibility(View.GONE);
                        mTvSingleChat.setSelected(false);
                        mGroup.setSelected(false);
                        mColleague.setSelected(false);
                        mTvCircleOfFriends.setSelected(true);
                        if (currIndex == 0) {
                            animation = new TranslateAnimation(zero, three, 0, 0);
                        } else if (currIndex == 1) {
                            animation = new TranslateAnimation(one, three, 0, 0);
                        } else if (currIndex == 2) {
                            animation = new TranslateAnimation(two, three, 0, 0);
                        } else {
                            animation = new TranslateAnimation(three, three, 0, 0);
                        }
                        currIndex = 3;
                        break;

                }
                // TranslateAnimation does not move the view's layout. Fill-after keeps the
                // underline drawn at the end offset, and the next slide starts from the offset
                // that currIndex records.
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
        searchinfo();
    }

    @Override
    public void onClick(View view) {
        // Mirrors onPageSelected for taps: sets selection and the slide from currIndex, then jumps
        // to the page without a smooth scroll. Dots are hidden only by the page-change listener
        // set in initView.
        switch (view.getId()) {
            case R.id.rel_singleChat:
                mTvSingleChat.setSelected(true);
                mGroup.setSelected(false);
                mColleague.setSelected(false);
                mTvCircleOfFriends.setSelected(false);
                if (currIndex == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(three, 0, 0, 0);
                } else {
                    animation = new TranslateAnimation(zero, zero, 0, 0);
                }
                currIndex = 0;
                mPager.setCurrentItem(0, false);

                break;
            case R.id.rel_groupChat:
                mTvSingleChat.setSelected(false);
                mGroup.setSelected(true);
                mColleague.setSelected(false);
                mTvCircleOfFriends.setSelected(false);
                if (currIndex == 0) {
                    animation = new TranslateAnimation(zero, one, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(three, one, 0, 0);
                } else {
                    animation = new TranslateAnimation(one, one, 0, 0);
                }
                currIndex = 1;
                mPager.setCurrentItem(1, false);
                break;
            case R.id.rel_contactsList:
                mTvSingleChat.setSelected(false);
                mGroup.setSelected(false);
                mColleague.setSelected(true);
                mTvCircleOfFriends.setSelected(false);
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
                mPager.setCurrentItem(2, false);
                break;

            case R.id.rel_shareMsg:
                mTvSingleChat.setSelected(false);
                mGroup.setSelected(false);
                mColleague.setSelected(false);
                mTvCircleOfFriends.setSelected(true);
                if (currIndex == 0) {
                    animation = new TranslateAnimation(zero, three, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, three, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, three, 0, 0);
                } else {
                    animation = new TranslateAnimation(three, three, 0, 0);
                }
                currIndex = 3;
                mPager.setCurrentItem(3, false);
                break;
        }
        // Every case above assigns animation, and only these four tab views are given this click
        // listener in initView.
        animation.setFillAfter(true);
        animation.setDuration(150);
        mUnderLine.startAnimation(animation);
    }

    /**
     * Creates the result list, loads the friend list and installs the result-tap handler. operate
     * relies on all three.
     */
    private void searchinfo() {
        data = new ArrayList<FriendModel>();
        list = DataBase.getInstance(getActivity()).selectFriendListIfNoWifi();
        mContacts.setOnItemClickListener(new ListView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Returns to the pager. Clearing list makes the next operate call reload friends
                // from the database.
                mContacts.setVisibility(View.GONE);
                mPager.setVisibility(View.VISIBLE);
                list.clear();
                FriendModel node = data.get(position);
                FriendModel friendVo = new FriendModel();
                // Entries with user area "1" open the share screen with their userid as groupId
                // and nickname as groupName. Other entries get a chat model with type "0": the
                // logged-in user's id from preferences as userid and the tapped entry's id as
                // fromUserId.
                if("1".equals(node.getUserArea())){
                    friendVo.setType("1");
                    friendVo.setGroupId(node.getUserid());
                    Intent singleShareIntent = new Intent(getActivity(),
                            SingleCircleAllShareActivity.class);
                    singleShareIntent.putExtra("groupId", node.getUserid());
                    singleShareIntent.putExtra("groupName", node.getUserNickName());
                    startActivity(singleShareIntent);
                }else{
                    friendVo.setType("0");
                    friendVo.setUserNickName(node.getUserNickName());
                    friendVo.setRemarkName(node.getUserNickName());
                    friendVo.setUserIcon(node.getUserIcon());
                    friendVo.setUserid(SharedPrefereceHelper.getString("userid", ""));
                    friendVo.setFromUserId(node.getUserid());
                    // Results are emptied before the chat screen opens, so the list is blank when
                    // the user comes back.
                    data.clear();
                    adapter.notifyDataSetChanged();
                    Intent it = new Intent(getActivity(), PrivQunMsgDetailActivity.class);
                    it.putExtra("FriendModel", friendVo);
                    it.putExtra("whereinto", "Friendinfo");
                    startActivity(it);
                }
            }
        });
    }

    /**
     * Rebuilds data from list. A query containing a CJK ideograph is matched as a case-sensitive
     * substring of the raw nickname. Any other query is matched against the uppercased string from
     * PinYinUtil.getPingYin.
     */
    private void searchForFriend(String words) {
        data.clear();
        if (isHaveChina(words)) {
            for (int i = 0; i < list.size(); i++) {
                FriendModel node = list.get(i);
                if (node.getUserNickName().contains(words)) {
                    data.add(node);
                }
            }
        } else {
            // match the query against the pinyin of each nickname
            String word = null;
            String tempStr = null;
            for (int i = 0; i < list.size(); i++) {
                FriendModel node = list.get(i);
                word = PinYinUtil.getPingYin(node.getUserNickName())
                        .toUpperCase();

                // Uppercasing both sides makes this branch case-insensitive. For example, the
                // query "ab" becomes "AB" and matches a converted nickname "XABY".
                tempStr = words.toUpperCase();

                if (word.contains(tempStr)) {
                    data.add(node);
                }
            }
        }
        // A new adapter is set on each search; it reads data directly, so it shows the rebuilt
        // results.
        adapter = new MyAdapter();
        mContacts.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Returns true on the first character in U+4E00 to U+9FA5, part of the CJK Unified Ideographs
     * block. An empty string returns false. For example, "a" followed by U+4E00 returns true at
     * index 1.
     */
    public boolean isHaveChina(String str) {
        boolean isChinese = false;
        for (int i = 0; i < str.length(); i++) {
            char words = str.charAt(i);
            boolean flag = String.valueOf(words).matches("[\\u4E00-\\u9FA5]");
            if (flag) {
                isChinese = true;
                break;
            }
        }
        return isChinese;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is forwarded, and only when the page on screen is the CircleShareFragment
        // at position 1.
        if (resultCode == Activity.RESULT_OK) {
            int currentItem = mPager.getCurrentItem();
            Fragment item = viewlist.get(currentItem);
            if (item instanceof CircleShareFragment) {
                item.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * Row views cached in each row's tag, so recycled rows skip the findViewById lookups.
     */
    private final class ViewHolder {
        TextView name;
        TextView tv_count;
        CircleImageView iconView;
        ImageView img_phone;
    }

    /**
     * List adapter over the search results in data. getCount reads data's current size, so
     * notifyDataSetChanged is enough after data changes.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MessageViewPager.this.getActivity()).
                        inflate(R.layout.fragment_constact_child, null);

                holder.name = (TextView) convertView
                        .findViewById(R.id.contact_list_item_name);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);

                holder.iconView = (CircleImageView) convertView
                        .findViewById(R.id.icon);

                holder.img_phone = (ImageView) convertView
                        .findViewById(R.id.img_phone);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row content is bound on every call, so a recycled row never keeps the previous
            // entry's text, icon or phone button.
            final FriendModel node = data.get(position);


            holder.iconView.setVisibility(View.VISIBLE);
            holder.tv_count.setVisibility(View.VISIBLE);
            if (!Tool.isEmpty(node.getUserIcon())) {
                downLoad.downLoadImageUserIcon(
                        holder.iconView, node.getUserIcon());
            } else {
                downLoad.downLoadImageUserIcon(
                        holder.iconView, "");
            }
            holder.name.setText(node.getUserNickName());
            holder.tv_count.setText(node.getRemarkName());
            // The call button is hidden for user area "1" entries, the ones the result tap opens
            // as a share screen, and shown for all others.
            if ("1".equals(node.getUserArea())) {
                holder.img_phone.setVisibility(View.GONE);
            } else {
                holder.img_phone.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on each bind so the button dials the entry now in the row.
            // ACTION_CALL dials directly and needs the CALL_PHONE permission.
            holder.img_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri
                            .parse("tel:" + node.getUsername()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Maps each pair of actions to one tab's dot. The dot is shown only while that tab is
     * unselected and hidden if it is selected. Unmatched actions change nothing.
     */
    public class NewMesReceiver extends BroadcastReceiver {
        /**
         * Package-private constructor; onStart creates the instance it registers.
         */
        NewMesReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("new_mes_dan".equals(action)
                    || "Notification_update".equals(action)) {
                if (!mTvSingleChat.isSelected()) {
                    mSingleDrop.setVisibility(View.VISIBLE);
                } else {
                    mSingleDrop.setVisibility(View.GONE);
                }
            } else if ("new_mes_qun".equals(action)
                    || "new_mes_qun_share".equals(action)) {
                if (!mGroup.isSelected()) {
                    mGroupDrop.setVisibility(View.VISIBLE);
                } else {
                    mGroupDrop.setVisibility(View.GONE);
                }
            } else if (action.equals("new_cricle_msg")
                    || action.equals("new_comment_msg")) {
                if (!mTvCircleOfFriends.isSelected()) {
                    mBoardDrop.setVisibility(View.VISIBLE);
                } else {
                    mBoardDrop.setVisibility(View.GONE);
                }
            }
        }
    }

}
