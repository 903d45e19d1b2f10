// Replacement for the okhttputils 2.x library (not served here): one built request with optional
// per-call timeouts, run asynchronously on okhttp3 with callbacks posted to the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Request request;
    private final boolean reportProgress;
    private long connTimeOut, readTimeOut, writeTimeOut;

    public RequestCall(Request request, boolean reportProgress) {
        this.request = request;
        this.reportProgress = reportProgress;
    }

    public RequestCall connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    public RequestCall readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public RequestCall writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    public void execute(Callback<?> callback) {
        start(callback);
    }

    private <T> void start(final Callback<T> callback) {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            // Derived clients share the dispatcher and pool, so cancelTag still finds the call.
            OkHttpClient.Builder builder = client.newBuilder();
            if (connTimeOut > 0) builder.connectTimeout(clamp(connTimeOut), TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) builder.readTimeout(clamp(readTimeOut), TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) builder.writeTimeout(clamp(writeTimeOut), TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        Request req = request;
        if (reportProgress && req.body() != null) {
            req = req.newBuilder().method(req.method(), new CountingBody(req.body(), callback)).build();
        }
        final Request sent = req;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onBefore(sent);
        } else {
            MAIN.post(() -> callback.onBefore(sent));
        }
        client.newCall(sent).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        fail(callback, call, null);
                    } else if (!response.isSuccessful()) {
                        fail(callback, call, new IOException("request failed, response code is: " + response.code()));
                    } else {
                        final T result = callback.parseNetworkResponse(response);
                        MAIN.post(() -> {
                            if (call.isCanceled()) {
                                callback.onError(call, new IOException("Canceled"));
                            } else {
                                callback.onResponse(result);
                            }
                        });
                    }
                } catch (Exception e) {
                    fail(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Posts onError; a call stopped by cancelTag always reports the message "Canceled". */
    private static void fail(final Callback<?> callback, final Call call, Exception e) {
        final Exception error = call.isCanceled() || e == null ? new IOException("Canceled") : e;
        MAIN.post(() -> callback.onError(call, error));
    }

    private static long clamp(long ms) {
        return Math.min(ms, Integer.MAX_VALUE);
    }

    /** Request body that reports how much of the wrapped body has been written. */
    private static final class CountingBody extends RequestBody {
        private final RequestBody body;
        private final Callback<?> callback;

        CountingBody(RequestBody body, Callback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total <= 0) return;
                    final float progress = Math.min(1f, (float) written / total);
                    int percent = (int) (progress * 100);
                    if (percent != lastPercent) { // at most ~100 posts per upload
                        lastPercent = percent;
                        MAIN.post(() -> callback.inProgress(progress));
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
