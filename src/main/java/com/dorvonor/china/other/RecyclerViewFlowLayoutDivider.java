package com.dorvonor.china.other;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The space right of and below each item of a FlowLayoutManager list.
 */
public class RecyclerViewFlowLayoutDivider extends RecyclerView.ItemDecoration {
	private final int mSpace;

	public RecyclerViewFlowLayoutDivider(int space) {
		mSpace = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, mSpace, mSpace);
	}
}
