/*
 * Drives loginAccount through both of its activity hops. The game starts AssistActivity for a
 * result, and AssistActivity starts the login screen. answerLoginScreen feeds that screen a result
 * code. The listener stores whatever it gets in mResult, whose type shows the branch taken. The
 * statistics row and the present-event timestamp are written asynchronously, so they are polled
 * with PluginFixture.await.
 */
package com.obtatec.gsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.obtatec.gsp.dao.GnSDKSharedPreferences;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.obtatec.gsp.service.account.sdk.listener.IGnUiListener;
import com.obtatec.gsp.service.activity.AssistActivity;
import com.zaltavia.statistics.database.DataStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.AccountService;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String LOGIN_SCREEN = "com.obtatec.account.activity.GSPLoginActivity";

    /**
     * Volatile because the listener may be called off the test thread; a JSONObject, the string
     * cancel or an Exception tells which callback ran.
     */
    private volatile Object mResult;

    private final IGnUiListener mListener = new IGnUiListener() {
        @Override
        public void onComplete(JSONObject accountStatus) {
            mResult = accountStatus;
        }

        @Override
        public void onCancel() {
            mResult = "cancel";
        }

        @Override
        public void onError(Exception e) {
            mResult = e;
        }
    };

    @Test
    public void loginScreenResultReachesTheListenerAndTheStatistics() throws Exception {
        AccountService account = new AccountService();
        account.signIn(PluginFixture.APP_ID, "player-7", "13900000000", "token-7");
        // This value comes back later as the stored present-event timestamp.
        account.addPresentEvent("1700000000");
        GnCommplatformImplForBase platform = PluginFixture.start(account);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        platform.loginAccount(game, 77, true, mListener);
        platform.loginAccount(game, 77, true, mListener); // a double tap, within 2 s: opens nothing
        ShadowActivity.IntentForResult login = answerLoginScreen(game, 1001,
                new Intent().putExtra("accountStatus", "{\"playerId\":\"player-7\"}"));
        // The request code given to loginAccount is passed through to the login screen, along with
        // mode 1, the app id under a and the type name GAME.
        assertEquals(77, login.requestCode);
        assertEquals(1, login.intent.getIntExtra("mode", 0));
        assertEquals(PluginFixture.APP_ID, login.intent.getStringExtra("a"));
        assertEquals("GAME", login.intent.getStringExtra("GnEType"));
        // Result code 1001 with an accountStatus extra reaches onComplete as parsed JSON.
        assertEquals("player-7", ((JSONObject) mResult).getString("playerId"));
        JSONObject event = new JSONObject(PluginFixture.await(() -> loginPageEvent(game)));
        assertEquals("player-7", event.getString("playerId"));
        assertEquals(PluginFixture.APP_ID, event.getString("gameAppId"));
        // Empty is mapped to null so await keeps polling until the timestamp is stored.
        assertEquals("1700000000", PluginFixture.await(() -> {
            String stamp = GnSDKSharedPreferences.getInstance(game).getPresentEeventTimestamp();
            return stamp.isEmpty() ? null : stamp;
        }));

        Thread.sleep(2000); // the SDK times its 2 s between calls on the wall clock
        platform.loginAccount(game, 78, true, mListener);
        // Result code 1010 with no data reaches onCancel.
        answerLoginScreen(game, 1010, null);
        assertEquals("cancel", mResult);
    }

    /** Runs the AssistActivity that the game started and answers the login screen it opens. */
    private static ShadowActivity.IntentForResult answerLoginScreen(Activity game, int resultCode, Intent data) {
        // getNextStartedActivityForResult takes the oldest intent not yet read; if the double tap
        // had started a second one, it would still be queued.
        Intent assistIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(AssistActivity.class.getName(), assistIntent.getComponent().getClassName());
        // AssistActivity is built from the game's own intent so it sees the same extras.
        AssistActivity assist = Robolectric.buildActivity(AssistActivity.class, assistIntent).setup().get();
        // Polled because the login screen may be started only after asynchronous work inside
        // AssistActivity.
        ShadowActivity.IntentForResult login = PluginFixture.await(
                () -> shadowOf(assist).getNextStartedActivityForResult());
        assertEquals(LOGIN_SCREEN, login.intent.getAction());
        shadowOf(assist).receiveResult(login.intent, resultCode, data);
        // After passing the result on, AssistActivity must finish itself.
        assertTrue(assist.isFinishing());
        return login;
    }

    /** The params of the "invokeLoginPage" row of the statistics table, once its handler thread has stored it. */
    private static String loginPageEvent(Activity context) {
        // Idles the MainHandlerThread looper so pending statistics writes are stored before the
        // query.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("MainHandlerThread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        Cursor cursor = DataStore.getInstance(context).query("app_event", new String[] {"params"},
                "event_name = ?", new String[] {"invokeLoginPage"}, null, null, null);
        try {
            // Returns null while no row exists, so PluginFixture.await retries; only the first
            // matching row is read.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
