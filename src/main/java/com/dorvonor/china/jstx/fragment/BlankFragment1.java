/*
 * Shows three child pages (friends list, circle manager, business) in a ViewPager and keeps the
 * page in step with the host activity through broadcasts. Each page selection broadcasts the new
 * index under action "setBlan1". A receiver for "blank_change11" moves the pager to the page named
 * by the "pager_No1" string extra. The receiver is registered in onCreateView and unregistered in
 * onDestroyView, so those two calls must stay paired one to one.
 */
package com.dorvonor.china.jstx.fragment;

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

import com.dorvonor.china.jstx.R;

import java.util.ArrayList;

public class BlankFragment1 extends Fragment {
    /**
     * Inflated only on the first onCreateView and reused after that, but the pager, adapter and
     * receiver are set up again on every call.
     */
    private View layout;
    private ViewPager mPager;
    /**
     * Page fragments in display order; getItem and getCount both read this list.
     */
    private ArrayList<Fragment> viewlist = new ArrayList<>();
    /**
     * Last selected page index sent in the broadcast; it stays 0 until a page is selected.
     */
    private int Mainsou;

    public BlankFragment1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_blank, container,
                    false);
        }

        mPager = (ViewPager) layout.findViewById(R.id.pager);
        Fragment Fragment1 = new FriendsListFragment();
        Fragment Fragment2 = new CircleMangerFragments();
        Fragment Fragment3 = new BusinessFragment();

        // The list is a field that survives view recreation, so without this clear a second
        // onCreateView would append three more fragments and getCount would report six.
        viewlist.clear();
        viewlist.add(Fragment1);
        viewlist.add(Fragment2);
        viewlist.add(Fragment3);

        // Using the child manager keeps the page fragments inside this fragment's lifecycle rather
        // than the activity's.
        FragmentManager fm = getChildFragmentManager();
        FragmentPagerAdapter mdAdapter = new FragmentPagerAdapter(fm) {

            @Override
            public int getCount() {
                return viewlist.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 2 map to the list entries; any other position returns null, which
                // cannot be requested while getCount reports three.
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
        // A limit of 2 keeps all three pages alive, because from any page the other two are at
        // most two positions away.
        mPager.setOffscreenPageLimit(2);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Only indexes 0 to 2 update Mainsou; any other value leaves the previous index,
                // and that is still broadcast.
                switch (arg0) {
                    case 0:
                        Mainsou = 0;
                        break;
                    case 1:
                        Mainsou = 1;
                        break;
                    case 2:
                        Mainsou = 2;
                        break;

                }
                Intent intent = new Intent();
                intent.setAction("setBlan1");
                intent.putExtra("BlankFragment1", Mainsou);
                // This also runs when the receiver below changes the page with setCurrentItem, so
                // an incoming "blank_change11" that moves the pager produces an outgoing
                // "setBlan1".
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("blank_change11");
        // Registered on each view creation and removed in onDestroyView, so only one registration
        // exists at a time.
        getActivity().registerReceiver(receiver, filter);
        return layout;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("blank_change11")) {
                // Only the strings "0", "1" and "2" move the pager; a missing or different extra
                // leaves it unchanged. For example, "1" calls setCurrentItem(1), and if page 1 was
                // not already showing, "setBlan1" is broadcast with 1.
                if ("0".equals(intent.getStringExtra("pager_No1"))) {
                    mPager.setCurrentItem(0);
                } else if ("1".equals(intent.getStringExtra("pager_No1"))) {
                    mPager.setCurrentItem(1);
                } else if ("2".equals(intent.getStringExtra("pager_No1"))) {
                    mPager.setCurrentItem(2);
                }
            }
        }
    };


}
