package com.obtatec.gsp.standalone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.PluginDevice;
import com.obtatec.gsp.data.GnInstanllPackageInfo;
import com.obtatec.gsp.service.account.sdk.listener.IGnCheckUpdateListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnDownloadListener;

import org.json.JSONObject;
import org.junit.After;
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
import standin.StandInHttp;
import standin.UpgradeServer;

/** P5: the update check against the upgrade server stand-in and the download of the new package. */
@RunWith(RobolectricTestRunner.class)
public class PluginUpdateTest {
    /**
     * Filled in setUp with (byte) i, so the values run 0 to 127, then -128 to -1, repeating every
     * 256 bytes; this pattern makes a truncated or shifted download fail the byte comparison.
     */
    private static final byte[] NEW_PACKAGE = new byte[10000];

    private Activity mActivity;
    private GnCommplatformForStandalone mPlatform;
    private final AtomicReference<Object> mResult = new AtomicReference<Object>();

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mPlatform = GnCommplatformForStandalone.getInstance(mActivity);
        mPlatform.init(mActivity, GnEType.GAME, "update-test-key", "");
        PluginApp.install(mActivity, "1.0.0");
        for (int i = 0; i < NEW_PACKAGE.length; i++) {
            NEW_PACKAGE[i] = (byte) i;
        }
    }

    @After
    public void tearDown() {
        StandInHttp.stop();
    }

    @Test
    public void checkUpdateAnswersOnlyANewerVersion() throws Exception {
        UpgradeServer.start("2.0.0", NEW_PACKAGE);
        // The update info is JSON naming the announced version and the product.
        JSONObject json = new JSONObject((String) checkUpdate());
        assertEquals("2.0.0", json.getString("version"));
        assertEquals("com.obtatec.gsp", json.getString("productName"));

        // With 2.0.0 installed, the server's version is no longer newer, so the listener reports
        // no new version.
        PluginApp.install(mActivity, "2.0.0");
        assertEquals("no new version", checkUpdate());
    }

    @Test
    public void downloadFetchesThePackageTheServerNames() throws Exception {
        UpgradeServer.start("2.0.0", NEW_PACKAGE);
        // The update info string from the check is what the download listener is built with, so
        // the download fetches the package it names.
        String updateInfo = (String) checkUpdate();
        mPlatform.download(mActivity, new IGnDownloadListener(updateInfo) {
            @Override
            public void onComplete(List<GnInstanllPackageInfo> list) {
                mResult.set(list);
            }

            @Override
            public void onError(Exception e) {
                mResult.set(e);
            }
        });
        @SuppressWarnings("unchecked")
        List<GnInstanllPackageInfo> list = (List<GnInstanllPackageInfo>) awaitResult();

        assertEquals(1, list.size());
        assertEquals("com.obtatec.gsp", list.get(0).packageName);
        assertEquals("2.0.0", list.get(0).versionName);
        // The saved file is named after package and version with the ForStandalone suffix.
        assertTrue(list.get(0).filePath.endsWith("com.obtatec.gsp_2.0.0_ForStandalone.apk"));
        assertArrayEquals(NEW_PACKAGE, Files.readAllBytes(new File(list.get(0).filePath).toPath()));
    }

    @Test
    public void checkUpdateWithoutTheServerReportsAnError() throws Exception {
        // No server is started here, so the connection fails; the error message is compared
        // exactly.
        Object result = checkUpdate();
        assertEquals("网络异常，无法连接下载服务器", ((Exception) result).getMessage());
    }

    private Object checkUpdate() throws Exception {
        mPlatform.checkUpdate(mActivity, new IGnCheckUpdateListener() {
            @Override
            public void onNewVesion(String updateInfo) {
                mResult.set(updateInfo);
            }

            @Override
            public void onNoNewVesion() {
                mResult.set("no new version");
            }

            @Override
            public void onError(Exception e) {
                mResult.set(e);
            }
        });
        return awaitResult();
    }

    private Object awaitResult() throws Exception {
        PluginDevice.await("the listener", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mResult.get() != null;
            }
        });
        // getAndSet clears the slot, so a second call in the same test waits for its own answer.
        return mResult.getAndSet(null);
    }
}
