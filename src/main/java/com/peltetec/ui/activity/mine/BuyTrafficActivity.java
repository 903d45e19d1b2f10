/*
 * Shows a titled screen with a list of three fixed string entries through an inner adapter.
 * initViews sets the layout and binds mListView with ButterKnife, and initData builds the list and
 * attaches the adapter, so initData needs initViews to have run first. The adapter inflates one
 * row layout per new row and keeps a holder on each row view's tag for reuse. The network and
 * transition hooks are empty or return defaults.
 */
package com.peltetec.ui.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.peltetec.R;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.ui.base.MBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BuyTrafficActivity extends BaseSwipeBackActivity{
    private List<String> mList;
    private BuyTrafficAdapter mAdapter;
    @Bind(R.id.list_view)
    ListView mListView;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_buy_traffic);
        // Binding must follow setContentView, because the binder looks up list_view in the
        // inflated layout and fails if that id is missing.
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.buy_traffic));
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
        mAdapter = new BuyTrafficAdapter(mContext, mList);
        // mListView is assigned only by ButterKnife.bind in initViews, so it is still null here if
        // initViews has not run.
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

    class BuyTrafficAdapter extends MBaseAdapter<String, AbsListView>{

        public BuyTrafficAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A row is inflated only when the ListView offers no recycled view; the ViewHolder
            // constructor then stores itself as that view's tag.
            if (convertView == null){
                convertView = View.inflate(context, R.layout.activity_buy_traffic_item, null);
                holder = new ViewHolder(convertView);
            }

            // Reading the tag works for both new and recycled rows, because every row inflated
            // above got its holder tag in the ViewHolder constructor.
            holder = (ViewHolder) convertView.getTag();

            return convertView;
        }

        /**
         * Caches the picture and the two text views of one row, so a recycled row does not need
         * findViewById again.
         */
        class ViewHolder{
            SimpleDraweeView picture;
            TextView tvCombo;
            TextView tvValidity;
            public ViewHolder(View view){
                picture = view.findViewById(R.id.picture);
                tvCombo = view.findViewById(R.id.tv_combo);
                tvValidity = view.findViewById(R.id.tv_validity);
                view.setTag(this);
            }
        }
    }
}
