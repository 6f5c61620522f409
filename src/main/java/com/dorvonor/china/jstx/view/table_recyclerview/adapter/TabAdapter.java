/*
 * Abstract RecyclerView adapter that turns a list of items into table rows built by
 * AdapterViewHolder. Subclasses supply the cell layouts through getLayoutIds and getLayoutNum,
 * which the constructor reads once. They fill cells in onBindData and handle taps in onItemClick
 * and onItemLongClick. On each bind, the left cell and every column cell get click and long-click
 * listeners that report the item, its 1-based row number and a cell index, with 0 for the left
 * cell. When the list is a FreeRecyclerView, each bound row's scroll view is scrolled to the
 * offset the list reports.
 */
package com.dorvonor.china.jstx.view.table_recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;

import java.util.List;

public abstract class TabAdapter<T> extends RecyclerView.Adapter<AdapterViewHolder> {
    private List<T> datas; // 集合
    private RecyclerView recyclerView; // recyclerView对象

    private int mLayoutId; // 页面布局

    private int[] layoutIds; // 多个子布局集
    private int mColumn; // layoutId中表格的列数

    /**
     * getLayoutIds and getLayoutNum are abstract and called from this constructor, so a subclass's
     * overrides run before that subclass's own fields are initialized. The column count is one
     * less than getLayoutNum: 4 gives 3 column cells plus the left cell. getLayoutIds must
     * therefore return at least getLayoutNum ids.
     */
    public TabAdapter(List<T> datas, RecyclerView recyclerView, int layoutId) {
        this.datas = datas;
        this.recyclerView = recyclerView;
        this.mLayoutId = layoutId;
        layoutIds = getLayoutIds();
        mColumn = getLayoutNum()-1;
    }

    public int getmLayoutId() {
        return mLayoutId;
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Each row layout is inflated without a parent and gets its own holder, which inflates all
        // of its cells at once.
        return new AdapterViewHolder(recyclerView, View.inflate(parent.getContext(),
                mLayoutId, null),layoutIds, mColumn);
    }

    @Override
    public void onBindViewHolder(final AdapterViewHolder holder, int position) {
        final T data = datas.get(position); // 实体类
        // Callbacks receive a 1-based row number, so the first item reports 1. The number is
        // copied into a final local so the anonymous listeners can capture it.
        final int finalPosition1 = position + 1;
        holder.getAnScrView().setPosition(position + 1);
        View leftView = holder.getLeftContent();
        if(leftView != null){
            // 设置 RecyclerView 的点击与长按事件
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // layPos 0 identifies the left cell.
                    onItemClick(v, data, finalPosition1, 0);
                }
            });

            leftView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(v, data, finalPosition1, 0);
                    // Returning true consumes the long press, so a click is not also delivered for
                    // it.
                    return true;
                }
            });
        }

        // The loop bound comes from tab_tv, which has the same length as itemViews: the column
        // count given to the holder.
        final int count = holder.getTab_tv().length;
        for (int i=0;i<count;i++){
            final View v = holder.getItemViews()[i];
            final int finalI = i;
            if(v != null){
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Column i reports layPos i + 1, so column cells are numbered 1..column
                        // after the left cell's 0.
                        onItemClick(view,data,finalPosition1,finalI+1);
                    }
                });
                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        onItemLongClick(view,data,finalPosition1,finalI+1);
                        return true;
                    }
                });
            }
        }
        if (recyclerView instanceof FreeRecyclerView) {
            // post runs the scroll later on the view's message queue, after the current pass, and
            // reads the list's offset at that moment rather than at bind time.
            holder.getAnScrView().post(new Runnable() {
                @Override
                public void run() {
                    holder.getAnScrView().scrollTo(((FreeRecyclerView) recyclerView).getOffset(), 0);
                }
            });
        }
        // Runs after the listeners are set and receives the 0-based position, unlike the click
        // callbacks.
        onBindData(data, holder, position);
    }
    public abstract int[] getLayoutIds();
    public abstract int getLayoutNum();
    /**
     * 设置rv的点击事件
     * @param view
     * @param data 实体类
     * @param position rv ItemView在RecyclerView中的位置
     * @param layPos 具体的条目
     */
    public abstract void onItemClick(View view, T data, int position, int layPos);
    /**
     * 设置rv的长按事件
     * @param view
     * @param data 实体类
     * @param position rv ItemView在RecyclerView中的位置
     * @param layPos 具体的条目
     */
    public abstract void onItemLongClick(View view, T data, int position, int layPos);

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }
    public abstract void onBindData(T data,AdapterViewHolder holder,int position);
}
