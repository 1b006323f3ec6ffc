/*
 * Tests call start in setUp, act through ZaltaViaAgent, then call idle or await before reading the
 * database with rows, count or last, or the SDK log with logged.
 */
package com.zaltavia.statistics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;

import com.zaltavia.statistics.database.DataStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the statistics tests share. Each test class runs in its own JVM, where the SDK is started
 * once and keeps the first test's application, its database and its handler thread.
 */
final class Stats {
    static final String APP_ID = "stats-app";
    static final String CHANNEL_ID = "stats-channel";
    static final String VERSION_NAME = "2.3";
    /**
     * Null until the first start. StatisticsRecordTest checks it to set its handler before init.
     */
    static Application app;

    public static class FirstActivity extends Activity {
    }

    public static class SecondActivity extends Activity {
    }

    private Stats() {
    }

    /** Starts the SDK once, with logging on; then puts the SDK's device on Wi-Fi. */
    static Application start() {
        if (app == null) {
            app = RuntimeEnvironment.getApplication();
            // Set before init, so every row stores 2.3 as app_version.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .versionName = VERSION_NAME;
            // Logging goes on before init, so the SDK's messages reach ShadowLog for logged.
            ZaltaViaAgent.setLogEnabled(true);
            ZaltaViaAgent.init(app, APP_ID, CHANNEL_ID);
        }
        // Robolectric resets the device before each test, so this is done each time.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        idle();
        return app;
    }

    static Activity activity(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type).get();
    }

    /** Waits until the SDK's handler thread has run every job posted so far. */
    static void idle() {
        shadowOf(sdkLooper()).idle();
    }

    static Looper sdkLooper() {
        // The SDK's handler thread is found by its name; before init there is none and this
        // throws.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "MainHandlerThread".equals(thread.getName())) {
                return ((HandlerThread) thread).getLooper();
            }
        }
        throw new IllegalStateException("SDK not started");
    }

    /** The rows a query gives, read through the SDK's own database. */
    static List<ContentValues> rows(String sql, String... args) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        // The args fill the query's ? placeholders in order.
        Cursor cursor = DataStore.getInstance(app).rawQuery(sql, args);
        while (cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    static int count(String table) {
        return rows("SELECT _id FROM " + table).size();
    }

    /** The newest row of a table. */
    static ContentValues last(String table) {
        List<ContentValues> rows = rows("SELECT * FROM " + table + " ORDER BY _id DESC LIMIT 1");
        // Gives null for an empty table, so a chained getAsString or getAsInteger then throws.
        return rows.isEmpty() ? null : rows.get(0);
    }

    static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZaltaViaAgent")) {
            // Only an exact, whole-message match under the ZaltaViaAgent tag counts.
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** Polls the condition for up to 10 s, then lets the SDK's handler thread finish its work. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // 500 polls of 20 ms give the 10 s limit.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        if (!condition.call()) {
            fail("timed out waiting for " + what);
        }
        // Idle afterwards, so jobs the SDK posted while the condition became true also finish
        // before the test asserts.
        idle();
    }
}
