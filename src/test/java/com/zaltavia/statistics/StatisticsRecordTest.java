/*
 * Drives ZaltaViaAgent's public calls and reads back the rows they leave in the SDK's database
 * through Stats. Each test starts the shared SDK in setUp, and calls Stats.idle before asserting
 * so that the SDK's handler thread has written everything. The checks cover session ids shared
 * across rows, durations, the app version and network columns, page ends, event params and error
 * reports. Uncaught exceptions must reach both the SDK and the handler that was the default before
 * init.
 */
package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * S1-S4 and S6: what ZaltaViaAgent's calls store in the SDK's database.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsRecordTest {
    /** What reached the default handler that was in place before init. */
    private static final List<Throwable> previousHandler = new ArrayList<Throwable>();

    @Before
    public void setUp() {
        // The handler is only set while the SDK has not been started in this JVM, so init finds it
        // as the default. The error test checks that crashes still reach it, whether or not the
        // SDK reports them.
        if (Stats.app == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previousHandler.add(e));
        }
        Stats.start();
    }

    @Test
    public void resumeAndPauseRecordSessionsAndActivities() throws Exception {
        assertEquals(Stats.APP_ID, ZaltaViaAgent.getAppID());
        assertEquals(Stats.CHANNEL_ID, ZaltaViaAgent.getChannelID());
        assertEquals("2.0.6.f", ZaltaViaAgent.getSDKVersion());

        // With 60 s, the second resume, about 50 ms after the first pause, stays in the same
        // session.
        ZaltaViaAgent.setContinueSessionMillis(60000);
        Activity first = Stats.activity(Stats.FirstActivity.class);
        Activity second = Stats.activity(Stats.SecondActivity.class);
        long start = System.currentTimeMillis();
        ZaltaViaAgent.onResume(first);
        // Each sleep gives a duration of at least 50 ms. The 5000 ms ceiling below fails the test
        // if durations were stored in a finer unit, where 50 ms would be 50,000,000.
        Thread.sleep(50);
        ZaltaViaAgent.onPause(first);
        ZaltaViaAgent.onResume(second); // within the interval
        Thread.sleep(50);
        ZaltaViaAgent.onPause(second);
        Stats.idle();

        ContentValues session = Stats.last("session");
        assertTrue(session.getAsLong("last_quit_time") >= start);
        assertTrue(session.getAsLong("last_quit_time") <= System.currentTimeMillis());
        List<ContentValues> activities = Stats.rows("SELECT * FROM activity ORDER BY _id DESC LIMIT 2");
        assertEquals("SecondActivity", activities.get(0).getAsString("name"));
        // The second activity's referrer is the activity paused just before it.
        assertEquals("FirstActivity", activities.get(0).getAsString("referrer_page"));
        assertEquals("FirstActivity", activities.get(1).getAsString("name"));
        for (ContentValues row : new ContentValues[]{session, activities.get(0), activities.get(1)}) {
            assertEquals(session.getAsString("session_id"), row.getAsString("session_id"));
            assertEquals(Stats.VERSION_NAME, row.getAsString("app_version"));
            assertEquals("wifi", row.getAsString("network_type"));
            long millis = row.getAsLong("duration");
            assertTrue("duration in ms: " + millis, millis >= 50 && millis < 5000);
        }

        int sessions = Stats.count("session");
        // The last pause is now more than 150 ms old, over the 100 ms interval, so this resume
        // must add one session row.
        ZaltaViaAgent.setContinueSessionMillis(100);
        Thread.sleep(150);
        ZaltaViaAgent.onResume(first); // after the interval
        ZaltaViaAgent.onPause(first);
        Stats.idle();
        assertEquals(sessions + 1, Stats.count("session"));
        assertNotEquals(session.getAsString("session_id"), Stats.last("activity").getAsString("session_id"));
    }

    @Test
    public void pageEndRecordsTheMatchingPage() throws Exception {
        Activity first = Stats.activity(Stats.FirstActivity.class);
        ZaltaViaAgent.onResume(first);
        ZaltaViaAgent.onPageStart(first, "shop");
        // Page durations are stored in whole seconds, so 2100 ms must give at least 2.
        Thread.sleep(2100);
        ZaltaViaAgent.onPageEnd(first, "shop");
        ZaltaViaAgent.onPageStart(first, "menu");
        // "other" matches no open page, so "menu" never gets a newPage row and exactly one page is
        // found.
        ZaltaViaAgent.onPageEnd(first, "other");
        ZaltaViaAgent.onPause(first);
        Stats.idle();

        List<ContentValues> pages = Stats.rows("SELECT * FROM app_event WHERE event_name = ?", "newPage");
        assertEquals(1, pages.size());
        JSONObject params = new JSONObject(pages.get(0).getAsString("params"));
        assertEquals("shop", params.getString("name"));
        assertEquals("FirstActivity", params.getString("activity"));
        assertTrue(params.getInt("duration") >= 2);
        assertEquals(Stats.last("session").getAsString("session_id"), pages.get(0).getAsString("session_id"));
    }

    @Test
    public void eventIsRecordedInTheCurrentSession() throws Exception {
        Activity first = Stats.activity(Stats.FirstActivity.class);
        ZaltaViaAgent.onResume(first);
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("coins", 30);
        extra.put("item", "sword");
        ZaltaViaAgent.onEvent(first, "buy", "shop", extra);
        // An empty event id stores nothing, which is why the newest event is still "buy".
        ZaltaViaAgent.onEvent(first, "", "rejected");
        ZaltaViaAgent.onPause(first);
        Stats.idle();

        ContentValues event = Stats.last("app_event");
        assertEquals("buy", event.getAsString("event_name"));
        assertEquals("shop", event.getAsString("label"));
        JSONObject params = new JSONObject(event.getAsString("params"));
        assertEquals(30, params.getInt("coins"));
        assertEquals("sword", params.getString("item"));
        assertEquals(Stats.last("session").getAsString("session_id"), event.getAsString("session_id"));
    }

    @Test
    public void errorsAreRecordedReportedOrUncaught() throws Exception {
        int errors = Stats.count("error_report");
        ZaltaViaAgent.onError(Stats.app, new IllegalStateException("reported"));
        Stats.idle();
        assertEquals(errors + 1, Stats.count("error_report"));
        // Type 1 marks an error passed to onError.
        assertEquals(1, (int) Stats.last("error_report").getAsInteger("type"));

        ZaltaViaAgent.setReportUncaughtExceptions(true);
        // join returns only after the thread's uncaught handler chain has finished, so the counts
        // below already include whatever it wrote.
        crash("uncaught");
        assertEquals(errors + 2, Stats.count("error_report"));
        assertEquals("uncaught", previousHandler.get(previousHandler.size() - 1).getMessage());

        ZaltaViaAgent.setReportUncaughtExceptions(false);
        crash("not reported");
        // With reporting off, no row is added, but the previous handler still receives the crash.
        assertEquals(errors + 2, Stats.count("error_report"));
        assertEquals("not reported", previousHandler.get(previousHandler.size() - 1).getMessage());
        // SDK settings last for the whole JVM, so reporting is switched back on for later tests.
        ZaltaViaAgent.setReportUncaughtExceptions(true);
    }

    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }
}
