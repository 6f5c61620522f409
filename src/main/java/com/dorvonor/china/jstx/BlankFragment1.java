/*
 * Shows three pages in a ViewPager through the child fragment manager: FriendsListFragment,
 * CircleMangerFragments and BusinessFragment. It works like BlankFragment, but with its own
 * broadcast names. Every page selection sends "setBlan1" with the int extra "BlankFragment1"
 * holding the index. A "blank_change11" broadcast whose string extra "pager_No1" is "0", "1" or
 * "2" moves the pager. The receiver is registered on the host activity in onCreateView and
 * unregistered in onDestroyView, so each view creation pairs one registration with one removal.
 */
package com.dorvonor.china.jstx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonor.china.jstx.fragment.BusinessFragment;
import com.dorvonor.china.jstx.fragment.CircleMangerFragments;
import com.dorvonor.china.jstx.fragment.FriendsListFragment;

import java.util.ArrayList;

/**
 * 包含通讯录中好友，圈子，业务伙伴的fragment
 */
public class BlankFragment1 extends Fragment {
    private View layout;
    private ViewPager mPager;
    private int Mainsou;
    /**
     * New fragment instances are put in this list each time onCreateView runs, and the adapter
     * serves them by position.
     */
    private ArrayList<Fragment> viewlist = new ArrayList<Fragment>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The layout is inflated only once and then reused when the view is created again.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_blank, container, false);
        }

        mPager = (ViewPager) layout.findViewById(R.id.pager);
        Fragment Fragment1=new FriendsListFragment();
        Fragment Fragment2=new CircleMangerFragments();
        Fragment Fragment3=new BusinessFragment();

        // Clearing the list first keeps it at exactly three entries after repeated view creation.
        viewlist.clear();
        viewlist.add(Fragment1);
        viewlist.add(Fragment2);
        viewlist.add(Fragment3);

        FragmentManager fm = getChildFragmentManager();
        FragmentPagerAdapter mdAdapter = new FragmentPagerAdapter(fm) {
            @Override
            public int getCount() {
                return viewlist.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Only positions 0 to 2 map to a fragment. getCount is 3, so no other position is
                // requested.
                Fragment fragment = null;
                if (position == 0) {
                    fragment = viewlist.get(0);
                } else if (position == 1) {
                    fragment = viewlist.get(1);
                } else if (position == 2) {
                    fragment = viewlist.get(2);
                }
                return fragment;
            }
        };

        mPager.setAdapter(mdAdapter);

        // A limit of 2 keeps all three pages loaded while any one of them is shown.
        mPager.setOffscreenPageLimit(2);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Mainsou keeps the last selected index, which is broadcast so listeners can
                // follow the current page.
                switch (position) {
                    case 0:
                        Mainsou=0;
                        break;
                    case 1:
                        Mainsou=1;
                        break;
                    case 2:
                        Mainsou=2;
                        break;
                }
                Intent intent=new Intent();
                intent.setAction("setBlan1");
                intent.putExtra("BlankFragment1",Mainsou);
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        IntentFilter filter=new IntentFilter();
        filter.addAction("blank_change11");
        getActivity().registerReceiver(receiver, filter);
        return layout;
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed together with the view, which matches the registration made in
        // onCreateView.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Page numbers arrive as strings. Anything other than "0", "1" or "2", or a missing
            // extra, is ignored.
            if(intent.getAction().equals("blank_change11")){
                if("0".equals(intent.getStringExtra("pager_No1"))){
                    mPager.setCurrentItem(0);
                }else if("1".equals(intent.getStringExtra("pager_No1"))){
                    mPager.setCurrentItem(1);
                }else if("2".equals(intent.getStringExtra("pager_No1"))){
                    mPager.setCurrentItem(2);
                }
            }
        }
    };
}
