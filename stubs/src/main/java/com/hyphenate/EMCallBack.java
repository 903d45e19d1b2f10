// Stand-in for the Hyphenate chat SDK (not the real service): callback of an asynchronous operation.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
