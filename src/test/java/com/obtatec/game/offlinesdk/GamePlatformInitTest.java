package com.obtatec.game.offlinesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obtatec.gsp.common.GnCommonConfig;
import com.zaltavia.statistics.ZaltaViaAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamePlatformInitTest {

    @Test
    public void initReadsTheComponentConfigAndStartsStatistics() {
        Application application = RuntimeEnvironment.getApplication();
        AppInfo appInfo = new AppInfo();
        appInfo.setApiKey("init-test-key");
        appInfo.setPrivateKey("unused-in-default-mode");

        GamePlatform.init(application, appInfo);

        assertTrue(GnCommonConfig.sIsInitSuccess);
        assertEquals("init-test-key", GnCommonConfig.sAppId);
        assertEquals("init-test-key", ZaltaViaAgent.getAppID());
    }
}
