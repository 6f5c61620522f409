/*
 * Holds three child screens in a ViewPager and keeps page changes in step with the host activity
 * through broadcasts. Each time a page is selected, its index goes out in a "setBlan" broadcast.
 * In the other direction, a receiver listening for "blank_change" switches the pager to the page
 * named in the "pager_No" extra. The receiver is registered in onCreateView and removed in
 * onDestroyView.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonor.china.jstx.MattersFragment;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.PartnerCircle1;

import java.util.ArrayList;

/**
 * 工作模块的切换界面
 * A simple {@link Fragment} subclass.
 */
public class BlankFragment extends Fragment {
    private View layout;
    private ViewPager mPager;
    private ArrayList<Fragment> viewlist = new ArrayList<>();
    /**
     * Index of the selected page, 0 to 2, sent as the "BlankFragment" extra; it keeps its last
     * value between selections.
     */
    private int Mainsou;

    public BlankFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is kept and reused when the view is created again, but the pager
        // adapter and child fragments are set up anew each time.
        if (layout== null) {
            layout = inflater.inflate(R.layout.fragment_blank, container, false);
        }
        mPager = (ViewPager) layout.findViewById(R.id.pager);
        Fragment Fragment1 = new MattersFragment();
        Fragment Fragment2 = new Mypayavisit();
        Fragment Fragment3 = new PartnerCircle1();
        // Cleared before adding, so a repeated onCreateView does not leave six fragments in the
        // list.
        viewlist.clear();
        viewlist.add(Fragment1);
        viewlist.add(Fragment2);
        viewlist.add(Fragment3);
        // Uses the child fragment manager, so the pages belong to this fragment, not to the
        // activity.
        FragmentPagerAdapter mdAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return viewlist.size();
            }
            @Override
            public Fragment getItem(int position) {
                // Only positions 0 to 2 are requested, because getCount returns 3.
                Fragment fragment=null;
                if (position == 0) {
                    //日程表
                    fragment = viewlist.get(0);
                } else if (position == 1) {
                    //我的评估
                    fragment = viewlist.get(1);
                } else if (position == 2) {
                    //合作圈
                    fragment = viewlist.get(2);
                }
                return fragment;
            }
        };
        // With three pages and an offscreen limit of 2, all three pages are kept alive whichever
        // one is shown.
        mPager.setAdapter(mdAdapter);
        //左右各保留两页不销毁
        mPager.setOffscreenPageLimit(2);
        //监听
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the selected position to Mainsou; a position outside 0 to 2 would resend
                // the previous value.
                switch (position) {
                    case 0:
                        //日程表被选中
                        Mainsou = 0;
                        break;
                    case 1:
                        //我的评估
                        Mainsou = 1;
                        break;
                    case 2:
                        //合作圈
                        Mainsou = 2;
                        break;
                }
                // The index is sent as an int extra here, while the incoming "blank_change"
                // broadcast carries the page as a string.
                Intent  intent = new Intent();
                intent.setAction("setBlan");
                intent.putExtra("BlankFragment",Mainsou);
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //注册广播 接收切换通知
        IntentFilter filter = new IntentFilter();
        filter.addAction("blank_change");
        // The receiver is registered on the activity and must be unregistered in onDestroyView.
        // Because it is a field, the same instance is used for both calls.
        getActivity().registerReceiver(receiver,filter);
        return layout;
    }

    /**
     * Switches the page only for "0", "1" or "2" in "pager_No"; any other value or a missing extra
     * leaves the pager as it is.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("blank_change")){
                if ("0".equals(intent.getStringExtra("pager_No"))){
                    mPager.setCurrentItem(0);
                }else if ("1".equals(intent.getStringExtra("pager_No"))){
                    mPager.setCurrentItem(1);
                }else if ("2".equals(intent.getStringExtra("pager_No"))){
                    mPager.setCurrentItem(2);
                }
            }
        }

    };

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView, while getActivity() still returns the activity
        // the receiver was registered on.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }


}
