/*
 * Shows a titled screen listing six fixed string entries through an inner adapter. initViews sets
 * the layout and binds mListView with ButterKnife, and initData builds the list and attaches the
 * adapter, so initData relies on initViews having run first. The adapter inflates one row layout
 * per new row and tags it with an empty holder.
 */
package com.peltetec.ui.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltetec.R;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.ui.base.MBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MineOrderActivity extends BaseSwipeBackActivity{
    private List<String> mList;
    private OrderAdapter mAdapter;
    @Bind(R.id.list_view)
    ListView mListView;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_order);
        // Must follow setContentView, since the binder looks up list_view in the inflated layout
        // and fails if it is absent.
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.mine_order));
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        mList.add("12");
        mList.add("1223");
        mList.add("1232");
        mList.add("12w4");
        mList.add("12we23");
        mList.add("123ret2");

        mAdapter = new OrderAdapter(mContext, mList);
        // mListView is null until ButterKnife.bind has run in initViews.
        mListView.setAdapter(mAdapter);

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    class OrderAdapter extends MBaseAdapter<String, AbsListView>{

        public OrderAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Only a row the ListView cannot recycle is inflated; the holder constructor tags the
            // new view with itself.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_mine_order_item, null);
                holder = new ViewHolder(convertView);
            }
            // Every row inflated above carries a holder tag, so this cast holds for both new and
            // recycled rows.
            holder = (ViewHolder) convertView.getTag();

            return convertView;
        }

        class ViewHolder {
            /**
             * Registers itself as the view's tag; it caches no child views.
             */
            public ViewHolder(View view) {
                view.setTag(this);
            }
        }
    }
}
