/*
 * Builds a menu view from the more_living layout with three rows: stollAround, classfiy and care.
 * Tapping a row starts its own activity. The intents carry no extras, so each activity starts with
 * nothing from this screen, and the fragment keeps no other state.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.LivingClassActivity;
import com.dorvonor.china.jstx.activity.LivingServerCareActive;
import com.dorvonor.china.jstx.activity.StrollArroundLivingSerciveActivity;

public class LivingServiceMoreActiveFragment extends Fragment {
    private LinearLayout classfiy, stollAround, care;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, the container passed in is ignored: the XML root's layout params are
        // not applied against it and the view is not attached here. The fragment framework
        // attaches the returned view.
        View v = View.inflate(getActivity(), R.layout.more_living, null);
        classfiy = (LinearLayout) v.findViewById(R.id.classfiy);
        stollAround = (LinearLayout) v.findViewById(R.id.stollAround);
        care = (LinearLayout) v.findViewById(R.id.care);

        stollAround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StrollArroundLivingSerciveActivity.class);
                startActivity(intent);
            }
        });
        classfiy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LivingClassActivity.class);
                startActivity(intent);
            }
        });
        care.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LivingServerCareActive.class);
                startActivity(intent);
            }
        });
        return v;
    }
}
