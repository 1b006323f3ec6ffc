package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zaltavia.statistics.core.config.RemoteConfig;
import com.zaltavia.statistics.core.config.SdkConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInHttp;
import standin.StatisticsServer;

/**
 * S5: a server with a newer config answers 900 and the SDK takes its config from /stats/sysncfg;
 * with that config's event timeout, a new event schedules an upload of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsConfigSyncTest {

    @Before
    public void setUp() {
        Stats.start();
    }

    @After
    public void tearDown() {
        StandInHttp.stop();
    }

    @Test
    public void status900MakesTheSdkTakeTheServersConfig() throws Exception {
        syncNewerConfig();
        RemoteConfig config = config();
        assertEquals(10, config.getWifiMin());
        assertEquals(300000, config.getWifiMax());
        assertEquals(20, config.getGprsMin());
        assertEquals(40000, config.getGprsMax());
        assertEquals(60, config.getUploadLimit());
        assertEquals(0, config.getEventTimeout());
    }

    @Test
    public void eventTimeoutSchedulesAnUpload() throws Exception {
        StatisticsServer server = syncNewerConfig();
        // Counts the uploads so far, so that only the upload caused by the new event is inspected.
        int before = server.uploads().size();
        ZaltaViaAgent.onEvent(Stats.app, "late");
        Stats.idle();
        // After plain idling there is still no new upload: the event waits for its scheduled
        // upload.
        assertEquals(before, server.uploads().size());

        shadowOf(Stats.sdkLooper()).idleFor(Duration.ofSeconds(60)); // message 599
        boolean sent = false;
        // The first upload after the event must hold an EVENT record whose second text is late.
        for (StatisticsServer.Record record : server.uploads().get(before)) {
            sent |= record.type == StatisticsServer.EVENT && record.texts[1].equals("late");
        }
        assertTrue(sent);
    }

    /** Serves a config one version newer than the SDK's, then lets the SDK upload once. */
    private StatisticsServer syncNewerConfig() throws Exception {
        // One above the current version makes the server's config newer, whatever version the SDK
        // starts with.
        final int version = config().getVersion() + 1;
        StatisticsServer server = new StatisticsServer(new JSONObject().put("version", version)
                .put("wifi_min", 10).put("wifi_max", 300000).put("gprs_min", 20).put("gprs_max", 40000)
                .put("upload_limit", 60).put("event_timeout", 0), Stats.APP_ID);
        Activity activity = Stats.activity(Stats.FirstActivity.class);
        ZaltaViaAgent.onResume(activity);
        ZaltaViaAgent.onEvent(activity, "early");
        ZaltaViaAgent.onPause(activity);
        // Waits until the SDK has stored the server's config, which the version change shows.
        Stats.await("the config sync", () -> config().getVersion() == version);
        return server;
    }

    private static RemoteConfig config() {
        return SdkConfig.getInstance(Stats.app).getRemoteConfig();
    }
}
