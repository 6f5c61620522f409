/*
 * Wraps an inner adapter and puts header views before its items. Positions below the header count
 * are headers, and every later position is reduced by that count before it reaches the inner
 * adapter. Each header has its own view type, and onCreateViewHolder uses it to return the stored
 * view itself. addHeaderView sends no change notice to the list.
 */
package com.dorvonor.china.jstx.view.table_recyclerview.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;

import java.util.List;

/**
 * Puts header rows (a table's title row) above the rows of a table adapter (a TabAdapter of T
 * rows). A header that holds a row scroller follows the table's sideways offset like the other
 * rows.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class HeaderWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	// Header types start at 100000 so that they stay apart from small inner view types, such as
	// the default 0.
	private static final int BASE_ITEM_TYPE_HEADER = 100000;
	private final SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<View>();
	private final FreeRecyclerView mRecyclerView;
	private final RecyclerView.Adapter mInnerAdapter;

	public HeaderWrapper(FreeRecyclerView recyclerView, RecyclerView.Adapter adapter) {
		mRecyclerView = recyclerView;
		mInnerAdapter = adapter;
	}

	public void addHeaderView(View view) {
		// The key is the header count before adding plus the base, so the first header gets type
		// 100000 and the second 100001. keyAt then returns the types in position order.
		mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view);
	}

	private int getHeadersCount() {
		return mHeaderViews.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (position < getHeadersCount()) {
			return mHeaderViews.keyAt(position);
		}
		return mInnerAdapter.getItemViewType(position - getHeadersCount());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View header = mHeaderViews.get(viewType);
		if (header != null) {
			return new RecyclerView.ViewHolder(header) {
			};
		}
		return mInnerAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (position < getHeadersCount()) {
			bindHeader(holder);
		} else {
			mInnerAdapter.onBindViewHolder(holder, position - getHeadersCount());
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
		if (position < getHeadersCount()) {
			bindHeader(holder);
		} else {
			mInnerAdapter.onBindViewHolder(holder, position - getHeadersCount(), payloads);
		}
	}

	private void bindHeader(RecyclerView.ViewHolder holder) {
		final View scroller = holder.itemView.findViewById(R.id.scrollView);
		if (scroller != null) {
			// The scroll is posted to run after the current pass and reads the table's offset only
			// then, so a header bound during a drag takes the latest offset.
			scroller.post(new Runnable() {
				@Override
				public void run() {
					scroller.scrollTo(mRecyclerView.getOffset(), 0);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// With one title row over 20 rows the count is 21, and position 5 binds inner item 4.
		return getHeadersCount() + mInnerAdapter.getItemCount();
	}
}
