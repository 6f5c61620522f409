/*
 * Base for RecyclerView adapters that inflate one fixed layout for every row and let a subclass
 * bind each model into a CommonRecyclerViewHolder. Each bind sets the row background and installs
 * click and long-click callbacks, and the click listener also receives the holder. With oneMore
 * set, one extra trailing row is counted and bound with a null model.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;

import java.util.List;

public abstract class CommonRecyclerSimpleTypeAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewHolder> {

    private Context context;
    private List<T> mData;

    private boolean oneMore = false;

    /**
     * 每一项的高度
     */
    private int itemHeight;

    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener;

    /**
     * The layout inflated for every row, whatever the viewType.
     */
    private int layoutId;

    public CommonRecyclerSimpleTypeAdapter(Context context, List<T> dataList, int layoutId) {
        this.context = context;
        this.mData = dataList;
        this.layoutId = layoutId;
    }

    @Override
    public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CommonRecyclerViewHolder.getViewHolder(context, layoutId, parent);
    }

    @Override
    public void onBindViewHolder(final CommonRecyclerViewHolder holder, final int position) {
        // Applied before onBindData, so a subclass can still override the background for a given
        // row.
        holder.itemView.setBackgroundResource(R.drawable.recycler_bg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewItemClickListener != null) {
                    // The holder is passed too so that the listener can reach the row's views; the
                    // position is the one captured at bind time.
                    onRecyclerViewItemClickListener.onItemClick(v, holder, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onRecyclerViewItemLongClickListener != null) {
                    onRecyclerViewItemLongClickListener.onItemLongClick(v, position);
                }
                // Returning true consumes the long click even when no listener is set, so the
                // click callback does not also fire.
                return true;
            }
        });
        // Rows past the data, such as the extra oneMore row, get a null model; for example, two
        // items with oneMore set bind position 2 with null.
        if (mData != null && position < mData.size()) {
            onBindData(mData.get(position), holder, position);
        } else {
            onBindData(null, holder, position);
        }
    }

    public abstract void onBindData(T model, CommonRecyclerViewHolder holder, int position);

    /**
     * Does not notify the adapter, so call notifyDataSetChanged after changing it to update the
     * row count.
     */
    public void setIsOneMore(boolean isOneMore) {
        this.oneMore = isOneMore;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public void setOnRecyclerViewItemLongClickListener(OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener) {
        this.onRecyclerViewItemLongClickListener = onRecyclerViewItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving one row with oneMore set and none without.
        return oneMore ? (mData == null ? 1 : mData.size() + 1) : (mData == null ? 0 : mData.size());
    }

    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View v, CommonRecyclerViewHolder holder, int position);
    }

    public interface OnRecyclerViewItemLongClickListener {
        public void onItemLongClick(View v, int position);
    }


}
