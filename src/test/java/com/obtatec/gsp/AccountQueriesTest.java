package com.obtatec.gsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.obtatec.gsp.service.account.AccountImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AccountService;

@RunWith(RobolectricTestRunner.class)
public class AccountQueriesTest {
    /**
     * Static, so its state outlives each test; every test that queries it first calls signIn or
     * signOut.
     */
    private static final AccountService ACCOUNT = new AccountService();

    private GnCommplatformImplForBase mPlatform;
    private Activity mActivity;

    @Before
    public void setUp() {
        mPlatform = PluginFixture.start(ACCOUNT);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void queriesAnswerWhatTheAccountServiceHolds() {
        // The arguments map to app id, player id, phone number and token, as the assertions below
        // show.
        ACCOUNT.signIn(PluginFixture.APP_ID, "player-42", "13800000000", "token-42");
        ACCOUNT.setGoldCoin("150");

        assertTrue(mPlatform.isAccountLogin(mActivity));
        PluginFixture.Answer playerId = new PluginFixture.Answer();
        mPlatform.getPlayerId(mActivity, playerId);
        assertEquals("player-42", playerId.await());
        PluginFixture.Answer token = new PluginFixture.Answer();
        mPlatform.getAmigoToken(mActivity, token);
        assertEquals("token-42", token.await());
        PluginFixture.Answer gold = new PluginFixture.Answer();
        mPlatform.getGoldCoinForGameSDK(mActivity, gold);
        assertEquals("150", gold.await());
        PluginFixture.Answer phone = new PluginFixture.Answer();
        mPlatform.getPhoneNumberForGameSDK(mActivity, phone);
        assertEquals("13800000000", phone.await());
    }

    @Test
    public void theMainThreadDoesNotWaitForAConnectionOnlyItCanDeliver() {
        ACCOUNT.signIn(PluginFixture.APP_ID, "player-42", "13800000000", "token-42");
        // Clearing the cached interface forces the next query to reconnect. On the main thread,
        // isAccountLogin must return false within 0.6 s instead of blocking for a binding only the
        // main looper can deliver. After idling, the connection is in place and the same query
        // returns true.
        AccountImpl.sGSPAccountInterface = null;
        long start = System.nanoTime();
        assertFalse(mPlatform.isAccountLogin(mActivity));
        assertTrue(System.nanoTime() - start < 600_000_000L);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mPlatform.isAccountLogin(mActivity));
    }

    @Test
    public void signedOutAccountGivesTheErrorBranches() {
        ACCOUNT.signOut();

        assertFalse(mPlatform.isAccountLogin(mActivity));
        PluginFixture.Answer playerId = new PluginFixture.Answer();
        mPlatform.getPlayerId(mActivity, playerId);
        // Signed out, player id and phone answer with empty strings, while token and gold coin
        // deliver exceptions with fixed messages.
        assertEquals("", playerId.await());
        PluginFixture.Answer token = new PluginFixture.Answer();
        mPlatform.getAmigoToken(mActivity, token);
        assertEquals("获取token失败", ((Exception) token.await()).getMessage());
        PluginFixture.Answer gold = new PluginFixture.Answer();
        mPlatform.getGoldCoinForGameSDK(mActivity, gold);
        assertEquals("get gold coin error", ((Exception) gold.await()).getMessage());
        PluginFixture.Answer phone = new PluginFixture.Answer();
        mPlatform.getPhoneNumberForGameSDK(mActivity, phone);
        assertEquals("", phone.await());
    }

    @Test
    public void rechargeScreensStartWithTheirExtras() {
        // The second argument becomes the come_form extra, the app id is added, and extras of the
        // passed intent such as level are carried into the started intent.
        mPlatform.startGoldRechargeActivity(mActivity, "game-shop", null, new Intent().putExtra("level", 7));
        Intent recharge = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.obtatec.pay.components.activities.GoldRechargeActivity", recharge.getAction());
        assertEquals("game-shop", recharge.getStringExtra("come_form"));
        assertEquals(PluginFixture.APP_ID, recharge.getStringExtra("app_id"));
        assertEquals(7, recharge.getIntExtra("level", 0));

        mPlatform.startRechargeRecordForWalletActivity(mActivity, null, new Intent().putExtra("level", 8));
        Intent record = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.obtatec.pay.components.activities.RechargeRecordForWalletActivity", record.getAction());
        assertEquals(PluginFixture.APP_ID, record.getStringExtra("app_id"));
        assertEquals(8, record.getIntExtra("level", 0));
    }
}
