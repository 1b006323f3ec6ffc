/*
 * Each round resumes an activity, logs one event and pauses, and the pause starts the quit check
 * that uploads to StatisticsServer. Uploaded records and stored rows are turned into the same
 * signature strings and compared as sets. The tests cover a successful upload (rows deleted,
 * newest session kept and marked uploaded), a rejected app key, an unreachable server, the upload
 * switch being off, byte counting on mobile data, and a record too large for a batch.
 */
package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.core.record.ErrorRecordFactory;
import com.zaltavia.statistics.core.record.RecordBatch;
import com.zaltavia.statistics.exception.WriteException;
import com.zaltavia.statistics.job.UploadJob;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import standin.StandInHttp;
import standin.StatisticsServer;

/**
 * S5: after the app leaves the foreground, the quit check uploads the stored rows to the statistics
 * server stand-in, and the server's answer decides what happens to them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {
    private StatisticsServer server;

    @Before
    public void setUp() throws Exception {
        Stats.start();
        ZaltaViaAgent.setUploadEnabled(true);
        // A server built with another app id rejects the SDK's uploads, as
        // rejectedUploadKeepsItsRows shows.
        server = new StatisticsServer(new JSONObject().put("version", 0), Stats.APP_ID);
    }

    @After
    public void tearDown() {
        // Stopped after every test. The offline test stops it earlier, before its round.
        StandInHttp.stop();
    }

    @Test
    public void uploadCarriesTheStoredRowsThat901Deletes() throws Exception {
        int before = round("first");
        Set<String> stored = storedRows();
        // Both sides are sets, so upload order does not matter; equal rows collapse to one
        // signature on both sides.
        assertEquals(stored, signatures(awaitUpload(before)));
        // The newest session goes on, so it stays, marked as uploaded.
        assertEquals(0, Stats.count("app_event") + Stats.count("activity"));
        // The kept session is marked with has_uploaded 1.
        assertEquals(1, (int) Stats.last("session").getAsInteger("has_uploaded"));
        assertEquals(1, Stats.count("session"));

        before = round("second");
        stored = storedRows();
        List<StatisticsServer.Record> second = awaitUpload(before);
        assertEquals(stored, signatures(second));
        for (StatisticsServer.Record record : second) {
            // The second upload must carry nothing from the first round, whose rows were deleted
            // after the first upload.
            assertFalse(Arrays.asList(record.texts).contains("first"));
        }
    }

    @Test
    public void rejectedUploadKeepsItsRows() throws Exception {
        server = new StatisticsServer(new JSONObject().put("version", 0), "another-app");
        round("rejected");
        Stats.await("the rejection", () -> Stats.logged("your app key is not authorized"));
        // Run directly on the test thread; the one "rejected" event row must remain afterwards, so
        // a rejected upload deletes nothing.
        new UploadJob(Stats.app).run(); // as the next start does first
        assertEquals(1, events("rejected"));
    }

    @Test
    public void unreachableServerKeepsTheRows() throws Exception {
        // Stopping the server before the round makes the quit check's send fail.
        StandInHttp.stop();
        round("offline");
        Stats.await("the failed send", () -> Stats.logged("send data failed"));
        new UploadJob(Stats.app).run();
        assertEquals(1, events("offline"));
    }

    @Test
    public void onlyUploadsOnMobileDataCountTowardItsDailyBytes() throws Exception {
        PreferenceOperator prefs = PreferenceOperator.getInstance(Stats.app);
        awaitUpload(round("on-wifi"));
        // An upload over Wi-Fi adds no bytes to the daily count.
        assertEquals(0, prefs.getUploadedBytesToday());

        shadowOf((ConnectivityManager) Stats.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        char[] label = new char[6000]; // over the smallest batch sent on mobile data
        Arrays.fill(label, 'x');
        // A 6000-character label makes the mobile upload larger than 6000 bytes, which the daily
        // count must then exceed.
        ZaltaViaAgent.onEvent(Stats.app, "large", new String(label));
        awaitUpload(round("on-mobile"));
        assertTrue(prefs.getUploadedBytesToday() > 6000);
    }

    @Test
    public void recordThatDoesNotFitLeavesNoSubPackage() throws Exception {
        RecordBatch batch = RecordBatch.create(Stats.app, 1000, false);
        ErrorRecordFactory record = new ErrorRecordFactory();
        record.setMessage("longer than the room left in the batch");
        try {
            // The record cannot be appended, and the sub-package count must still be 0, so a
            // failed append leaves no empty sub-package behind.
            batch.tryAppendOneRecord(record, 30);
            fail("the record fits");
        } catch (WriteException expected) {
            assertEquals(0, batch.getSubPackageCount());
        }
    }

    @Test
    public void uploadDisabledSendsNothing() throws Exception {
        ZaltaViaAgent.setUploadEnabled(false);
        int before = round("kept");
        Stats.await("the quit check", () -> Stats.logged("upload switch is off"));
        // With the switch off, the upload count stays at its value from before the round.
        assertEquals(before, server.uploads().size());
        assertEquals(1, events("kept"));
    }

    /** Resume, an event, pause: the pause starts the quit check. Returns the uploads so far. */
    private int round(String eventId) {
        // Counted before the round, so awaitUpload can index the first upload this round causes.
        int uploads = server.uploads().size();
        Activity activity = Stats.activity(Stats.FirstActivity.class);
        ZaltaViaAgent.onResume(activity);
        ZaltaViaAgent.onEvent(activity, eventId, "label", Collections.<String, Object>singletonMap("level", 7));
        ZaltaViaAgent.onPause(activity);
        Stats.idle();
        return uploads;
    }

    private List<StatisticsServer.Record> awaitUpload(int before) throws Exception {
        // Waits until the list grows past before, then returns the upload at index before, the
        // first one after the round.
        Stats.await("an upload", () -> server.uploads().size() > before);
        return server.uploads().get(before);
    }

    private static int events(String eventId) {
        return Stats.rows("SELECT _id FROM app_event WHERE event_name = ?", eventId).size();
    }

    /** Every row of the four tables, in the form signatures gives the uploaded records. */
    private static Set<String> storedRows() {
        Set<String> rows = new TreeSet<String>();
        for (ContentValues r : Stats.rows("SELECT * FROM session")) {
            // Session numbers are state, status, last quit time in seconds and duration. A quit at
            // 12345 ms gives 12, and the upload sends whole seconds.
            rows.add(signature(StatisticsServer.SESSION, r, new int[]{r.getAsInteger("state"),
                    r.getAsInteger("status"), (int) (r.getAsLong("last_quit_time") / 1000),
                    r.getAsInteger("duration")}, "session_id"));
        }
        for (ContentValues r : Stats.rows("SELECT * FROM activity")) {
            rows.add(signature(StatisticsServer.ACTIVITY, r, new int[]{r.getAsInteger("status"),
                    r.getAsInteger("duration")}, "session_id", "name", "referrer_page"));
        }
        for (ContentValues r : Stats.rows("SELECT * FROM app_event")) {
            rows.add(signature(StatisticsServer.EVENT, r, new int[0], "session_id", "event_name", "label", "params"));
        }
        for (ContentValues r : Stats.rows("SELECT * FROM error_report")) {
            rows.add(signature(StatisticsServer.ERROR, r, new int[]{r.getAsInteger("type")}, "message", "hash"));
        }
        return rows;
    }

    /**
     * Builds a string of the type, the row time in seconds, the numbers, then the texts followed
     * by the four device columns. This is the same shape signatures builds from an uploaded
     * record's texts and key.
     */
    private static String signature(int type, ContentValues row, int[] numbers, String... texts) {
        String[] values = new String[texts.length + 4];
        for (int i = 0; i < texts.length; i++) {
            values[i] = row.getAsString(texts[i]);
        }
        String[] key = {"network_type", "app_version", "wifi_hot_spot_mac", "base_station_info"};
        for (int i = 0; i < 4; i++) {
            values[texts.length + i] = row.getAsString(key[i]);
        }
        return type + " " + row.getAsLong("time") / 1000 + " " + Arrays.toString(numbers) + " " + Arrays.toString(values);
    }

    private static Set<String> signatures(List<StatisticsServer.Record> records) {
        Set<String> signatures = new TreeSet<String>();
        for (StatisticsServer.Record r : records) {
            // The record's four key values go after its texts, the same order in which signature
            // appends the device columns.
            String[] values = Arrays.copyOf(r.texts, r.texts.length + 4);
            System.arraycopy(r.key, 0, values, r.texts.length, 4);
            signatures.add(r.type + " " + r.time + " " + Arrays.toString(r.numbers) + " " + Arrays.toString(values));
        }
        return signatures;
    }
}
