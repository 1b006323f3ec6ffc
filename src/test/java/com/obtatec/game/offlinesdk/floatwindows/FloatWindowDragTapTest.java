/*
 * Checks that a tap right after a drag is not swallowed. After the window has shrunk to its edge,
 * a drag and release moves it, and the next tap must still start the gift list intent and record
 * exactly one float window click label. That one label also shows that the drag itself records no
 * click.
 */
package com.obtatec.game.offlinesdk.floatwindows;

import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.onlyFloatWindow;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.tap;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowDragTapTest {

    @Test
    public void theFirstTapAfterADragOutOfTheEdgeStateOpensTheGiftList() throws Exception {
        Application application = FloatSupport.init();
        FloatSupport.answerGiftList(shadowOf(application.getPackageManager()));
        Robolectric.buildActivity(Activity.class).setup();
        FloatView view = onlyFloatWindow();
        // Runs the 3 s of delayed work so the window has shrunk to its edge before the drag
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        long downTime = SystemClock.uptimeMillis();
        touch(view, downTime, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving from (10, 10) to (210, -90) is a drag of 200 right and 100 up, well beyond a
        // click.
        touch(view, downTime, MotionEvent.ACTION_MOVE, 210, -90);
        touch(view, downTime, MotionEvent.ACTION_UP, 210, -90);
        // Lets work posted on release run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        tap(view);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(FloatSupport.GIFT_LIST, shadowOf(application).getNextStartedActivity().getAction());
        // A single label proves the drag added no click row; only the tap did.
        assertEquals("[点击悬浮窗]", FloatSupport.floatWindowsEventLabels(application).toString());
    }
}
