/*
 * Checks the session and page rules directly. SessionManager is given nanoTime offsets,
 * SessionUtils wall-clock millis and stored sessions. The page rules are then driven through agent
 * calls, and the device columns are checked on every kind of row. Robolectric shadows supply the
 * Wi-Fi BSSID, and the assertions compare it with the stored column. The shared SDK is started in
 * setUp, and each check reads the database after Stats.idle.
 */
package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zaltavia.statistics.core.SessionManager;
import com.zaltavia.statistics.core.record.Session;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.Md5Utils;
import com.zaltavia.statistics.util.SessionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rules S1-S4 rest on: when a session is new, when a page end counts, and the columns every
 * record carries.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsRulesTest {

    @Before
    public void setUp() {
        Stats.start();
    }

    @Test
    public void newSessionDecision() throws Exception {
        SessionManager sessions = SessionManager.getInstance(Stats.app);
        long start = System.nanoTime();
        long second = TimeUnit.SECONDS.toNanos(1);
        // The session and its activity start at the same nanoTime, the base of every offset below.
        sessions.startSession("rule-session", start, false);
        sessions.startActivity("RuleActivity", start);
        // A resume without a pause: under 30 s after the activity started it is the same session,
        // from 30 s to 60 s a new one.
        assertFalse(sessions.isNewSessionWithInterval(start + 29 * second, 120000));
        assertTrue(sessions.isNewSessionWithInterval(start + 45 * second, 120000));
        // After a pause: new once the pause has lasted the interval.
        sessions.endActivity(start + 100 * second);
        // The pause began at 100 s, so 219 s is a 119 s pause, under 120000 ms. At 220 s the pause
        // is exactly 120 s, which already counts as new.
        assertFalse(sessions.isNewSessionWithInterval(start + 219 * second, 120000));
        assertTrue(sessions.isNewSessionWithInterval(start + 220 * second, 120000));
        // An event starts a new session once the session is a day old.
        assertFalse(sessions.isNewSession(start + TimeUnit.HOURS.toNanos(23)));
        // Exactly 24 hours after the start is enough, so the day limit is inclusive.
        assertTrue(sessions.isNewSession(start + TimeUnit.HOURS.toNanos(24)));

        // With no session in memory (after a restart), the stored last quit time decides.
        ZaltaViaAgent.setContinueSessionMillis(30000);
        Session stored = new Session();
        // A stored session with no last time counts as new.
        assertTrue(SessionUtils.isNewSession(stored, 1000000L));
        stored.setLastTime(1000000L);
        // With the 30 s interval set above, 1029000 is 29 s after the stored 1000000 and continues
        // the session, while 1031000 is 31 s after it and is new.
        assertFalse(SessionUtils.isNewSession(stored, 1029000L));
        assertTrue(SessionUtils.isNewSession(stored, 1031000L));
        // A time earlier than the stored quit also counts as new.
        assertTrue(SessionUtils.isNewSession(stored, 999000L));
        // The new session then keeps the gap since the newest stored session's last quit, at least
        // the default 30 s.
        long lastQuit = System.currentTimeMillis() - 100000;
        // This stored session quit 100 s before now, so it is the newest when getInterval reads
        // it.
        SessionUtils.saveSession(Stats.app, SessionUtils.createSession(Stats.app, lastQuit - 5000, lastQuit));
        // 100000 ms after that quit, the gap is kept as it is.
        assertEquals(100000, SessionUtils.getInterval(Stats.app, lastQuit + 100000, false));
        // A 1000 ms gap is below the 30000 ms default, so 30000 is returned.
        assertEquals(30000, SessionUtils.getInterval(Stats.app, lastQuit + 1000, false));
    }

    @Test
    public void pageEndMustMatchTheSessionActivityAndName() throws Exception {
        ZaltaViaAgent.setContinueSessionMillis(60000);
        Activity first = Stats.activity(Stats.FirstActivity.class);
        Activity second = Stats.activity(Stats.SecondActivity.class);
        int pages = pages().size();
        ZaltaViaAgent.onResume(first);
        ZaltaViaAgent.onPageStart(first, "started-in-first");
        ZaltaViaAgent.onPause(first);
        ZaltaViaAgent.onResume(second); // the same session
        // This page started in another activity, so its end here records nothing, even within one
        // session.
        ZaltaViaAgent.onPageEnd(second, "started-in-first");
        ZaltaViaAgent.onPageStart(second, "started-in-old-session");
        ZaltaViaAgent.onPause(second);
        ZaltaViaAgent.setContinueSessionMillis(1);
        Thread.sleep(10);
        ZaltaViaAgent.onResume(second); // a new session
        // This page started in the previous session, so its end in the new one records nothing.
        ZaltaViaAgent.onPageEnd(second, "started-in-old-session");
        ZaltaViaAgent.onPageStart(second, "matching");
        ZaltaViaAgent.onPageEnd(second, "matching");
        ZaltaViaAgent.onPause(second);
        Stats.idle();

        List<ContentValues> after = pages();
        // Only "matching" adds a row, and it is the newest because pages() orders by _id.
        assertEquals(pages + 1, after.size());
        assertTrue(after.get(after.size() - 1).getAsString("params").contains("\"name\":\"matching\""));
    }

    @Test
    public void recordsCarryTheDeviceColumns() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The BSSID set on the shadow connection is what every row must carry as
        // wifi_hot_spot_mac.
        shadowOf(wifi).setBSSID("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) Stats.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ZaltaViaAgent.setLocationEnabled(true);
        Activity first = Stats.activity(Stats.FirstActivity.class);
        ZaltaViaAgent.onResume(first);
        ZaltaViaAgent.onEvent(first, "plain");
        IllegalStateException error = new IllegalStateException("columns");
        ZaltaViaAgent.onError(first, error);
        ZaltaViaAgent.onPause(first);
        Stats.idle();

        for (String table : new String[]{"activity", "app_event", "error_report"}) {
            ContentValues row = Stats.last(table);
            assertEquals("wifi", row.getAsString("network_type"));
            assertEquals(Stats.VERSION_NAME, row.getAsString("app_version"));
            assertEquals("0a:1b:2c:3d:4e:5f", row.getAsString("wifi_hot_spot_mac"));
        }
        ContentValues event = Stats.last("app_event");
        // Without a label or params, the event stores empty strings, not null.
        assertEquals("", event.getAsString("label"));
        assertEquals("", event.getAsString("params"));
        // The message is the stack trace; the hash is the MD5 of its keyed MD5.
        ContentValues report = Stats.last("error_report");
        String trace = CommonUtils.stackTrace(error);
        assertEquals(trace, report.getAsString("message"));
        assertEquals(Md5Utils.md5(Md5Utils.md5(CommonUtils.getSecretKey() + trace)), report.getAsString("hash"));
    }

    private static List<ContentValues> pages() {
        return Stats.rows("SELECT params FROM app_event WHERE event_name = ? ORDER BY _id", "newPage");
    }
}
