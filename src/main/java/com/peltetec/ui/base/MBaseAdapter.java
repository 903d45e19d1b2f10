/*
 * Base list adapter that keeps the caller's list by reference, so changes the caller makes show
 * after notifyDataSetChanged; subclasses supply getView.
 */
package com.peltetec.ui.base;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，持有调用者的同一个列表
 */
public abstract class MBaseAdapter<T, Q extends AbsListView> extends BaseAdapter {
    protected Context context;
    protected List<T> list;

    public MBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem still needs a non-null list and a position
        // below getCount.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when rows move.
        return position;
    }
}
