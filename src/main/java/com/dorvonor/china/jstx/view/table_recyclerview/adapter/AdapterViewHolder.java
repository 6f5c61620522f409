/*
 * Holds the views of one table row: a left cell inflated from the first layout id into the row's
 * ll_root container, and a strip of column cells inflated from the other layout ids into tab_root.
 * The constructor does all inflation once, so every array and view returned by the getters is
 * filled before the adapter binds the row.
 */
package com.dorvonor.china.jstx.view.table_recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.view.table_recyclerview.AnimateScrollView;

public class AdapterViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private TextView[] tab_tv;
    private LinearLayout tab_root;
    private AnimateScrollView anScrView;
    private View leftContent;
    private TextView textView;
    private View[] itemViews;
    int mColumn;
    private RecyclerView recyclerView;
    private int[] mLayoutIds;
    /**
     * layoutIds must hold at least column + 1 entries: index 0 is the left cell and 1..column are
     * the column cells. For example, column 3 reads ids 0 to 3.
     */
    public AdapterViewHolder(RecyclerView recyclerView, View rootView, int[] layoutIds,int column) {
        super(rootView);
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.mColumn = column;
        this.mLayoutIds = layoutIds;
        anScrView = rootView.findViewById(R.id.scrollView);
        tab_root = rootView.findViewById(R.id.tab_root);
        anScrView.setTag(recyclerView);
        tab_tv = new TextView[mColumn];
        itemViews = new View[mColumn];

        // textView is still null in a freshly built holder, so the left cell is always inflated
        // here and inserted at index 0 of ll_root, ahead of any children the row layout already
        // has.
        if (textView == null) {
            View leftView = View.inflate(recyclerView.getContext(), mLayoutIds[0], null);
            LinearLayout leftRoot = rootView.findViewById(R.id.ll_root);
            leftRoot.addView(leftView, 0);
            textView = leftView.findViewById(R.id.wide_content);
            leftContent = leftView.findViewById(R.id.left_content);
        }
        addRow(tab_root, tab_tv, mColumn);
    }

    /**
     * Clears root, then inflates one view per column from mLayoutIds[i+1] and appends it in order.
     * Every view lands in itemViews, but contentTv only gets an entry when that layout has a
     * wide_content view, so tab_tv slots can stay null.
     */
    private void addRow(LinearLayout root, TextView[] contentTv, int column) {
        root.removeAllViews();
        for (int i = 0; i < column; i++) {
            // Passing root with attachToRoot false gives the cell LinearLayout layout params, and
            // the addView call below attaches it.
            View view = LayoutInflater.from(root.getContext()).inflate(mLayoutIds[i+1], root, false);
            View itemTv = view.findViewById(R.id.wide_content);
            itemViews[i] = view;
            if (itemTv != null) {
                contentTv[i] = (TextView) itemTv;
            }
            root.addView(view);
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public View getLeftContent() {
        return leftContent;
    }

    public AnimateScrollView getAnScrView() {
        return anScrView;
    }

    public LinearLayout getTab_root() {
        return tab_root;
    }

    public TextView[] getTab_tv() {
        return tab_tv;
    }

    public View getRootView() {
        return rootView;
    }

    public View[] getItemViews() {
        return itemViews;
    }
}
