/*
 * Decides how the app starts. If the application already restored a user, it goes straight on.
 * Otherwise it posts a device id to the visitor endpoint, stores the returned user JSON under
 * Const.CURRENT_USER and fills the application's login fields. enterMain then starts the chat
 * client login with the user's HuanXin credentials, opens MainActivity and finishes itself, so
 * Back does not come back here.
 */
package com.peltetec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.peltetec.bean.User;
import com.peltetec.utils.CommonUtil;
import com.peltetec.utils.Const;
import com.peltetec.utils.SharePreUtil;
import com.peltetec.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

import okhttp3.Call;

/**
 * 启动页：已有用户直接进入主页，否则用设备号登录
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // user is filled by CloudsMoveApplication.onCreate from shared preferences, and that runs
        // before any activity.
        if (CloudsMoveApplication.instance.user != null) {
            enterMain();
        } else {
            visitorByDevice();
        }
    }

    private void visitorByDevice() {
        // The common request parameters from CommonUtil are sent together with the deviceId.
        HashMap<String, String> params = CommonUtil.getInstance().getParams();
        params.put("deviceId", readDeviceId());
        OkHttpUtils.post().url(Const.BASE_URL + Const.VISITORBYDEVICE_URI).params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network error only a toast is shown, and the activity stays on the
                        // splash screen.
                        ToastUtils.showCenterToast(SplashActivity.this, getString(R.string.error_msg));
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt gives 0 when "status" is missing, and that is compared with
                            // Const.succeed_code.
                            if (Const.succeed_code == jsonObject.optInt("status")) {
                                String data = jsonObject.optString("data");
                                User user = new Gson().fromJson(data, User.class);
                                CloudsMoveApplication app = CloudsMoveApplication.instance;
                                app.user = user;
                                app.isLogin = true;
                                app.signLogin = user.getSignLogin();
                                // The raw data string is stored, which is the same JSON
                                // CloudsMoveApplication parses on the next start, so later
                                // launches skip this request.
                                SharePreUtil.getInstance().putString(Const.CURRENT_USER, data);
                                enterMain();
                            } else {
                                ToastUtils.showCenterToast(SplashActivity.this, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only logged, and the splash screen
                            // stays.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private String readDeviceId() {
        // ANDROID_ID can be null or empty on some devices. The fallback UUID is stored under
        // "device_id", so the same id is sent on later launches.
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SharePreUtil.getInstance().getString("device_id");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SharePreUtil.getInstance().putString("device_id", id);
            }
        }
        return id;
    }

    private void enterMain() {
        User user = CloudsMoveApplication.instance.user;
        // The login is asynchronous and its callbacks are empty, so MainActivity opens right away
        // whatever the result. user is non-null on both paths that reach here.
        EMClient.getInstance().login(user.getHuanXinUserName(), user.getHuanXinPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash screen from the back stack.
        finish();
    }
}
