/*
 * Checks how long the float window lives across activities. A pause or stop starts delayed checks
 * on raw threads, and the test joins them with awaitDestroyChecks before looking at the window
 * manager. While the app's own activities hand over, the same window stays. Once the process list
 * reports the app as cached, the checks post its removal to the main looper. Resuming an activity
 * afterwards shows the same FloatView instance again, so the view is reused rather than rebuilt.
 */
package com.obtatec.game.offlinesdk.floatwindows;

import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.floatWindows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowLifecycleTest {

    @Test
    public void keptBetweenTheAppsOwnActivitiesAndRemovedWhenAnotherAppIsOnTop() throws Exception {
        Application application = FloatSupport.init();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        FloatView view = FloatSupport.onlyFloatWindow();

        // Pausing the first activity before the second is set up, and stopping it only afterwards,
        // mirrors a real activity switch. Together the pause and the stop start the two checks
        // awaited below.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        awaitDestroyChecks(2);
        shadowOf(Looper.getMainLooper()).idle();
        // No process list has been set at this point, and the checks leave the window in place.
        assertSame(view, FloatSupport.onlyFloatWindow());

        // The fake process carries the app's package name with IMPORTANCE_CACHED, which the checks
        // treat as the app not being on top.
        RunningAppProcessInfo process = new RunningAppProcessInfo(application.getPackageName(), 1, null);
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        second.pause().stop();
        awaitDestroyChecks(2);
        // The checks have ended but their removal is only posted, so the window stays until the
        // main looper runs it.
        assertEquals("removed on the main thread only", 1, floatWindows().size());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(floatWindows().isEmpty());

        second.restart().resume();
        assertSame(view, FloatSupport.onlyFloatWindow());
    }

    /**
     * Joins the delayed checks FloatWindowsManager starts on a pause or stop: raw threads that
     * sleep 1-3 s and then post the removal (unless the app is on top) to the main thread.
     */
    private static void awaitDestroyChecks(int count) throws InterruptedException {
        // Polls up to 100 times at 10 ms, about 1 s in all, for threads with any frame in
        // FloatWindowsManager or its nested classes; startsWith also matches names like
        // FloatWindowsManager$1.
        Set<Thread> checks = new HashSet<Thread>();
        for (int i = 0; i < 100 && checks.size() < count; i++) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith(FloatWindowsManager.class.getName())) {
                        checks.add(thread.getKey());
                        break;
                    }
                }
            }
            Thread.sleep(10);
        }
        // Finding more threads than expected in one scan also fails, since the set can pass count
        // before the loop stops.
        assertEquals(count, checks.size());
        for (Thread check : checks) {
            // Each join waits up to 5 s, which covers the 1-3 s sleep; a check still running after
            // that is not waited for.
            check.join(5000);
        }
    }
}
