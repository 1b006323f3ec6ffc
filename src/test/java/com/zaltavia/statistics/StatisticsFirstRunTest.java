/*
 * Tests a fresh SDK: an event before init is only logged, and page calls after init store nothing
 * while there is no session. After that, the first event opens a session with status 1 and is
 * filed under that session. A later resume with no pause before it opens another session, with
 * status 0.
 */
package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A fresh install: nothing is kept before init or, for pages, without a session; the first event
 * starts the first session.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFirstRunTest {

    @Test
    public void nothingIsRecordedBeforeInitOrWithoutASession() {
        ZaltaViaAgent.setLogEnabled(true);
        ZaltaViaAgent.onEvent(RuntimeEnvironment.getApplication(), "too-early");
        // The log check needs setLogEnabled to have run first, and it matches the whole message
        // text exactly.
        assertTrue(Stats.logged("onEvent , SDK not initialized"));

        Stats.start();
        ZaltaViaAgent.onPageStart(Stats.app, "lobby");
        ZaltaViaAgent.onPageEnd(Stats.app, "lobby");
        Stats.idle();
        // The page end had no session to belong to, so neither an event row nor a session row
        // appears.
        assertEquals(0, Stats.count("app_event") + Stats.count("session"));

        ZaltaViaAgent.onEvent(Stats.app, "first");
        Stats.idle();
        ContentValues session = Stats.last("session");
        assertEquals(1, (int) session.getAsInteger("status")); // the first session ever
        assertEquals("first", Stats.last("app_event").getAsString("event_name"));
        assertEquals(session.getAsString("session_id"), Stats.last("app_event").getAsString("session_id"));

        ZaltaViaAgent.onResume(Stats.activity(Stats.FirstActivity.class)); // no pause yet: a new session
        Stats.idle();
        assertNotEquals(session.getAsString("session_id"), Stats.last("session").getAsString("session_id"));
        assertEquals(0, (int) Stats.last("session").getAsInteger("status"));
    }
}
