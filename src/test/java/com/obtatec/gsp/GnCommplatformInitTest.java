/*
 * Checks platform init and api key handling. getInstance hands back the same object as the base
 * implementation's getInstance. init refuses an empty api key and a null type with
 * RuntimeExceptions, and leaves sIsInitSuccess false. A valid call sets the config flags and the
 * statistics app id. setApiKey then refuses an empty key and otherwise replaces sAppId.
 */
package com.obtatec.gsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.zaltavia.statistics.ZaltaViaAgent;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GnCommplatformInitTest {

    @Test
    public void initRefusesAMissingKeyOrTypeThenCompletes() {
        Application application = RuntimeEnvironment.getApplication();
        GnCommplatform platform = GnCommplatform.getInstance(application);
        assertSame(GnCommplatformImplForBase.getInstance(application), platform);

        assertRefused("apiKey为空", () -> platform.init(application, GnEType.GAME, ""));
        assertRefused("GnEType为空", () -> platform.init(application, null, "init-app"));
        // Neither refused call may have marked init as done.
        assertFalse(GnCommonConfig.sIsInitSuccess);

        platform.init(application, GnEType.GAME, "init-app");

        assertTrue(GnCommonConfig.sIsInitSuccess);
        assertEquals(GnEType.GAME, GnCommonConfig.sGnEType);
        // Init also passes the app id to the statistics agent.
        assertEquals("init-app", ZaltaViaAgent.getAppID());
        GnCommplatformImplForBase impl = (GnCommplatformImplForBase) platform;
        assertRefused("apiKey为空", () -> impl.setApiKey(""));
        impl.setApiKey("other-app");
        assertEquals("other-app", GnCommonConfig.sAppId);
    }

    private static void assertRefused(String message, ThrowingRunnable call) {
        // assertThrows also accepts subclasses of RuntimeException; the message must match
        // exactly.
        assertEquals(message, assertThrows(RuntimeException.class, call).getMessage());
    }
}
