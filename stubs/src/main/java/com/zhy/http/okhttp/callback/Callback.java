// Replacement for the okhttputils 2.x library (not served here): request callback in the old
// 2.x shape (no request id). Every method is called on the Android main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Called before the request is sent. */
    public void onBefore(Request request) {
    }

    /** Upload progress 0..1 of a multipart request body. */
    public void inProgress(float progress) {
    }

    /** Turns a 2xx response into the result; runs on a background thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** Failure, non-2xx response or cancel (then e.getMessage() is "Canceled"). */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
