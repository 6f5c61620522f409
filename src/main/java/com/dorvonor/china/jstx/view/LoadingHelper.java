package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.view.View;

/**
 * Switches a screen between its loading prompt and its empty prompt. A tap on the empty prompt
 * asks the listener to load again.
 */
public class LoadingHelper {
	private View mLoadingView;
	private View mEmptyView;
	private LoadingListener mListener;

	public LoadingHelper(Context context, View loadingView, View emptyView) {
		mLoadingView = loadingView;
		mEmptyView = emptyView;
		mEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.OnRetryClick();
				}
			}
		});
	}

	public void SetListener(LoadingListener listener) {
		mListener = listener;
	}

	public void ShowLoading() {
		mEmptyView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/** @param visibility View.GONE or View.INVISIBLE */
	public void HideLoading(int visibility) {
		mLoadingView.setVisibility(visibility);
	}

	public void ShowEmptyData() {
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}
}
