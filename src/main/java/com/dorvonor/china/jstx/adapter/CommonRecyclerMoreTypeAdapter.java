/*
 * Base for RecyclerView adapters whose rows may use different layouts: a subclass maps each view
 * type to a layout id and binds each row's model into a CommonRecyclerViewHolder. Binding installs
 * click and long-click callbacks that report the row position to optional listeners, then hands
 * the model to onBindData. With oneMore set, the count grows by one and that extra row is bound
 * with a null model.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;

import java.util.List;

public abstract class CommonRecyclerMoreTypeAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewHolder> {

    private Context context;
    private List<T> mData;

    /**
     * Adds one trailing row after the data. Set it before the list is laid out, because
     * setIsOneMore does not notify the adapter.
     */
    private boolean oneMore = false;

    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener;

    public CommonRecyclerMoreTypeAdapter(Context context, List<T> data) {
        this.context = context;
        this.mData = data;
    }

    @Override
    public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is 0 for every row unless a subclass overrides getItemViewType.
        return CommonRecyclerViewHolder.getViewHolder(context, getItemLayoutViewId(viewType), parent);
    }

    @Override
    public void onBindViewHolder(CommonRecyclerViewHolder holder, final int position) {
        // The listeners capture the position at bind time, so if items shift without a rebind, the
        // callbacks report the old index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewItemClickListener != null) {
                    onRecyclerViewItemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onRecyclerViewItemLongClickListener != null) {
                    onRecyclerViewItemLongClickListener.onItemLongClick(v, position);
                }
                // Long clicks are consumed even when no listener is set, so no plain click follows
                // them.
                return true;
            }
        });
        // Positions past the data, such as the extra row, get a null model; with three items and
        // oneMore set, position 3 is bound with null.
        if (mData != null && position < mData.size()) {
            onBindData(mData.get(position), holder, position);
        } else {
            onBindData(null, holder, position);
        }
    }

    protected abstract int getItemLayoutViewId(int viewType);

    public abstract void onBindData(T model, CommonRecyclerViewHolder holder, int position);

    public void setIsOneMore(boolean isOneMore) {
        this.oneMore = isOneMore;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving 1 row with oneMore set and 0 without.
        return oneMore ? (mData == null ? 1 : mData.size() + 1) : (mData == null ? 0 : mData.size());
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public void setOnRecyclerViewItemLongClickListener(OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener) {
        this.onRecyclerViewItemLongClickListener = onRecyclerViewItemLongClickListener;
    }

    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View v, int position);
    }

    public interface OnRecyclerViewItemLongClickListener {
        public void onItemLongClick(View v, int position);
    }


}
