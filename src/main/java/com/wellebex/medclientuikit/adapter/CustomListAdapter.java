package com.wellebex.medclientuikit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表和 LayoutInflater，子类只需实现 getView。
 */
public abstract class CustomListAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;

    /** Never null: a null list given to the constructor becomes an empty one. */
    protected List<T> mData;

    public CustomListAdapter(Context context, List<T> data) {
        mInflater = LayoutInflater.from(context);
        mData = (data != null) ? data : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    /** The item at position, or null when position is out of range. */
    @Override
    public T getItem(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
