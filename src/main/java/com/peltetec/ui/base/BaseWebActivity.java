/*
 * Screen that shows one web page. initViews reads a title and a URL from the starting intent's
 * extras, puts the title in the title bar and loads the URL in a WebView. Transitions are off, and
 * the network hooks and the other startup steps do nothing.
 */
package com.peltetec.ui.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltetec.R;
import com.peltetec.netstatus.NetUtils;

/**
 * 网页：显示 BUNDLE_KEY_URL，标题为 BUNDLE_KEY_TITLE
 */
public class BaseWebActivity extends BaseSwipeBackActivity {
    private WebView mWebView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_base_web);
        initTitleBar();
        // The intent must carry extras holding both keys; with a plain WebViewClient set, followed
        // links open inside the WebView.
        Bundle extras = getIntent().getExtras();
        setTitleBarTitle(extras.getString("BUNDLE_KEY_TITLE"));
        mWebView = findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(extras.getString("BUNDLE_KEY_URL"));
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
        // Because this returns false, onCreate and finish skip the mode check, so the null mode
        // below is never compared.
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }
}
