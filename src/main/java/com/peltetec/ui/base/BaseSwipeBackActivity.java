/*
 * Base activity that fixes the startup order: an optional slide-in animation, then initViews,
 * attaching a swipe-back layout, setListener and initData, and finally registering for
 * connectivity broadcasts. An internal observer turns each connectivity broadcast into
 * onNetworkConnected or onNetworkDisConnected, and the receiver is removed in onDestroy. It also
 * wires a shared title bar and offers helpers for starting activities. It keeps one loading dialog
 * that it reuses, and it forwards the swipe-back interface calls to its SwipeBackLayout.
 */
package com.peltetec.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peltetec.R;
import com.peltetec.netstatus.NetChangeObserver;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.swipeback.SwipeBackActivityBase;
import com.peltetec.swipeback.SwipeBackLayout;

/**
 * Activity基类：标题栏、滑动返回、网络变化回调、页面跳转和进度对话框
 */
public abstract class BaseSwipeBackActivity extends Activity implements SwipeBackActivityBase {

    /** 页面切换动画 */
    public enum TransitionMode {
        /**
         * The only mode; onCreate and finish check for it to pick the right-side enter animation
         * and the matching exit animation.
         */
        RIGHT
    }

    /**
     * Refers to this activity itself once onCreate has run.
     */
    protected Context mContext;
    /**
     * Protected so subclasses can change the title bar's right-side text and button; stays null
     * until initTitleBar is called.
     */
    protected TextView tvRight;
    protected ImageButton ibRight;
    private TextView tvTitle;
    private SwipeBackLayout mSwipeBackLayout;
    private ProgressDialog mProgressDialog;

    /**
     * Adapts NetChangeObserver callbacks to this class's abstract network hooks.
     */
    private final NetChangeObserver mNetChangeObserver = new NetChangeObserver() {
        @Override
        public void onNetConnected(NetUtils.NetType netType) {
            onNetworkConnected(netType);
        }

        @Override
        public void onNetDisConnect() {
            onNetworkDisConnected();
        }
    };

    private final BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is judged again from the current APN type: NONE reports a
            // disconnect, and any other type is passed on as connected, so repeated broadcasts
            // give repeated callbacks.
            NetUtils.NetType type = NetUtils.getAPNType(context);
            if (type == NetUtils.NetType.NONE) {
                mNetChangeObserver.onNetDisConnect();
            } else {
                mNetChangeObserver.onNetConnected(type);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The right-in/right-out animations are used only when the subclass enables transitions
        // and returns RIGHT.
        if (toggleOverridePendingTransition() && getOverridePendingTransitionMode() == TransitionMode.RIGHT) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        // initViews runs before the swipe-back layout is attached and before setListener and
        // initData, so those two can use the views it found.
        initViews(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.attachToActivity(this);
        setListener();
        initData();
        // Registered last, after initData; onDestroy unregisters it again.
        registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate; unregisterReceiver throws for a
        // receiver that was never registered, so this relies on onCreate having completed.
        unregisterReceiver(mNetReceiver);
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so the closing activity leaves with left-in/left-out instead
        // of the default transition.
        if (toggleOverridePendingTransition() && getOverridePendingTransitionMode() == TransitionMode.RIGHT) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /** 找到布局里的标题栏（layout_title_bar） */
    protected void initTitleBar() {
        // The layout set in initViews must contain views with these ids; the back button is used
        // straight away.
        tvTitle = findViewById(R.id.tv_title_bar);
        tvRight = findViewById(R.id.tv_right);
        ibRight = findViewById(R.id.ib_right);
        findViewById(R.id.ib_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setTitleBarTitle(String title) {
        // Needs initTitleBar to have run first, otherwise tvTitle is null.
        tvTitle.setText(title);
    }

    /** 显示标题栏右边的文字 */
    protected void setRightTextVisibility(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(View.VISIBLE);
    }

    protected void readyGo(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        startActivity(new Intent(this, clazz).putExtras(bundle));
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode) {
        startActivityForResult(new Intent(this, clazz), requestCode);
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        startActivityForResult(new Intent(this, clazz).putExtras(bundle), requestCode);
    }

    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
        }
        // Not shown while the activity is finishing.
        if (!mProgressDialog.isShowing() && !isFinishing()) mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        // Null until onCreate has built the layout.
        return mSwipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        // Turns the swipe-back gesture on or off for this screen.
        mSwipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void setListener();

    protected abstract void initData();

    protected abstract View getLoadingTargetView();

    protected abstract void onNetworkConnected(NetUtils.NetType type);

    protected abstract void onNetworkDisConnected();

    protected abstract boolean toggleOverridePendingTransition();

    protected abstract TransitionMode getOverridePendingTransitionMode();
}
