/*
 * Checks what a tap on the float window does. The hint image is replaced by the normal one, and
 * the gift list intent is started with the source, app id and game package extras. One
 * floatWindows statistics row is stored per tap. When no activity answers the intent, nothing is
 * started but the row is still written.
 */
package com.obtatec.game.offlinesdk.floatwindows;

import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.assertWindow;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.dp;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.onlyFloatWindow;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.screen;
import static com.obtatec.game.offlinesdk.floatwindows.FloatSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTapTest {

    @Test
    public void tapClearsTheHintSendsTheEventAndOpensTheGiftListOnlyWhenAnActivityAnswers() throws Exception {
        Application application = FloatSupport.init();
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        ComponentName giftList = FloatSupport.answerGiftList(packageManager);
        Robolectric.buildActivity(Activity.class).setup();
        FloatView view = onlyFloatWindow();

        tap(view);
        // idle runs only tasks already due, so the 3 s shrink has not happened and the window is
        // still 62 dp at the default origin.
        shadowOf(Looper.getMainLooper()).idle();
        assertWindow(view, -screen().widthPixels / 2, screen().heightPixels / 2, dp(62), dp(62),
                "game_float_normal.png");
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(FloatSupport.GIFT_LIST, started.getAction());
        // The extras identify the float view as the source, the platform's api key as app_id and
        // the game's own package name.
        assertEquals("gameofflinesdk_floatview", started.getStringExtra("source"));
        assertEquals(FloatSupport.API_KEY, started.getStringExtra("app_id"));
        assertEquals(application.getPackageName(), started.getStringExtra("key_game_package"));
        assertEquals("[点击悬浮窗]", FloatSupport.floatWindowsEventLabels(application).toString());

        // With the gift list activity gone, the implicit intent no longer resolves.
        packageManager.removeActivity(giftList);
        tap(view);
        assertNull(shadowOf(application).getNextStartedActivity());
        // The second tap adds a row even though no activity was started; the label helper flushes
        // the statistics thread itself.
        assertEquals(2, FloatSupport.floatWindowsEventLabels(application).size());
    }
}
