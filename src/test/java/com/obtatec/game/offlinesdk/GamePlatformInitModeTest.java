/*
 * Robolectric test that walks GamePlatform through init. Before any init, and after an init that
 * fails for an empty private key in the specific pay mode, pay and initPlugin must throw. A
 * successful specific-mode init stores the key on the custom-channel class. A default-mode init
 * stores it on the standalone class, reports platform config success and passes the api key to the
 * statistics agent as its app ID. All steps share the state of one GamePlatform singleton, so
 * their order matters.
 */
package com.obtatec.game.offlinesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.standalone.GnCommplatformForStandalone;
import com.obtatec.gsp.standalone.customchannel.GnCommplatformForCustomChannelStandalone;
import com.obtatec.pay.PayFixture;
import com.zaltavia.statistics.ZaltaViaAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G1: init in the default and the specific pay mode, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class GamePlatformInitModeTest {

    @Test
    public void initPicksThePayModeAndGuardsPayAndInitPlugin() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GamePlatform platform = GamePlatform.getInstance();
        // Uses the instance fetched before init; the guard in pay and initPlugin must reject it.
        assertNotInit(platform, activity);

        AppInfo specific = new AppInfo();
        specific.setApiKey("init-mode-key");
        specific.setPrivateKey("");
        specific.setSpecificPayMode();
        // Specific mode needs a non-empty private key, so init rejects "" with the message
        // asserted below.
        RuntimeException noKey = assertThrows(RuntimeException.class, () -> GamePlatform.init(application, specific));
        assertEquals("rsaPrivate为空", noKey.getMessage());
        // A rejected init must leave the platform uninitialized.
        assertNotInit(platform, activity);

        specific.setPrivateKey("specific-key");
        GamePlatform.init(application, specific);
        assertEquals("specific-key", GnCommplatformForCustomChannelStandalone.sRsaPrivate);

        // Without setSpecificPayMode this AppInfo is in the default mode, which stores the key on
        // a different class.
        AppInfo popular = new AppInfo();
        popular.setApiKey("init-mode-key");
        popular.setPrivateKey(PayFixture.PRIVATE_KEY);
        GamePlatform.init(application, popular);
        assertEquals(PayFixture.PRIVATE_KEY, GnCommplatformForStandalone.sRsaPrivate);
        // The platform layer read assets/gn_component_config.json and started statistics with the api key.
        assertTrue(GnCommonConfig.sIsInitSuccess);
        assertEquals("init-mode-key", ZaltaViaAgent.getAppID());
        // The guard lets pay through now: with no order server listening, the order fails as 6002.
        PayFixture.Result result = new PayFixture.Result();
        // An empty OrderInfo is enough, since only the passing guard and the network failure are
        // under test.
        platform.pay(activity, new OrderInfo(), result);
        assertEquals("onFail 6002 网络连接异常", result.await());
    }

    private static void assertNotInit(GamePlatform platform, Activity activity) {
        RuntimeException payError = assertThrows(RuntimeException.class,
                () -> platform.pay(activity, new OrderInfo(), new PayFixture.Result()));
        assertEquals("GamePlatform must be init before call getInstance", payError.getMessage());
        // The listener fails the test if initPlugin gets as far as sending an event.
        assertThrows(RuntimeException.class, () -> platform.initPlugin(activity, event -> fail()));
    }

}
