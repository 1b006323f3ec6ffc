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
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.Looper;

import com.zaltavia.statistics.database.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTapTest {
    private static final String GIFT_LIST = "amigoplay.intent.action.GIFT_LIST";

    @Test
    public void tapClearsTheHintSendsTheEventAndOpensTheGiftListOnlyWhenAnActivityAnswers() throws Exception {
        Application application = FloatSupport.init();
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        ComponentName giftList = new ComponentName("com.obtatec.gsp", "com.obtatec.gsp.GiftListActivity");
        packageManager.addActivityIfNotPresent(giftList);
        IntentFilter filter = new IntentFilter(GIFT_LIST);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(giftList, filter);
        Robolectric.buildActivity(Activity.class).setup();
        FloatView view = onlyFloatWindow();

        tap(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertWindow(view, -screen().widthPixels / 2, screen().heightPixels / 2, dp(62), dp(62),
                "game_float_normal.png");
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(GIFT_LIST, started.getAction());
        assertEquals("gameofflinesdk_floatview", started.getStringExtra("source"));
        assertEquals(FloatSupport.API_KEY, started.getStringExtra("app_id"));
        assertEquals(application.getPackageName(), started.getStringExtra("key_game_package"));
        assertEquals("[点击悬浮窗]", floatWindowsEventLabels(application).toString());

        packageManager.removeActivity(giftList);
        tap(view);
        assertNull(shadowOf(application).getNextStartedActivity());
        assertEquals(2, floatWindowsEventLabels(application).size());
    }

    /** The labels of the "floatWindows" rows the statistics SDK stored, once its thread is idle. */
    private static List<String> floatWindowsEventLabels(Application application) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("MainHandlerThread".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        List<String> labels = new ArrayList<String>();
        Cursor cursor = DataStore.getInstance(application).query("app_event", new String[] {"label"},
                "event_name = ?", new String[] {"floatWindows"}, null, null, null);
        while (cursor.moveToNext()) {
            labels.add(cursor.getString(0));
        }
        cursor.close();
        return labels;
    }
}
