/*
 * Shows a short toast at the center of the screen instead of its default position.
 */
package com.peltetec.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中显示的Toast
 */
public class ToastUtils {

    public static void showCenterToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Zero offsets keep it exactly at the center.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
