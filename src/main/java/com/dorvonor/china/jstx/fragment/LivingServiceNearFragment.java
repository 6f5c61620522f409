/*
 * Empty fragment whose LoadingListener retry callback, OnRetryClick, does nothing.
 */
package com.dorvonor.china.jstx.fragment;

import android.support.v4.app.Fragment;

import com.dorvonor.china.jstx.view.LoadingListener;

public class LivingServiceNearFragment extends Fragment implements LoadingListener {

    @Override
    public void OnRetryClick() {

    }

}
