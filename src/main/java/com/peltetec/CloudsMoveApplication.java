/*
 * Restores the logged-in user and the chat cloud disk list from shared preferences when the
 * process starts, then sets up Fresco and the shared OkHttp client. Other classes read `instance`
 * and its public fields, and SplashActivity fills the same fields after a device login. When the
 * system property SERVER_SETTING holds a URL that HttpUrl can parse, the client sends every
 * request to that scheme, host and port, keeping the path and query.
 */
package com.peltetec;

import android.app.Application;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltetec.bean.AuthCloudDisk;
import com.peltetec.bean.User;
import com.peltetec.utils.Const;
import com.peltetec.utils.SharePreUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 应用入口：恢复当前用户和聊天网盘，初始化Fresco和网络请求
 */
public class CloudsMoveApplication extends Application {
    /** 设置服务器：为空时请求发往代码里写的地址，否则保留路径发往这个服务器（如 http://127.0.0.1:8080） */
    public static final String SERVER_SETTING = "cloudsmove.server";

    /**
     * Set at the start of onCreate, so reading it before the Application's onCreate runs gives
     * null.
     */
    public static CloudsMoveApplication instance;

    public User user;
    public boolean isLogin;
    public String signLogin;
    public List<AuthCloudDisk> chatAuthCloudDisks = new ArrayList<AuthCloudDisk>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        // The rewrite interceptor is decided once, here, so changing the system property later
        // does not affect this client.
        OkHttpUtils.initClient(buildHttpClient());

        Gson gson = new Gson();
        String currentUser = SharePreUtil.getInstance().getString(Const.CURRENT_USER);
        if (!TextUtils.isEmpty(currentUser)) {
            // The stored JSON is the "data" object that SplashActivity saved after a device login;
            // signLogin is copied out so callers don't need to go through user.
            user = gson.fromJson(currentUser, User.class);
            isLogin = true;
            signLogin = user.getSignLogin();
        }
        String disks = SharePreUtil.getInstance().getString(Const.CHAT_AUTH_CLOUD_DISKS);
        if (!TextUtils.isEmpty(disks)) {
            List<AuthCloudDisk> list = gson.fromJson(disks, new TypeToken<List<AuthCloudDisk>>() {
            }.getType());
            // Gson returns null for a stored JSON "null", and this check keeps the list empty in
            // that case.
            if (list != null) chatAuthCloudDisks.addAll(list);
        }
    }

    private OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        String server = System.getProperty(SERVER_SETTING);
        // HttpUrl.parse returns null for text it cannot parse, for example a value without an http
        // or https scheme, so a bad setting means no rewrite.
        final HttpUrl target = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
        if (target != null) {
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                // Only scheme, host and port are replaced: a request to any host with path
                // /api/x?a=1 keeps /api/x?a=1. If the setting names no port, target.port() gives
                // the scheme's default (80 or 443).
                HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host())
                        .port(target.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            });
        }
        return builder.build();
    }
}
