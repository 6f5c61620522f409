/*
 * Fragment with no view or behavior of its own; its LoadingListener retry callback does nothing.
 */
package com.dorvonor.china.jstx.fragment;

import android.support.v4.app.Fragment;

import com.dorvonor.china.jstx.view.LoadingListener;

/**
 * 附近
 */
public class NearFragment extends Fragment implements LoadingListener {

	@Override
	public void OnRetryClick() {
	}

}
