/*
 * Provides a generic ListView adapter base over a list of items and a row layout id. getView
 * passes the position, convertView, parent and layout id to ChannelSelectViewHolder.get, then
 * hands the holder and the item to the subclass's convert to fill the row, and returns the
 * holder's view. Item ids are simply positions.
 */
package com.pelmetra.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ChannelSelectAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected final int mItemLayoutId;

    public ChannelSelectAdapter(Context context,List<T> mDatas,int itemLayoutId)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelSelectViewHolder viewHolder = getViewHolder(position, convertView,
                parent);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(ChannelSelectViewHolder helper, T item);

    private ChannelSelectViewHolder getViewHolder(int position, View convertView, ViewGroup parent)
    {
        return ChannelSelectViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
    }

    /**
     * Keeps the given list by reference rather than copying it; notifyDataSetChanged makes the
     * attached view re-read the count and rows.
     */
    public void setData(List<T>mData) {
        mDatas = mData;
        notifyDataSetChanged();
    }
}
