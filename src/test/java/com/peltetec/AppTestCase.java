package com.peltetec;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zhy.http.okhttp.OkHttpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.test.platform.app.InstrumentationRegistry;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in server for the JVM, points the app at it (before any Application is created),
 * and starts screens as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static AppServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = AppServer.start(0);
            System.setProperty(CloudsMoveApplication.SERVER_SETTING, server.url());
        }
    }

    /** Every URL the app asked for in this test, before the setting pointed it at the stand-in. */
    private final List<HttpUrl> asked = new CopyOnWriteArrayList<>();

    @Before
    public void recordTheAppsRequests() {
        OkHttpClient.Builder builder = OkHttpUtils.getInstance().getOkHttpClient().newBuilder();
        builder.interceptors().add(0, chain -> {
            asked.add(chain.request().url());
            return chain.proceed(chain.request());
        });
        OkHttpUtils.initClient(builder.build());
    }

    /** The app's requests carry the session and the users' data, so none of them may go out in clear text. */
    @After
    public void everyRequestWasEncrypted() {
        for (HttpUrl url : asked) assertEquals(url.toString(), "https", url.scheme());
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Waits until the app has no request in flight and the screens have had every answer. */
    public static void waitForAnswers() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ultra-ptr 1.0.11 ends a load after (int) (500 - (now - mLoadingStartTime)) ms, and before any pull that
     * start time is 0: the int cast then gives weeks on alternate stretches of about 25 days, and the list's
     * load-more state is never updated. A start time just past makes every load end at once, whatever the date.
     */
    public static void endLoadsAtOnce(PtrFrameLayout ptr) {
        try {
            Field field = PtrFrameLayout.class.getDeclaredField("mLoadingStartTime");
            field.setAccessible(true);
            field.set(ptr, System.currentTimeMillis() - 1000);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the app's requests have ended, leaving their answers queued on the main thread, then destroys
     * the screen as Android does when the user leaves it or turns the device, and lets the answers arrive.
     */
    public static void leaveBeforeTheAnswers(Activity activity) throws InterruptedException {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 10000;
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the app's requests fail from now on, as when its server cannot be reached. */
    public static void loseTheServer() {
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            throw new IOException("server unreachable");
        }).build());
    }

    /** Pulls a list down and lets go, as a finger does. The header's animations are set to take no time: the
     *  test's clock only moves when told to, so an animation would never end. */
    public static void pull(PtrFrameLayout ptr) {
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Taps the load-more footer below a list's rows. */
    public static void loadMore(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** Starts the app from its launcher as Android would and returns the MainActivity it opens. */
    public static MainActivity startApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return startNext(splash, MainActivity.class);
    }

    /** Waits for the activity that {@code from} started, checks its class and starts it. */
    public static <T extends Activity> T startNext(final Activity from, Class<T> type) {
        final ShadowActivity shadow = shadowOf(from);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result that {@code finished} set back to {@code caller}, which started it for a result. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Posts to the stand-in server as the signed-in user, for setting up data a test needs quickly. */
    public static JSONObject api(String path, String... keyValues) throws Exception {
        FormBody.Builder body = new FormBody.Builder().add("signLogin", CloudsMoveApplication.instance.signLogin);
        for (int i = 0; i < keyValues.length; i += 2) body.add(keyValues[i], keyValues[i + 1]);
        Request request = new Request.Builder().url(server.url() + "/app/" + path).post(body.build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }
}
