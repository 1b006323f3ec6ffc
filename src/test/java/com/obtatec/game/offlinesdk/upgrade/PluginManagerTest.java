/*
 * Each test sets up plugin state with PluginApp and UpgradeServer, runs initPlugin, then answers
 * prompts by clicking dialog buttons. Some tests also play the installer through PluginDevice.
 * assertEnded then checks which end key the run reported and that the callback fired once. The
 * installer monitor must be registered before the button that starts it is clicked.
 */
package com.obtatec.game.offlinesdk.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obtatec.game.offlinesdk.AppInfo;
import com.obtatec.game.offlinesdk.GamePlatform;
import com.obtatec.game.offlinesdk.InitPluginCallback;
import com.obtatec.game.offlinesdk.listener.GameListener;
import com.obtatec.game.offlinesdk.listener.GameListenerManager;
import com.obtatec.gsp.PluginDevice;
import com.obtatec.gsp.util.GnCommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.PluginApp;
import standin.StandInHttp;
import standin.UpgradeServer;

/**
 * G4: initPlugin through each branch of PluginManager. The run's last key tells the branch: 3 ready,
 * 4 failed, 5 upgrade declined; the game's callback gets 0 in each.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    /**
     * Served as the new plugin package; one test checks that the installed file has exactly these
     * bytes, another that it was never downloaded.
     */
    private static final byte[] NEW_PACKAGE = "the plugin package, version 2.0.0".getBytes();

    private Activity mActivity;
    /**
     * Atomic because the callback may arrive off the test thread; counting, not flagging, lets
     * assertEnded demand exactly one call.
     */
    private final AtomicInteger mCallbacks = new AtomicInteger();
    private final AtomicInteger mEndKey = new AtomicInteger();

    @Before
    public void setUp() {
        AppInfo appInfo = new AppInfo();
        appInfo.setApiKey("plugin-test-key");
        GamePlatform.init(RuntimeEnvironment.getApplication(), appInfo);
        // This activity is passed to initPlugin and used to read the plugin's installed version.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInHttp.stop();
    }

    @Test
    public void installedAndUpToDateIsReady() throws Exception {
        PluginApp.install(mActivity, "1.0.0");
        UpgradeServer.start("1.0.0", NEW_PACKAGE);

        initPlugin();

        assertEnded(3);
        // With nothing to install or upgrade, the one dialog shown is the plain Dialog that
        // assertEnded checks was dismissed.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void missingIsInstalledAfterThePrompt() throws Exception {
        // No plugin is installed here, so the prompt offers installation.
        initPlugin();
        Instrumentation.ActivityMonitor installer = PluginDevice.watchInstaller();
        click("立即安装");
        PluginDevice.playInstaller(installer, "1.0.0");

        assertEnded(3);
        assertEquals("1.0.0", GnCommonUtil.getVersionName(mActivity, PluginApp.PACKAGE));
    }

    @Test
    public void installLeftUndoneFails() throws Exception {
        initPlugin();
        Instrumentation.ActivityMonitor installer = PluginDevice.watchInstaller();
        click("立即安装");
        // A null version means the installer finishes without installing, and the run ends with
        // key 4.
        PluginDevice.playInstaller(installer, null);

        assertEnded(4);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        PluginApp.install(mActivity, "1.0.0");
        UpgradeServer.start("2.0.0", NEW_PACKAGE);

        initPlugin();
        Instrumentation.ActivityMonitor installer = PluginDevice.watchInstaller();
        click("立即升级");
        // playInstaller returns the package file handed to the installer, so its bytes can be
        // compared with what the server served.
        File file = PluginDevice.playInstaller(installer, "2.0.0");

        assertEnded(3);
        assertArrayEquals(NEW_PACKAGE, Files.readAllBytes(file.toPath()));
        assertEquals("2.0.0", GnCommonUtil.getVersionName(mActivity, PluginApp.PACKAGE));
    }

    @Test
    public void upgradePutOffDownloadsNothing() throws Exception {
        PluginApp.install(mActivity, "1.0.0");
        UpgradeServer.start("2.0.0", NEW_PACKAGE);

        initPlugin();
        // Declining the upgrade ends the run with key 5; the download counter must stay at 0.
        click("暂不升级");

        assertEnded(5);
        assertEquals(0, UpgradeServer.downloads());
    }

    private void initPlugin() {
        // The once listener is registered before initPlugin so the end key cannot be missed; it
        // hears only keys 3, 4 and 5.
        GameListenerManager.addOnceListener(new GameListener() {
            @Override
            public void onEvent(int key, Object... params) {
                mEndKey.set(key);
            }
        }, 3, 4, 5);
        GamePlatform.getInstance().initPlugin(mActivity, new InitPluginCallback() {
            @Override
            public void onEvent(int event) {
                // The assertion runs before the increment, so a non-zero event leaves the count at
                // 0 and assertEnded's wait never sees a callback.
                assertEquals(0, event);
                mCallbacks.incrementAndGet();
            }
        });
    }

    /** Waits for the prompt that offers {@code text} and clicks that button. */
    private void click(final String text) throws Exception {
        // A one-element array lets the anonymous Callable hand the found button back to this
        // method.
        final Button[] button = new Button[1];
        PluginDevice.await("a prompt with " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only the latest dialog is searched; while it is null or hidden, the poll keeps
                // waiting.
                button[0] = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
                return button[0] != null;
            }
        });
        button[0].performClick();
    }

    private static Button find(View view, String text) {
        // Depth-first search that returns the first visible Button whose text equals the label
        // exactly; only the button's own visibility is checked, not its parents'.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = find(((ViewGroup) view).getChildAt(i), text);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /** The run ended with {@code key}, the callback got 0 once, and no dialog is left showing. */
    private void assertEnded(int key) throws Exception {
        PluginDevice.await("the callback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mCallbacks.get() > 0;
            }
        });
        // Checked after the callback has arrived; the key is the last one the once listener heard.
        assertEquals(key, mEndKey.get());
        assertEquals(1, mCallbacks.get());
        // The first shown dialog must be exactly Dialog, not a subclass of it.
        assertTrue(ShadowDialog.getShownDialogs().get(0).getClass() == Dialog.class);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
