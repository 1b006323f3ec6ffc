/*
 * Simulates the device around the plugin tests. await drives Robolectric's main looper in 10 ms
 * steps against the wall clock, so work that the SDK posts from its own threads or with a delay
 * gets run. setAppInFront fakes the process importance that ActivityManager reports.
 * watchInstaller and playInstaller stand in for the system package installer. A test calls
 * watchInstaller before the step that fires the ACTION_VIEW intent, then calls playInstaller.
 * playInstaller waits for the monitor hit, checks the intent and its file, and then moves the app
 * to the background and back around an optional PluginApp.install.
 */
package com.obtatec.gsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.PluginApp;

/**
 * The device around the plugin tests: waits for the SDK's threads, and plays the system installer
 * and the user's moves between the app and the installer.
 */
public final class PluginDevice {
    /**
     * MIME type that the installer intent must carry; both the monitor's filter and the type check
     * in playInstaller use it.
     */
    public static final String APK_TYPE = "application/vnd.android.package-archive";
    /** How long the installer takes to come up, and how long the user stays on it. */
    private static final long INSTALLER_MS = 300;

    private PluginDevice() {
    }

    /**
     * Runs the main looper, its clock kept in step with real time (the SDK posts delayed work),
     * until {@code condition} holds, for at most 10 s.
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is taken from the wall clock, not the looper's clock, because idleFor moves
        // the looper's fake time forward on its own.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the looper's clock by 10 ms and runs whatever fell due; with the 10 ms
            // sleep below, fake time keeps pace with real time, so a task posted 300 ms ahead runs
            // after about 30 turns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds on the last
            // turn still passes; past the deadline the assertion fails with the awaited item's
            // name.
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            // The real sleep gives the SDK's background threads time to run between looper turns.
            Thread.sleep(10);
        }
    }

    /** Sets the importance of the app's own process, as the ActivityManager reports it. */
    public static void setAppInFront(boolean inFront) {
        Context app = RuntimeEnvironment.getApplication();
        // A one-entry list makes this app the only running process the ActivityManager reports,
        // with its own pid, at FOREGROUND or CACHED importance.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = inFront ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** Starts watching for the installer intent; call before the step that fires it. */
    public static Instrumentation.ActivityMonitor watchInstaller() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType(APK_TYPE);
        // The monitor is registered with no result and block set to false, so a matching start is
        // only counted and not intercepted.
        return ShadowInstrumentation.getInstrumentation().addMonitor(filter, null, false);
    }

    /**
     * Plays the system installer: a moment after the installer intent is seen, the installer comes
     * to the front, installs the plugin at {@code version} (nothing when the user backs out: null),
     * and the app comes back on top.
     *
     * @return the package file the installer was handed
     */
    public static File playInstaller(final Instrumentation.ActivityMonitor monitor, String version) throws Exception {
        await("the installer intent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // checkMonitorHit returns true once the monitor has at least one hit, and it
                // removes the monitor when it does.
                return ShadowInstrumentation.getInstrumentation().checkMonitorHit(monitor, 1);
            }
        });
        // The monitor only counts the start, so the intent itself is read from Robolectric's queue
        // of started activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(APK_TYPE, intent.getType());
        // The intent's data path names the package file on disk; isFile proves the SDK wrote that
        // file before handing it over.
        File file = new File(intent.getData().getPath());
        assertTrue(file.isFile());
        // Waits, sends the app to the background, installs or not, waits, and brings the app back,
        // so the SDK sees the app leave and return with the plugin already in its final state.
        Thread.sleep(INSTALLER_MS);
        setAppInFront(false);
        if (version != null) {
            PluginApp.install(RuntimeEnvironment.getApplication(), version);
        }
        Thread.sleep(INSTALLER_MS);
        setAppInFront(true);
        return file;
    }
}
