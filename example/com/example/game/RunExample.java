/*
 * Plays the example game end to end inside one Robolectric test. It registers the pay service and
 * the plugin package, and starts the order, upgrade and statistics servers. It then builds
 * GameActivity and, through runUntil, waits first for an order, then for a pay result, then for a
 * statistics upload. The key pair made before the test links the two sides: its private half goes
 * to GameApplication and its public half to OrderServer.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obtatec.pay.gsp.IGnPay;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.OrderServer;
import standin.PayService;
import standin.PluginApp;
import standin.StandInHttp;
import standin.StatisticsServer;
import standin.UpgradeServer;

/**
 * Runs the example game under Robolectric, with the stand-ins of stubs/ playing the plugin app,
 * the order, upgrade and statistics servers, and prints what came back at each step. The pay
 * service stays unpaid, so the payment ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class RunExample {
    /** The tables, by the type tag of an uploaded record. */
    private static final String[] TABLES = {"", "session", "activity", "app_event", "error_report"};
    /**
     * Shared by issueKeys and playTheGame, so OrderServer gets the public half of the same pair
     * whose private half the SDK is given.
     */
    private static KeyPair sKeys;

    @BeforeClass
    public static void issueKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        sKeys = generator.generateKeyPair();
        // Set before Robolectric creates GameApplication for the test, so its onCreate finds the
        // key already there.
        GameApplication.sPrivateKey = Base64.getEncoder().encodeToString(sKeys.getPrivate().getEncoded());
    }

    @AfterClass
    public static void stopServers() {
        StandInHttp.stop();
    }

    @Test
    public void playTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginApp.addService(app, IGnPay.class.getName(), "com.obtatec.gsp.pay.PayService", new PayService());
        // The plugin is installed as version 1.0.0, the same version UpgradeServer is started with
        // below.
        PluginApp.install(app, "1.0.0");
        final OrderServer orderServer = OrderServer.start(sKeys.getPublic());
        UpgradeServer.start("1.0.0", new byte[0]);
        final StatisticsServer statisticsServer = new StatisticsServer(new JSONObject().put("version", 0),
                GameApplication.API_KEY);

        // setup takes the activity through create, start and resume, so the plugin check, and
        // after it the purchase, begin here.
        final ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // An order reaching OrderServer shows that the plugin check has ended and buyGems has run.
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !orderServer.orders().isEmpty();
            }
        });
        Map<String, String> order = orderServer.orders().get(0);
        System.out.println("order created: " + order.get("out_order_no") + " " + order.get("subject") + " "
                + order.get("total_fee"));
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return game.get().payResult != null;
            }
        });

        // Pausing and stopping the activity calls ZaltaViaAgent.onPause before the wait for an
        // upload begins.
        game.pause().stop();
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !statisticsServer.uploads().isEmpty();
            }
        });
        List<StatisticsServer.Record> rows = statisticsServer.uploads().get(0);
        System.out.println("rows uploaded to the statistics server: " + rows.size());
        for (StatisticsServer.Record row : rows) {
            // row.type indexes TABLES, so each uploaded type tag must lie from 0 to 4.
            System.out.println("  " + TABLES[row.type] + " " + Arrays.toString(row.texts));
        }
    }

    /** Runs the main looper, its clock kept in step with real time, for 20 s at most. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any idling, so one already true returns at once.
        // Otherwise each pass advances the main looper's clock by 10 ms and sleeps 10 ms of real
        // time, letting worker threads and servers make progress.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the example got no answer");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
