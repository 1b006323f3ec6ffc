/*
 * Sets up the platform under Robolectric and gives the float window tests a way to find the
 * window, drive it with touches and check it. The window is read back from the shadow window
 * manager, and its layout params and background bitmap are compared with the bundled assets. A tap
 * is checked through the intent it starts and the statistics rows it leaves. Tests call init
 * before building an activity, since a float window shows up once an activity is set up. They read
 * event labels last, after the statistics thread has been drained.
 */
package com.obtatec.game.offlinesdk.floatwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obtatec.game.offlinesdk.AppInfo;
import com.obtatec.game.offlinesdk.GamePlatform;
import com.zaltavia.statistics.database.DataStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** What the float button tests share: init, the float windows on screen, their images and touches. */
final class FloatSupport {
    /**
     * Shared so the tap test can check that the gift list intent carries this key as its app_id
     * extra.
     */
    static final String API_KEY = "float-test-key";
    /**
     * The action the float button's intent carries; answerGiftList registers an activity for it
     * and the tests compare started intents with it.
     */
    static final String GIFT_LIST = "amigoplay.intent.action.GIFT_LIST";

    private FloatSupport() {
    }

    /**
     * Must run before any activity is built; the platform is initialised on the Robolectric
     * application, which is returned so tests can read its shadow.
     */
    static Application init() {
        Application application = RuntimeEnvironment.getApplication();
        AppInfo appInfo = new AppInfo();
        appInfo.setApiKey(API_KEY);
        appInfo.setPrivateKey("unused-in-default-mode");
        GamePlatform.init(application, appInfo);
        return application;
    }

    /** The float windows the window manager holds (the activities' own windows left out). */
    static List<FloatView> floatWindows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        List<FloatView> found = new ArrayList<FloatView>();
        // The shadow lists every view added to the window manager, including each activity's own
        // window, so only FloatView instances are kept.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (view instanceof FloatView) {
                found.add((FloatView) view);
            }
        }
        return found;
    }

    /**
     * Fails unless exactly one float window exists, which also catches a second window being added
     * for a second activity.
     */
    static FloatView onlyFloatWindow() {
        List<FloatView> windows = floatWindows();
        assertEquals(1, windows.size());
        return windows.get(0);
    }

    /** Asserts the window's offsets from the screen centre, its size and its image. */
    static void assertWindow(View view, int x, int y, int width, int height, String image) throws IOException {
        // The cast throws if the window was added with plain ViewGroup params; x and y are
        // compared as offsets, not absolute positions.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals("x", x, params.x);
        assertEquals("y", y, params.y);
        assertEquals("width", width, params.width);
        assertEquals("height", height, params.height);
        // The background must be a BitmapDrawable; sameAs compares size, config and pixels with a
        // fresh decode of the named asset.
        Bitmap shown = ((BitmapDrawable) view.getBackground()).getBitmap();
        assertTrue(image, shown.sameAs(decode(image)));
    }

    static Bitmap decode(String image) throws IOException {
        // Images are read from the app's assets under game/drawable; the stream is closed in
        // finally even if decoding throws.
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("game/drawable/" + image);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    static DisplayMetrics screen() {
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
    }

    /**
     * Converts dp to pixels the way the window sizes are checked, rounding to nearest: at density
     * 1.5, dp(27) is 40.5, which rounds to 41.
     */
    static int dp(int dp) {
        return Math.round(dp * screen().density);
    }

    /** Hands the view one touch event at raw screen point (x, y). */
    static void touch(View view, long downTime, int action, float x, float y) {
        // The event is built with meta state 0 and the current uptime as event time, and is
        // recycled once dispatch returns, so the view must not keep it.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        // Both events share one down time and the same point (10, 10), so there is no move between
        // them and the view sees a click, not a drag.
        long downTime = SystemClock.uptimeMillis();
        touch(view, downTime, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, downTime, MotionEvent.ACTION_UP, 10, 10);
    }

    /** Lets the plugin's gift list activity answer the float button's intent. */
    static ComponentName answerGiftList(ShadowPackageManager packageManager) {
        // The component is registered with an intent filter for GIFT_LIST plus CATEGORY_DEFAULT;
        // implicit startActivity only resolves activities whose filter has the default category.
        // The name is returned so a test can remove the activity later.
        ComponentName giftList = new ComponentName("com.obtatec.gsp", "com.obtatec.gsp.GiftListActivity");
        packageManager.addActivityIfNotPresent(giftList);
        IntentFilter filter = new IntentFilter(GIFT_LIST);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(giftList, filter);
        return giftList;
    }

    /** The labels of the "floatWindows" rows the statistics SDK stored, once its thread is idle. */
    static List<String> floatWindowsEventLabels(Application application) {
        // The statistics rows are written on a thread named MainHandlerThread, so its looper is
        // idled to flush pending writes before the query. The cast assumes that thread is a
        // HandlerThread. If no such thread exists, nothing is flushed and rows may be missing.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("MainHandlerThread".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        List<String> labels = new ArrayList<String>();
        // Reads the label column of every app_event row whose event_name is floatWindows, in
        // cursor order; an empty list means no tap was recorded.
        Cursor cursor = DataStore.getInstance(application).query("app_event", new String[] {"label"},
                "event_name = ?", new String[] {"floatWindows"}, null, null, null);
        while (cursor.moveToNext()) {
            labels.add(cursor.getString(0));
        }
        cursor.close();
        return labels;
    }
}
