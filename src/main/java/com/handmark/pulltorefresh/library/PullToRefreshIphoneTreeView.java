/*
 * Makes the pull-to-refresh base class hold an IphoneTreeView built from the same XML attributes
 * and given the id android.R.id.list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

/** Pull-to-refresh wrapper around an IphoneTreeView (the friend group list). */
public class PullToRefreshIphoneTreeView extends PullToRefreshAdapterViewBase<IphoneTreeView> {

	public PullToRefreshIphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected IphoneTreeView createRefreshableView(Context context, AttributeSet attrs) {
		IphoneTreeView treeView = new IphoneTreeView(context, attrs);
		treeView.setId(android.R.id.list);
		return treeView;
	}
}
