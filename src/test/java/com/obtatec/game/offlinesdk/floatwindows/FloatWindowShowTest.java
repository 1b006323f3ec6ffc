/*
 * Traces the window from first show through shrink and drag. It first appears as a 62 dp hint at
 * the default origin (-halfWidth, halfHeight). After 3 s it narrows to the 27 by 77 dp left-side
 * image. While dragged it is restored to full size and held within the half-screen range. On
 * release its x snaps to an edge.
 */
package com.obtatec.game.offlinesdk.floatwindows;

import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.assertWindow;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.dp;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.onlyFloatWindow;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.screen;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowShowTest {

    @Test
    public void showsOneHintWindowAtTheDefaultOriginShrinksToItsEdgeAndSnapsAfterADrag() throws Exception {
        FloatSupport.init();
        int halfWidth = screen().widthPixels / 2;
        int halfHeight = screen().heightPixels / 2;

        Robolectric.buildActivity(Activity.class).setup();
        FloatView view = onlyFloatWindow();
        assertWindow(view, -halfWidth, halfHeight, dp(62), dp(62), "game_float_hint.png");

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertWindow(view, -halfWidth, halfHeight, dp(27), dp(77), "game_float_hide_left_hint.png");

        long downTime = SystemClock.uptimeMillis();
        touch(view, downTime, MotionEvent.ACTION_DOWN, 10, 10);
        // A 1000-pixel drag up and left from (10, 10) runs past both edges; the offsets are
        // clamped to (-halfWidth, -halfHeight), and the window goes back to 62 dp with the hint
        // image.
        touch(view, downTime, MotionEvent.ACTION_MOVE, -990, -990);
        assertWindow(view, -halfWidth, -halfHeight, dp(62), dp(62), "game_float_hint.png");
        // The move is measured from the down point, not from the clamped position: (210, -90)
        // minus (10, 10) is (200, -100), applied to the start (-halfWidth, halfHeight).
        touch(view, downTime, MotionEvent.ACTION_MOVE, 210, -90);
        assertWindow(view, -halfWidth + 200, halfHeight - 100, dp(62), dp(62), "game_float_hint.png");
        // Release snaps x to +halfWidth while y keeps the dragged halfHeight - 100.
        touch(view, downTime, MotionEvent.ACTION_UP, 210, -90);
        assertWindow(view, halfWidth, halfHeight - 100, dp(62), dp(62), "game_float_hint.png");
    }
}
