/*
 * Shared holder that builds the base form parameters for requests, adding the signed-in user's
 * signLogin from the application when one is set.
 */
package com.peltetec.utils;

import com.peltetec.CloudsMoveApplication;

import java.util.HashMap;

/**
 * 公共请求参数
 */
public class CommonUtil {
    private static final CommonUtil INSTANCE = new CommonUtil();

    public static CommonUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 每次返回一个新的参数表，带上当前用户的登录标识
     */
    public HashMap<String, String> getParams() {
        // A new map on each call, so callers can add their own keys without affecting anyone else;
        // with no sign-in the map is empty.
        HashMap<String, String> params = new HashMap<String, String>();
        String signLogin = CloudsMoveApplication.instance.signLogin;
        if (signLogin != null) params.put("signLogin", signLogin);
        return params;
    }
}
