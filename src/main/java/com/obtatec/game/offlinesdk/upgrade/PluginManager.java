/*
 * Checks the pay plugin and installs or upgrades it when needed, with one PluginTask per
 * initPlugin call. The task starts on the caller's thread, runs the package queries on a worker
 * thread, and posts the prompts through GamePlatformImpl.post; the dialog buttons then lead to
 * install, download or the end of the run. Every branch shown ends in end, or in a prompt or
 * listener that leads on to it. The AtomicBoolean in end lets only the first ending event through,
 * so listeners waiting on 3, 4 or 5 hear once per run even when late callbacks still arrive.
 */
package com.obtatec.game.offlinesdk.upgrade;

import android.app.Activity;
import android.view.View;

import com.obtatec.game.offlinesdk.common.GamePlatformImpl;
import com.obtatec.game.offlinesdk.listener.GameListenerManager;
import com.obtatec.game.offlinesdk.utils.Constant;
import com.obtatec.game.offlinesdk.utils.LogUtils;
import com.obtatec.game.offlinesdk.utils.R;
import com.obtatec.game.offlinesdk.utils.TimeDelayUtils;
import com.obtatec.gsp.data.GnInstanllPackageInfo;
import com.obtatec.gsp.service.account.sdk.listener.IGnCheckUpdateListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnDownloadListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnInstallListener;
import com.obtatec.gsp.standalone.GnCommplatformForStandalone;
import com.obtatec.gsp.util.GnCommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Makes sure the pay plugin is installed and offers its upgrade. A run reports through
 * GameListenerManager: 1 shows the waiting dialog, 2 closes it before a prompt, and exactly one of
 * 3 (plugin ready), 4 (a step failed) or 5 (the user put the upgrade off) ends it.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    public static final int EVENT_SHOW_WAITTING = 1;
    public static final int EVENT_DISMISS_WAITTING = 2;
    public static final int EVENT_READY = 3;
    public static final int EVENT_FAIL = 4;
    public static final int EVENT_NOT_UPGRADE = 5;

    /**
     * Holds no state beyond the PluginTask each call creates, so overlapping runs each keep their
     * own end flag.
     */
    private static PluginManager sInstance;

    private PluginManager() {
    }

    public static synchronized PluginManager getInstance() {
        if (null == sInstance) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    /**
     * Installed: the upgrade server is asked for a newer plugin; none, or no answer, ends with 3,
     * else the upgrade prompt follows. Not installed: the install prompt, then the installer.
     */
    public void initPlugin(Activity activity) {
        // Returns at once; the outcome arrives only as listener events.
        new PluginTask(activity).start();
    }

    /**
     * One run of initPlugin. end lets only the first of 3, 4 and 5 through, so what comes after
     * the run has ended (a download put in the background) fires nothing.
     */
    private static class PluginTask {
        private final Activity mActivity;
        /**
         * Atomic because end can be reached from the worker thread as well as from dialog clicks
         * and platform callbacks, whose threads this class does not choose.
         */
        private final AtomicBoolean mIsEnded = new AtomicBoolean(false);
        /**
         * Set right after event 1, so endReady measures how long the waiting dialog has been up
         * from this point.
         */
        private long mStartMs;

        PluginTask(Activity activity) {
            mActivity = activity;
        }

        void start() {
            // Fired on the caller's thread before the worker starts, so listeners hear 1 before
            // anything else in the run.
            GameListenerManager.onEvent(EVENT_SHOW_WAITTING);
            mStartMs = System.currentTimeMillis();
            // Both queries ask the PackageManager, and the list copies the plugin out of the assets.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (GamePlatformImpl.getInstance().isPluginInstanlled(mActivity)) {
                            // checkUpdate is called from this worker thread, and the return skips
                            // the install path.
                            checkUpdate();
                            return;
                        }
                        final List<GnInstanllPackageInfo> list = GamePlatformImpl.getInstance().getInstanllInfoList(mActivity);
                        // With no package to install, the plugin cannot be set up, so the run ends
                        // with 4 and shows no prompt.
                        if (null == list || list.isEmpty()) {
                            end(EVENT_FAIL);
                            return;
                        }
                        // Sent before the install prompt is posted, so the waiting dialog is gone
                        // before the prompt appears.
                        GameListenerManager.onEvent(EVENT_DISMISS_WAITTING);
                        GamePlatformImpl.post(new Runnable() {
                            @Override
                            public void run() {
                                showInstallDialog(list);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception thrown by the queries is logged and ends the run with 4.
                        fail(e);
                    }
                }
            }).start();
        }

        private void showInstallDialog(final List<GnInstanllPackageInfo> list) {
            try {
                // A null negative text leaves the prompt one button, and since the dialog is not
                // cancelable, install is the only way out.
                final MessageDialog dialog = createDialog(R.string.install_tip, R.string.install_content_tip,
                        R.string.install_now, null);
                dialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        install(list);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                fail(e);
            }
        }

        private void install(List<GnInstanllPackageInfo> list) {
            try {
                // autoInstall false is passed on unchanged; the listener carries the package list
                // and turns completion into 3 and an error into 4.
                GamePlatformImpl.getInstance().install(mActivity, new IGnInstallListener(list) {
                    @Override
                    public void onComplete() {
                        // After a background download this can arrive when the run has already
                        // ended with 5; end then ignores it.
                        end(EVENT_READY);
                    }

                    @Override
                    public void onError(Exception e) {
                        fail(e);
                    }
                }, false);
            } catch (Exception e) {
                fail(e);
            }
        }

        /**
         * Only for an installed plugin: otherwise the platform layer starts its own install.
         */
        private void checkUpdate() {
            // Unlike the install path, this sends no waiting-dialog dismiss; showUpgradeDialog
            // sends one only when it has a prompt to show, and otherwise endReady ends the run
            // with 3.
            GnCommplatformForStandalone.getInstance(mActivity).checkUpdate(mActivity, new IGnCheckUpdateListener() {
                @Override
                public void onNewVesion(String updateInfo) {
                    showUpgradeDialog(updateInfo);
                }

                @Override
                public void onNoNewVesion() {
                    endReady();
                }

                @Override
                public void onError(Exception e) {
                    // The installed plugin is still usable.
                    LogUtils.loge(TAG, "checkUpdate", e);
                    endReady();
                }
            });
        }

        /**
         * Shows the current and newest version, the size of the package and the release note.
         */
        private void showUpgradeDialog(final String updateInfo) {
            try {
                // An answer that is not JSON throws JSONException, which is caught below and
                // treated as no upgrade.
                JSONObject json = new JSONObject(updateInfo);
                JSONArray models = json.optJSONArray("models");
                JSONObject model = null == models ? null : models.optJSONObject(0);
                // The platform layer passes on any answer that is not empty; one that names no
                // package to fetch offers nothing.
                if (null == model || GnCommonUtil.isNull(model.optString("path"))) {
                    endReady();
                    return;
                }
                // The value under Constant.SIZE is divided by 1024 twice: 3145728 gives 3.0, and a
                // missing size gives 0.0, which the message still shows.
                double sizeMb = model.optLong(Constant.SIZE) / 1024.0 / 1024.0;
                // Three format strings are joined: the installed version read from the plugin
                // package, the offered display version with its size, and the release note.
                String message = String.format(R.string.gsp_current_version_name,
                        GnCommonUtil.getVersionName(mActivity, Constant.GSP_PACKAGE_NAME))
                        + String.format(R.string.gsp_newest_version_name, json.optString(Constant.DISPLAY_VERSION), sizeMb)
                        + String.format(R.string.gsp_release_info, json.optString(Constant.RELEASE_NOTE));
                // Sent only after parsing succeeds, so the paths that return early above send 3
                // with no 2 before it.
                GameListenerManager.onEvent(EVENT_DISMISS_WAITTING);
                final MessageDialog dialog = createDialog(R.string.upgrade_tip, message, R.string.upgrade_now,
                        R.string.upgrade_not_now);
                dialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // updateInfo is passed on whole, because the download listener is built
                        // from the same JSON text.
                        download(updateInfo);
                    }
                });
                dialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Putting the upgrade off still leaves the installed plugin in place, so
                        // the run ends with 5 rather than 4.
                        end(EVENT_NOT_UPGRADE);
                    }
                });
                dialog.show();
            } catch (JSONException e) {
                LogUtils.loge(TAG, "update info is not json", e);
                endReady();
            } catch (Exception e) {
                // Any other exception, such as one thrown while building the dialog, ends the run
                // with 4.
                fail(e);
            }
        }

        /**
         * Shows the progress until the package is fetched, then installs it. "后台下载" ends the run
         * with 5 while the download and its install go on.
         */
        private void download(String updateInfo) {
            try {
                // The dialog's only button is the background one; with no negative text and no
                // cancel, the dialog closes only through that button or through the download's
                // callbacks.
                final MessageDialog dialog = createDialog(R.string.upgrade_tip, R.string.begin_to_download,
                        R.string.upgrade_background, null);
                dialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        end(EVENT_NOT_UPGRADE);
                    }
                });
                dialog.show();
                // The download starts only after the dialog is shown, so the first progress update
                // has a dialog to change.
                GnCommplatformForStandalone.getInstance(mActivity).download(mActivity, new IGnDownloadListener(updateInfo) {
                    @Override
                    public void onProgress(final int percent) {
                        // Each update is posted through GamePlatformImpl.post rather than set
                        // directly; a percent of 40 formats R.string.downloading with 40.
                        GamePlatformImpl.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setMessage(String.format(R.string.downloading, percent));
                            }
                        });
                    }

                    @Override
                    public void onComplete(List<GnInstanllPackageInfo> list) {
                        // The dialog may already be gone after the background button; the install
                        // still runs even when the run has ended.
                        dialog.dismiss();
                        install(list);
                    }

                    @Override
                    public void onError(Exception e) {
                        dialog.dismiss();
                        fail(e);
                    }
                });
            } catch (Exception e) {
                fail(e);
            }
        }

        /**
         * Shared by all three prompts; a null negativeText gives a dialog with one button.
         */
        private MessageDialog createDialog(String title, CharSequence message, String positiveText, String negativeText) {
            MessageDialog dialog = new MessageDialog(mActivity);
            dialog.setTitleText(title);
            dialog.setMessage(message);
            dialog.setPositiveButtonText(positiveText);
            dialog.setNegativeButtonText(negativeText);
            // Back or an outside touch would leave the run without an end.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        /**
         * Keeps the waiting dialog up for at least a second, so it does not flash.
         */
        private void endReady() {
            TimeDelayUtils.start(mStartMs, Constant.SECOND_1, new TimeDelayUtils.Callback() {
                @Override
                public void onTimeOut() {
                    end(EVENT_READY);
                }
            });
        }

        private void fail(Exception e) {
            // The exception is logged even when the run has already ended and end sends nothing.
            LogUtils.loge(TAG, "initPlugin failed", e);
            end(EVENT_FAIL);
        }

        private void end(int key) {
            // compareAndSet lets the first caller through and turns every later 3, 4 or 5 of this
            // run into a no-op.
            if (mIsEnded.compareAndSet(false, true)) {
                LogUtils.logv(TAG, "initPlugin ends with " + key);
                GameListenerManager.onEvent(key);
            }
        }
    }
}
