// Replacement for the Umeng share SDK (not served here): the activity that would receive the
// WeChat callback. Nothing is sent through WeChat in this stand-in, so it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
