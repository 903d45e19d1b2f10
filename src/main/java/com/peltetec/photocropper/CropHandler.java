package com.peltetec.photocropper;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {

    /**
     * 拍照或选图后的回调
     * @param uri
     */
    void onPhotoCropped(Uri uri);

    /**
     * 压缩图片后的回调
     * @param uri
     */
    void onCompressed(Uri uri);

    /**
     * 取消裁剪或拍照后的回调
     */
    void onCancel();

    /**
     * 压缩图片出现异常
     * @param message
     */
    void onFailed(String message);

    void handleIntent(Intent intent, int requestCode);

    CropParams getCropParams();
}
