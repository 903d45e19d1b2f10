// Replacement for the SwipeMenuListView library (not served here): a ListView whose rows slide
// left to reveal a menu built by a SwipeMenuCreator; a tap on a menu item reports the row's
// position in the adapter given to setAdapter (header views not counted).
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Unlike the SwipeMenuListView library, this stub has no swipe-direction setting and no method to
 * open a row's menu from code; a menu is opened only by dragging a row to the left.
 */
public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        /** Return true to keep the menu open, false to close it. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private float downX, downY;
    private Row touchRow;   // closed row with a menu under the current gesture, if it may be dragged
    private Row openRow;    // row whose menu is shown
    private boolean dragging, swallow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            Row row = child instanceof Row ? (Row) child : null;
            touchRow = row != null && row.menuWidth > 0 && row != openRow ? row : null;
            // While a menu is open, a touch anywhere but on that menu just closes it.
            swallow = openRow != null && !(row == openRow && downX >= row.getWidth() - row.getScrollX());
            if (swallow) {
                openRow.smoothScrollTo(0);
                openRow = null;
            }
        }
        return swallow || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && startDrag(ev)) {
            touchRow.scrollNow(Math.max(0, Math.min(touchRow.menuWidth, (int) (downX - ev.getX()))));
            return true;
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            boolean open = action == MotionEvent.ACTION_UP && touchRow.getScrollX() > touchRow.menuWidth / 2;
            touchRow.smoothScrollTo(open ? touchRow.menuWidth : 0);
            openRow = open ? touchRow : null;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** True once the gesture is a horizontal drag to the left on a row with a menu. */
    private boolean startDrag(MotionEvent ev) {
        if (dragging) return true;
        if (touchRow == null) return false;
        float dx = downX - ev.getX(), dy = Math.abs(ev.getY() - downY);
        if (dx <= touchSlop || dx <= dy) {
            if (dy > touchSlop) touchRow = null; // a vertical scroll: no swipe in this gesture
            return false;
        }
        dragging = true;
        downX = ev.getX(); // the row follows the finger from here
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel); // drop the list's pressed state and pending item click
        cancel.recycle();
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void onMenuClick(Row row, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.smoothScrollTo(0);
            if (openRow == row) openRow = null;
        }
    }

    /** A list row: the adapter's view at full width, the menu laid out beyond the right edge. */
    private class Row extends LinearLayout {
        View content;
        SwipeMenu menu;
        int position, menuWidth;
        private ValueAnimator animator;

        Row(View content) {
            super(SwipeMenuListView.this.getContext());
            setOrientation(HORIZONTAL);
            setContent(content);
        }

        void setContent(View view) {
            if (view == content) return;
            if (content != null) removeView(content);
            content = view;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
        }

        void setMenu(SwipeMenu menu) {
            this.menu = menu;
            LinearLayout menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                ImageView button = new ImageView(menu.context);
                button.setBackground(item.background);
                if (item.icon != 0) button.setImageResource(item.icon);
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(v -> onMenuClick(this, index));
                menuView.addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT));
        }

        void scrollNow(int x) {
            if (animator != null) animator.cancel();
            scrollTo(x, 0);
        }

        void smoothScrollTo(int x) {
            scrollNow(getScrollX());
            animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
            animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
            animator.start();
        }
    }

    /** Wraps the app's adapter so that every row carries its swipe menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new Row(content);
            } else {
                row.setContent(content);
            }
            if (row == openRow) openRow = null; // reused for another item: start closed
            row.scrollNow(0);
            row.position = position;
            // The menu is created once for each row view and reused by any later item bound to
            // that view. The library instead gives the creator the item's view type through
            // SwipeMenu.getViewType(), so rows of different types can get different menus; this
            // stub's SwipeMenu carries no view type.
            if (row.menu == null && menuCreator != null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                row.setMenu(menu);
            }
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
