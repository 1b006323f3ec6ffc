/*
 * Starts the plugin with no account service bound and checks that every query still answers
 * without an account. Player id and phone come back empty, and gold coin comes back as an
 * exception. The token query delivers nothing, even after the main looper is idled.
 */
package com.obtatec.gsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obtatec.gsp.service.GnCommplatformImplForBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceUnboundTest {

    @Test
    public void pluginWithoutItsAccountServiceGivesEmptyAnswers() {
        GnCommplatformImplForBase platform = PluginFixture.start(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse(platform.isAccountLogin(activity));
        PluginFixture.Answer playerId = new PluginFixture.Answer();
        platform.getPlayerId(activity, playerId);
        assertEquals("", playerId.await());
        PluginFixture.Answer gold = new PluginFixture.Answer();
        platform.getGoldCoinForGameSDK(activity, gold);
        assertEquals("get gold coin error", ((Exception) gold.await()).getMessage());
        PluginFixture.Answer phone = new PluginFixture.Answer();
        platform.getPhoneNumberForGameSDK(activity, phone);
        assertEquals("", phone.await());
        PluginFixture.Answer token = new PluginFixture.Answer();
        platform.getAmigoToken(activity, token);
        // Idling the main looper first makes sure any answer posted there would have arrived
        // before mValue is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(token.mValue);
    }
}
