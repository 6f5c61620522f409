/*
 * Draws each visible tree node as one TextView, indented by the node's level, with the icon the
 * base adapter chose on its left and none for a leaf.
 */
package com.dorvonor.china.jstx.zzjg.bean;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * The plain organisation tree: one line a node, indented by its level, with the open/closed icon
 * before the name of a branch.
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		TextView label = (TextView) convertView;
		float density = mContext.getResources().getDisplayMetrics().density;
		// A recycled row keeps its height, gravity and colour, so only a new one sets them.
		if (label == null) {
			label = new TextView(mContext);
			label.setMinHeight((int) (44 * density));
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setTextColor(0xFF333333);
		}
		// Left padding of (level * 20 + 10) dp; level 2 at density 2 gives 100 px.
		label.setPadding((int) ((node.getLevel() * 20 + 10) * density), 0, 0, 0);
		// Icon -1 marks a leaf, and resource 0 draws nothing.
		label.setCompoundDrawablesWithIntrinsicBounds(node.getIcon() == -1 ? 0 : node.getIcon(), 0, 0, 0);
		label.setText(node.getName());
		return label;
	}
}
