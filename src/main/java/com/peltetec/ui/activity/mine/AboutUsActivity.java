/*
 * Fixed about-us page: it inflates its layout and sets the title, and all content comes from the
 * layout. It registers no listeners and loads no data. The hooks the base screen requires are
 * empty or return null and false, so there is no loading overlay, no network reaction and no
 * custom transition.
 */
package com.peltetec.ui.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.peltetec.R;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.base.BaseSwipeBackActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseSwipeBackActivity {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_us);
        initTitleBar();
        setTitleBarTitle(getString(R.string.about_us));
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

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
}
