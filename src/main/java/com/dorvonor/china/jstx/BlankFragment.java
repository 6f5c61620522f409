/*
 * Hosts three pages in a ViewPager through the child fragment manager: MattersFragment,
 * Mypayavisit and PartnerCircle1. It keeps other parts of the app in step with the page through
 * broadcasts. Every page selection sends "setBlan" with the int extra "BlankFragment" holding the
 * index. A "blank_change" broadcast whose string extra "pager_No" is "0", "1" or "2" moves the
 * pager to that page.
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

import com.dorvonor.china.jstx.activity.PartnerCircle1;
import com.dorvonor.china.jstx.fragment.Mypayavisit;

import java.util.ArrayList;

public class BlankFragment extends Fragment {

    private View layout;
    private ViewPager mPager;
    private int Mainsou;
    /**
     * New fragment instances are put in this list each time onCreateView runs, and the adapter
     * serves them by index.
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
        Fragment Fragment1=new MattersFragment();
        Fragment Fragment2=new Mypayavisit();
        Fragment Fragment3=new PartnerCircle1();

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
                // Only positions 0 to 2 map to a fragment. getCount is 3, so the pager never asks
                // for any other position.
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

        // A limit of 2 keeps both neighbours of any page alive, so all three pages stay loaded.
        mPager.setOffscreenPageLimit(2);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Mainsou keeps the last selected index and is sent out with every selection.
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
                intent.setAction("setBlan");
                intent.putExtra("BlankFragment",Mainsou);
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        IntentFilter filter=new IntentFilter();
        filter.addAction("blank_change");
        // Registered on the host activity, and unregistered in onDestroy.
        getActivity().registerReceiver(receiver, filter);
        return layout;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The page number comes as a string; any value other than "0", "1" or "2", or a
            // missing extra, leaves the page unchanged.
            if(intent.getAction().equals("blank_change")){
                if("0".equals(intent.getStringExtra("pager_No"))){
                    mPager.setCurrentItem(0);
                }else if("1".equals(intent.getStringExtra("pager_No"))){
                    mPager.setCurrentItem(1);
                }else if("2".equals(intent.getStringExtra("pager_No"))){
                    mPager.setCurrentItem(2);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
