/*
 * Static entry point for the statistics library, which forwards lifecycle, page, event and error
 * calls to the StatisticsManager singleton. init stores the app and channel ids in
 * StatisticsManager, hands it the application context and only then sets the initialized flag.
 * Most tracking and setting calls check that flag first; before init they log a warning and do
 * nothing. onResume is the exception: it runs init itself, with empty ids. Public calls that do
 * real work are wrapped in try/catch, so exceptions are printed rather than thrown to the host
 * app.
 */
package com.zaltavia.statistics;

import android.content.Context;

import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.Logger;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ZaltaViaAgent {
    private static final String LOG_TAG = ZaltaViaAgent.class.getSimpleName();

    /**
     * Set to true only at the end of a successful init and never cleared in this class, so any
     * later init call returns early and cannot change the ids.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    private static boolean isInitialized() {
        return initialized.get();
    }

    private static boolean isNotInitialized() {
        return !isInitialized();
    }

    private static void markInitialized() {
        initialized.set(true);
    }

    /**
     * 初始化sdk
     *
     * @param context application or activity context
     */
    public static synchronized void init(Context context) {
        try {
            // The three-argument init checks the flag again; this check only skips the extra call
            // once initialized.
            if (isInitialized()) {
                return;
            }
            // Passes empty ids. If this runs before the three-argument init, for example through
            // onResume, the ids stay empty, because the later call sees the flag and returns.
            init(context, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化sdk。<br>
     * 传入appId和channelId。
     *
     * @param context   application or activity context
     * @param appId
     * @param channelId
     */
    public static synchronized void init(Context context, String appId, String channelId) {
        try {
            // Both init overloads are synchronized on the class, so the flag check and
            // markInitialized cannot interleave between threads.
            if (isInitialized()) {
                return;
            }
            // A null context returns without setting the flag, so a later call with a real context
            // can still initialize.
            if (CommonUtils.isNull(context)) {
                Logger.warn(LOG_TAG, "init , context is null");
                return;
            }
            // The flag is set last, so if StatisticsManager.init throws, the catch prints it and
            // the flag stays false, letting the next call retry.
            StatisticsManager.setAppId(appId);
            StatisticsManager.setChannelId(channelId);
            setAppContext(context);
            markInitialized();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setAppContext(Context context) {
        // The manager receives the application-wide context, not the activity that may have been
        // passed to init.
        StatisticsManager.init(context.getApplicationContext());
    }

    /**
     * 页面恢复时调用，SDK未初始化时会先进行初始化。
     *
     * @param context
     */
    public static void onResume(Context context) {
        try {
            if (CommonUtils.isNull(context)) {
                Logger.warn(LOG_TAG, "onResume , context is null");
                return;
            }
            // onResume itself is not synchronized, but init is, so concurrent resumes initialize
            // only once; after that this call returns immediately.
            init(context);
            StatisticsManager.getInstance().onActivityResumed(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面暂停时调用
     *
     * @param context
     */
    public static void onPause(Context context) {
        try {
            if (CommonUtils.isNull(context)) {
                Logger.warn(LOG_TAG, "onPause , context is null");
                return;
            }
            // Unlike onResume, onPause never initializes, so a pause reported before any init or
            // resume is dropped.
            if (isNotInitialized()) {
                Logger.warn(LOG_TAG, "onPause , SDK not initialized");
                return;
            }
            StatisticsManager.getInstance().onActivityPaused(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 统计页面开始
     *
     * @param pageName 页面名称
     */
    public static void onPageStart(Context context, String pageName) {
        try {
            // The page name is checked before the init flag, so an empty name logs the name
            // warning even when the library is not initialized.
            if (CommonUtils.isEmpty(pageName)) {
                Logger.warn(LOG_TAG, "onPageStart , pageName is null");
                return;
            }
            if (isNotInitialized()) {
                Logger.warn(LOG_TAG, Logger.methodPrefix("onPageStart") + "SDK not init");
                return;
            }
            StatisticsManager.getInstance().onPageStart(pageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计页面结束
     *
     * @param pageName 页面名称
     */
    public static void onPageEnd(Context context, String pageName) {
        try {
            if (CommonUtils.isEmpty(pageName)) {
                Logger.warn(LOG_TAG, "onPageEnd , pageName is null");
                return;
            }
            if (isNotInitialized()) {
                Logger.warn(LOG_TAG, Logger.methodPrefix("onPageEnd") + "SDK not init");
                return;
            }
            StatisticsManager.getInstance().onPageEnd(pageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义事件
     *
     * @param context     context
     * @param eventId     event id
     */
    public static void onEvent(Context context, String eventId) {
        // Defaults the label to an empty string; the three-argument form then passes a null
        // extraInfo.
        onEvent(context, eventId, "");
    }

    /**
     * 自定义事件
     *
     * @param context     context
     * @param eventId     event id
     * @param label       附加在事件上的标签，可以为空
     */
    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    /**
     * 自定义事件
     *
     * @param context	  context
     * @param eventId     event id
     * @param label       附加在事件上的标签，label can be null
     * @param extraInfo   extra info 额外信息，格式为key-value形式的map
     */
    public static void onEvent(Context context, String eventId, String label, Map<String, Object> extraInfo) {
        try {
            // Only eventId is validated; label and extraInfo reach onCustomEvent as given,
            // including empty or null.
            if (CommonUtils.isEmpty(eventId)) {
                Logger.warn(LOG_TAG, "onEvent , eventId is null");
                return;
            }
            if (isNotInitialized()) {
                Logger.warn(LOG_TAG, "onEvent , SDK not initialized");
                return;
            }
            StatisticsManager.getInstance().onCustomEvent(eventId, label, extraInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报异常错误
     *
     * @param context 	Context
     * @param e       Throwable
     */
    public static void onError(Context context, Throwable e) {
        try {
            if (isNotInitialized()) {
                Logger.warn(LOG_TAG, "onError , SDK not initialized");
                return;
            }
            StatisticsManager.getInstance().reportException(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Defaults to true and needs no init, so it can be changed at any time; in this class it is
     * only read through isUploadEnabled.
     */
    private static AtomicBoolean uploadEnabled = new AtomicBoolean(true);

    /**
     * 设置是否上传统计数据，默认开启。
     *
     * @param enabled true/false
     */
    public static void setUploadEnabled(boolean enabled) {
        uploadEnabled.set(enabled);
    }

    public static boolean isUploadEnabled() {
        return uploadEnabled.get();
    }

    /**
     * 设置是否上传崩溃信息
     *
     * @param enabled true/false
     */
    public static void setReportUncaughtExceptions(boolean enabled) {
        try {
            // Before init the setting is dropped with a warning, so it must be called after init
            // to take effect.
            if (isNotInitialized()) {
                Logger.warn(LOG_TAG, "setReportUncaughtExceptions , SDK not initialized");
                return;
            }
            Logger.debug(LOG_TAG, Logger.methodPrefix("setReportUncaughtExceptions") + enabled);
            StatisticsManager.getInstance().setCrashReportEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否打印SDK日志
     *
     * @param enabled true/false
     */
    public static void setLogEnabled(boolean enabled) {
        // No init check, so logging can be switched on before init to see the warnings the other
        // calls print.
        Logger.setEnabled(enabled);
    }

    /**
     * 调整session的切断时长。
     *
     * @param millis 毫秒
     */
    public static void setContinueSessionMillis(long millis) {
        try {
            if (isNotInitialized()) {
                Logger.warn(LOG_TAG, Logger.methodPrefix("setContinueSessionMillis") + "SDK not init");
                return;
            }
            // The value is forwarded in milliseconds as given, and only once the library is
            // initialized.
            StatisticsManager.getInstance().setSessionInterval(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取app id
     *
     * @return App id
     */
    public static String getAppID() {
        // No init check: before init this returns whatever StatisticsManager currently holds for
        // the app id.
        return StatisticsManager.getAppId();
    }

    /**
     * 获取channel id
     *
     * @return Channel id
     */
    public static String getChannelID() {
        return StatisticsManager.getChannelId();
    }

    /**
     * 获取sdk版本号
     *
     * @return sdk version name
     */
    public static String getSDKVersion() {
        return StatisticsManager.getSdkVersion();
    }

    /**
     * 是否允许获取位置信息。
     */
    public static void setLocationEnabled(boolean enabled) {
        try {
            if (isNotInitialized()) {
                Logger.warn(LOG_TAG, Logger.methodPrefix("setLocationEnabled") + "SDK not init");
                return;
            }
            // Forwards the location flag to postImprovementState; like the other settings, it is
            // ignored before init.
            StatisticsManager.getInstance().postImprovementState(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
