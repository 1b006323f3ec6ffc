package com.obtatec.gsp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obtatec.account.aidl.GSPAccountInterface;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.obtatec.gsp.service.account.sdk.listener.AmigoTokenListener;
import com.obtatec.gsp.service.account.sdk.listener.IGetPlayerIdListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnCommonListener;

import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

import standin.AccountService;
import standin.PluginApp;

/**
 * Test helper: the plugin app at the config's version, with the account service stand-in when one
 * is given, and the platform initialised for {@link #APP_ID}, its account service connected.
 */
final class PluginFixture {
    static final String APP_ID = "game-app";

    private PluginFixture() {
    }

    static GnCommplatformImplForBase start(AccountService account) {
        Application application = RuntimeEnvironment.getApplication();
        // A null account skips the registration, so the plugin is installed without an account
        // service; when there is one, the service is added before install, the same order
        // PayFixture.startPlugin keeps.
        if (account != null) {
            PluginApp.addService(application, GSPAccountInterface.class.getName(),
                    AccountService.class.getName(), account);
        }
        PluginApp.install(application, "1.0.0");
        GnCommplatform platform = GnCommplatform.getInstance(application);
        platform.init(application, GnEType.GAME, APP_ID);
        shadowOf(Looper.getMainLooper()).idle();
        // The cast relies on getInstance returning a GnCommplatformImplForBase; any other class
        // would throw ClassCastException here.
        return (GnCommplatformImplForBase) platform;
    }

    /** Idles the main looper until {@code value} gives non-null, for at most 10 s. */
    static <T> T await(Supplier<T> value) {
        // 500 turns with a 20 ms sleep each give the 10 s limit; only the sleeps are counted, so
        // slow looper work stretches the real time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and carries on polling rather than aborting the
                // wait.
                Thread.currentThread().interrupt();
            }
        }
        // fail always throws, so the return below is never reached and is there only to satisfy
        // the compiler.
        fail("no answer within 10 s");
        return null;
    }

    /** Keeps the one answer of a listener: the text, or the exception. */
    static final class Answer implements IGnCommonListener, AmigoTokenListener, IGetPlayerIdListener {
        /**
         * Volatile because the SDK may call back on another thread while the test thread polls; a
         * later callback overwrites an earlier one.
         */
        volatile Object mValue;

        @Override
        public void onComplete(String result) {
            mValue = result;
        }

        @Override
        public void onError(Exception e) {
            mValue = e;
        }

        Object await() {
            return PluginFixture.await(() -> mValue);
        }
    }
}
