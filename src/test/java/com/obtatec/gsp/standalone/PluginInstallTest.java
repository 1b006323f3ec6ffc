/*
 * Tests how the standalone platform checks for the plugin, copies its package out of the assets
 * and installs it. setUp builds an activity and inits the GnCommplatformForStandalone singleton on
 * it with an empty private key. Each test drives a check or an install, with PluginApp standing in
 * for the installed plugin and PluginDevice playing the system installer. Listener results go into
 * mResult, which awaitResult polls through PluginDevice.await.
 */
package com.obtatec.gsp.standalone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;

import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.PluginDevice;
import com.obtatec.gsp.data.GnInstanllPackageInfo;
import com.obtatec.gsp.dialog.GnInstallAimgoDialog;
import com.obtatec.gsp.service.GnBaseInstallListener;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.obtatec.gsp.service.account.sdk.listener.GioneeAccountBaseListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnInstallListener;
import com.obtatec.gsp.ui.values.GnPublic;
import com.obtatec.gsp.util.GnCommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.PluginApp;

/** P4: the plugin check, the copy out of the assets and the install through the system installer. */
@RunWith(RobolectricTestRunner.class)
public class PluginInstallTest {
    private Activity mActivity;
    private GnCommplatformForStandalone mPlatform;
    /**
     * Atomic because the listeners may run on SDK threads; holds "complete" or an error message.
     */
    private final AtomicReference<String> mResult = new AtomicReference<String>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mPlatform = GnCommplatformForStandalone.getInstance(mActivity);
        mPlatform.init(mActivity, GnEType.GAME, "install-test-key", "");
    }

    @Test
    public void checkInstanllStateWantsTheConfigsVersionOrNewer() {
        // With no plugin the check fails. With the plugin installed, 1.0.0 and 1.2.0 pass and
        // 0.9.0 is too old. The 1.10.0 against 1.9.0 case shows parts are compared as numbers: 10
        // beats 9, although the text 1.10.0 sorts before 1.9.0.
        assertFalse(mPlatform.checkInstanllState(mActivity));
        PluginApp.install(mActivity, "1.0.0");
        assertTrue(mPlatform.checkInstanllState(mActivity));
        PluginApp.install(mActivity, "1.2.0");
        assertTrue(mPlatform.checkInstanllState(mActivity));
        PluginApp.install(mActivity, "0.9.0");
        assertFalse(mPlatform.checkInstanllState(mActivity));
        PluginApp.install(mActivity, "1.10.0");
        assertTrue(GnCommonUtil.findApkIsExist(mActivity, "com.obtatec.gsp", "1.9.0"));
    }

    @Test
    public void listCopiesThePluginOutOfTheAssets() throws Exception {
        List<GnInstanllPackageInfo> list = mPlatform.getGnInstanllPackageInfoList(mActivity);

        assertEquals(1, list.size());
        assertEquals("com.obtatec.gsp", list.get(0).packageName);
        assertEquals("1.0.0", list.get(0).versionName);
        // The listed file holds the assets' gsp.apk byte for byte.
        assertArrayEquals(assetBytes(), Files.readAllBytes(new File(list.get(0).filePath).toPath()));
        PluginApp.install(mActivity, "1.0.0");
        // Once 1.0.0 is installed the list is empty, since nothing is left to install.
        assertTrue(mPlatform.getGnInstanllPackageInfoList(mActivity).isEmpty());
    }

    @Test
    public void checkLocalEnvironmentInstallsThroughTheDialog() throws Exception {
        GnCommplatformImplForBase base = (GnCommplatformImplForBase) GnCommplatformImplForBase.getInstance(mActivity);
        GnBaseInstallListener listener = new GnBaseInstallListener(mActivity, errorRecorder(), base) {
            @Override
            public void onComplete() {
                mResult.set("complete");
            }
        };
        // With no plugin, checkLocalEnvironment answers false at once and shows the install dialog
        // later, so the test waits for the static dialog to be set and showing.
        assertFalse(base.checkLocalEnvironment(mActivity, listener));
        PluginDevice.await("the install dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GnInstallAimgoDialog dialog = GnInstallAimgoDialog.sGnInstallAimgoDialog;
                return dialog != null && dialog.isShowing();
            }
        });

        // The monitor must exist before the click that fires the installer intent, or the hit
        // would be missed.
        Instrumentation.ActivityMonitor installer = PluginDevice.watchInstaller();
        GnInstallAimgoDialog.sGnInstallAimgoDialog.findViewById(GnPublic.id.re_download_button).performClick();
        // The installer installs 1.0.0, so when the app returns to the front the listener's
        // onComplete runs.
        File file = PluginDevice.playInstaller(installer, "1.0.0");

        awaitResult();
        assertEquals("complete", mResult.get());
        // The installer was handed the package copied from the assets.
        assertArrayEquals(assetBytes(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void installLeftUndoneReportsAnError() throws Exception {
        List<GnInstanllPackageInfo> list = mPlatform.getGnInstanllPackageInfoList(mActivity);
        Instrumentation.ActivityMonitor installer = PluginDevice.watchInstaller();
        mPlatform.install(mActivity, new IGnInstallListener(list) {
            @Override
            public void onComplete() {
                mResult.set("complete");
            }

            @Override
            public void onError(Exception e) {
                mResult.set(e.getMessage());
            }
        }, false);

        // A null version means the user backs out and nothing is installed; on returning to the
        // app the listener gets an error whose message is asserted exactly.
        File file = PluginDevice.playInstaller(installer, null);

        awaitResult();
        assertEquals("请先安装Amigo Play安全插件", mResult.get());
        // The installer got the very file that the package list named.
        assertEquals(list.get(0).filePath, file.getPath());
    }

    /**
     * Gives the base install listener an error path that records the message in mResult.
     */
    private GioneeAccountBaseListener errorRecorder() {
        return new GioneeAccountBaseListener() {
            @Override
            public void onError(Exception e) {
                mResult.set(e.getMessage());
            }
        };
    }

    private void awaitResult() throws Exception {
        PluginDevice.await("the listener", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mResult.get() != null;
            }
        });
    }

    private byte[] assetBytes() throws Exception {
        // Reads the bundled gsp.apk so copies of it can be compared byte for byte.
        return GnCommonUtil.readInputStream(mActivity.getAssets().open("gsp.apk"));
    }
}
