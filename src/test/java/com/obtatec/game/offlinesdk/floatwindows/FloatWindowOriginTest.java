/*
 * Checks that an origin set on the platform before any activity exists decides where the float
 * window first appears and which way it shrinks. With RIGHT_TOP, the window sits at offsets
 * (halfWidth, -halfHeight), the reverse of the default origin in both axes. It shows the 62 dp
 * hint image first. After 3 s it becomes the 27 by 77 dp right-side image at the same offsets.
 */
package com.obtatec.game.offlinesdk.floatwindows;

import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.assertWindow;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.dp;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.onlyFloatWindow;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.screen;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.obtatec.gsp.GnCommplatform;
import com.obtatec.gsp.GnEFloatingBoxPositionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowOriginTest {

    @Test
    public void showsAtTheOriginSetOnThePlatformAndShrinksToThatSide() throws Exception {
        Application application = FloatSupport.init();
        // Must be set before the activity is built, since the window takes its position when it is
        // first added.
        GnCommplatform.getInstance(application).setFloatingBoxOriginPosition(GnEFloatingBoxPositionModel.RIGHT_TOP);
        int halfWidth = screen().widthPixels / 2;
        int halfHeight = screen().heightPixels / 2;

        Robolectric.buildActivity(Activity.class).setup();
        FloatView view = onlyFloatWindow();
        assertWindow(view, halfWidth, -halfHeight, dp(62), dp(62), "game_float_hint.png");

        // Runs the delayed shrink that is posted when the window is first shown.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertWindow(view, halfWidth, -halfHeight, dp(27), dp(77), "game_float_hide_right_hint.png");
    }
}
