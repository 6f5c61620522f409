/*
 * Stand-in for the Android-PullToRefresh library (the maker's modified copy is not to be had; the
 * published 2.1.1 lacks members the code calls): the texts that one end of a pull-to-refresh view
 * shows while it is pulled, pulled far enough to refresh on release, and refreshing.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);
}
