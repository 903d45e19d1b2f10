/*
 * ListView that wraps whatever adapter it receives, so every row view it fetches passes through
 * bindRow. bindRow attaches handlers to the toggle and action buttons and sets the row's area
 * visibility. The rows share two things: openPosition, used for toggles that are not Checkable,
 * and the action listener with its button ids. After any toggle click, every visible row is synced
 * again. Positions are those of the wrapped adapter and do not count header views.
 */
package com.peltetec.widget.slideexpandable;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.peltetec.R;

/**
 * 行内可展开操作区的ListView。每行的 R.id.expandable_toggle_button 打开或收起该行的
 * R.id.expandable 区域（初始为GONE）：切换按钮是Checkable时，区域跟随它的选中状态（适配器负责
 * 同一时间只选中一行），否则同一时间只展开一行。行内按 setItemActionListener 给出的按钮id被点击时，
 * 回调 onClick(行, 按钮, 行在setAdapter所给适配器中的位置)。
 */
public class ActionSlideExpandableListView extends ListView {

    public interface OnActionClickListener {
        void onClick(View itemView, View clickedView, int position);
    }

    private OnActionClickListener actionListener;
    /**
     * Empty until setItemActionListener is called, so no action handlers are attached before then;
     * new ids reach only rows bound afterwards.
     */
    private int[] buttonIds = new int[0];
    /**
     * 切换按钮不是Checkable时记录展开的行，-1表示没有
     */
    private int openPosition = -1;

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes any number of button ids; passing none attaches no action handlers.
     */
    public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
        this.actionListener = listener;
        this.buttonIds = buttonIds;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter starts with no open row, because the old position could point at a
        // different item.
        openPosition = -1;
        // Wrapping here means every getView goes through bindRow.
        super.setAdapter(adapter == null ? null : new ActionAdapter(adapter));
    }

    /**
     * 按切换按钮的状态显示或隐藏一行的操作区
     */
    private void syncRow(View row, int position) {
        View toggle = row.findViewById(R.id.expandable_toggle_button);
        View area = row.findViewById(R.id.expandable);
        // Rows missing either view are left alone, so a layout can mix expandable rows and plain
        // rows.
        if (toggle == null || area == null) {
            return;
        }
        // For example, with a plain toggle and openPosition 3, only row 3 is open; with a
        // Checkable toggle, the row follows its checked state whatever openPosition holds.
        boolean open = toggle instanceof Checkable ? ((Checkable) toggle).isChecked() : position == openPosition;
        area.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    /**
     * 屏幕上的每一行都重新同步，被取消的行随之收起
     */
    private void syncVisibleRows() {
        // The first visible position counts header views, so subtracting them gives adapter
        // positions. For example, first visible 4 with 1 header makes child 0 adapter row 3. A
        // header child gets position -1 and is skipped by syncRow unless it has both ids.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        for (int i = 0; i < getChildCount(); i++) {
            syncRow(getChildAt(i), first + i);
        }
    }

    private void bindRow(final View row, final int position) {
        View toggle = row.findViewById(R.id.expandable_toggle_button);
        // Listeners are set again on each getView because recycled row views take new positions;
        // the captured position is the one this view holds now.
        if (toggle != null) {
            toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(v instanceof Checkable)) {
                        // Tapping the open row closes it (back to -1), and tapping another row
                        // moves the opening there; for example, open 2 and tap 5 gives 5.
                        openPosition = openPosition == position ? -1 : position;
                    }
                    // Syncing every visible row, not just this one, is what collapses the row that
                    // was open before.
                    syncVisibleRows();
                }
            });
        }
        for (int id : buttonIds) {
            View button = row.findViewById(id);
            if (button != null) {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            // position is in the wrapped adapter's numbering.
                            actionListener.onClick(row, v, position);
                        }
                    }
                });
            }
        }
        // Sets visibility at bind time so a recycled row does not keep the open state of the row
        // it showed before.
        syncRow(row, position);
    }

    /**
     * 包装应用的适配器：每次取行视图后绑定切换按钮和操作按钮
     */
    private class ActionAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        ActionAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The wrapped adapter builds or recycles the row first; bindRow then replaces any
            // click listeners the adapter set on the toggle and action buttons.
            View row = adapter.getView(position, convertView, parent);
            bindRow(row, position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
