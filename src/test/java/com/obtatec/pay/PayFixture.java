package com.obtatec.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obtatec.game.offlinesdk.PayCallback;
import com.obtatec.pay.gsp.IGnPay;

import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.Callable;

import standin.OrderServer;
import standin.PayService;
import standin.PluginApp;

/**
 * The pay tests' own key pair and pay service, the plugin set up as the device has it, and waits
 * on the SDK's threads.
 */
public final class PayFixture {
    public static final KeyPair KEYS = newKeyPair();
    /**
     * KEYS is declared first, so it is set before this line reads it; getEncoded gives the private
     * key's PKCS#8 bytes in standard Base64.
     */
    public static final String PRIVATE_KEY = Base64.getEncoder().encodeToString(KEYS.getPrivate().getEncoded());
    /**
     * One instance is shared by every test, so its setPays state carries over and each test sets
     * it before paying.
     */
    public static final PayService PAY_SERVICE = new PayService();

    private PayFixture() {
    }

    public static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // The checked exceptions are wrapped so that the method can initialise a static field.
            throw new AssertionError(e);
        }
    }

    /** Installs the plugin at the config's version with its pay service and starts the order server. */
    public static OrderServer startPlugin(Context context) throws Exception {
        PluginApp.addService(context, IGnPay.class.getName(), "com.obtatec.gsp.pay.PayService", PAY_SERVICE);
        PluginApp.install(context, "1.0.0");
        return OrderServer.start(KEYS.getPublic());
    }

    /** Idles the main looper until {@code condition} holds, for 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 1000 turns with a 10 ms sleep each give about 10 s; the final assertion checks
        // again, so a condition that turned true after the last turn still passes.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** The pay screen the pay service had the SDK start last. */
    public static Intent payScreen() {
        Intent intent;
        Intent last = null;
        // getNextStartedActivity removes each intent it returns, so this drains the queue, keeps
        // only the last pay screen action, and gives null when there is none.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = PayService.PAY_SCREEN_ACTION.equals(intent.getAction()) ? intent : last;
        }
        return last;
    }

    /** Records what the game's PayCallback got: "onSuccess" or "onFail code description". */
    public static class Result implements PayCallback {
        /**
         * Volatile because the callback may run on another thread while await polls from the test
         * thread.
         */
        public volatile String value;

        @Override
        public void onSuccess() {
            value = "onSuccess";
        }

        @Override
        public void onFail(String code, String description) {
            value = "onFail " + code + " " + description;
        }

        public String await() throws Exception {
            PayFixture.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return value != null;
                }
            });
            return value;
        }
    }
}
