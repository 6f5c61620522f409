/*
 * Generic base adapter in which subclasses fill each row through convert. getView gets a
 * ListCommonViewHolder for mItemLayoutId, stores the position in it, then passes the holder and
 * getItem(position) to convert. countType changes how rows are counted. Type 0 counts the items.
 * Type 1 adds one trailing slot whose item is null, except when the list holds exactly maxPic
 * items. currentPosition is only stored and returned.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvonor.china.jstx.model.ListCommonViewHolder;

import java.util.List;

public abstract class ListCommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected final int mItemLayoutId;
    private int countType = 0;//0正常，1图片布局
    /**
     * Row cap for countType 1, default 9; setPicCount changes it.
     */
    private int maxPic = 9;
    private int currentPosition = 0;

    public ListCommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }


    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }


    @Override
    public int getCount() {
        int count = 0;
        if (countType == 0) {
            count = mDatas != null ? mDatas.size() : 0;
        } else if (countType == 1) {
            // With maxPic 9: 9 items give 9 rows, 4 items give 5 rows, a null list gives 1 row,
            // and 10 items give 11 rows.
            if (mDatas != null && mDatas.size() == maxPic) {
                count = mDatas.size();
            } else {
                count = mDatas != null ? mDatas.size() + 1 : 1;
            }
        } else {
            // Any other countType counts the items as type 0 does.
            count = mDatas.size();
        }

        return count;
    }

    public void setCountType(int countType) {
        this.countType = countType;
    }

    public int getCountType() {
        return this.countType;
    }


    @Override
    public T getItem(int position) {
        T item = null;
        if (countType == 1) {
            // The trailing slot's position equals size and yields null, so convert gets a null
            // item for that row.
            item = mDatas != null && position != mDatas.size() ? mDatas.get(position) : null;
        } else {
            item = mDatas.get(position);
        }


        return item;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ListCommonViewHolder viewHolder = getViewHolder(position, convertView,
                parent);
        // Set on every bind, because a recycled holder still carries the position of its earlier
        // row.
        viewHolder.setPosition(position);
        convert(viewHolder, getItem(position), position);

        return viewHolder.getConvertView();

    }

    private ListCommonViewHolder getViewHolder(int position, View convertView,
                                               ViewGroup parent) {
        return ListCommonViewHolder.get(mContext, convertView, parent, mItemLayoutId,
                position);
    }


    /**
     * Called on every bind, including the trailing slot in countType 1, where t is null.
     */
    public abstract void convert(ListCommonViewHolder holder, T t, int position);


    /**
     * 设置图片最大数目
     */
    public void setPicCount(int maxPicNum) {
        // Changes the cap that getCount uses for countType 1.
        this.maxPic = maxPicNum;
    }
}
