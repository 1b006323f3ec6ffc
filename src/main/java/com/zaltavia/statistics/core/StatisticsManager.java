/*
 * Singleton entry point of the statistics SDK. Lifecycle and event callbacks become job objects
 * posted to one HandlerThread, so recording, page timing and uploads run one at a time, off the
 * caller's thread. init builds the instance, starts the thread and posts InitTask, which resolves
 * the app and channel ids, loads settings and posts the first upload. isUploadAllowed checks the
 * upload switch, the network and, when enabled, the user-improvement state. The app_event timer
 * feeds SessionTimeoutListener, which schedules message 599; MessageHandler turns that message
 * into an upload.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.os.HandlerThread;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.core.record.AppEvent;
import com.zaltavia.statistics.core.timer.TimeoutListener;
import com.zaltavia.statistics.database.DataStore;
import com.zaltavia.statistics.exception.AppKeyException;
import com.zaltavia.statistics.exception.ConfigException;
import com.zaltavia.statistics.exception.CrashHandler;
import com.zaltavia.statistics.job.ActivityResumeJob;
import com.zaltavia.statistics.job.AppEventJob;
import com.zaltavia.statistics.job.CheckQuitJob;
import com.zaltavia.statistics.job.DataFlusher;
import com.zaltavia.statistics.job.ErrorReportJob;
import com.zaltavia.statistics.job.PageEndJob;
import com.zaltavia.statistics.job.PageStartJob;
import com.zaltavia.statistics.job.PausePageJob;
import com.zaltavia.statistics.job.UploadJob;
import com.zaltavia.statistics.util.AppInfo;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.DeviceInfo;
import com.zaltavia.statistics.util.Logger;
import com.zaltavia.statistics.util.SystemConfig;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class StatisticsManager {

    private static volatile StatisticsManager instance;
    /**
     * Every posted job runs on this one thread in posting order, so a resume job runs before a
     * pause posted after it.
     */
    private HandlerThread handlerThread = new HandlerThread("MainHandlerThread");
    private MessageHandler handler;
    /**
     * A separate single-thread executor for CheckQuitJob, so quit checks do not queue behind jobs
     * on the handler thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private ImprovementStateProvider improvementProvider;

    Context context;
    /**
     * Static, starts false, and is read by isUploadAllowed and initImprovementProvider.
     */
    private static AtomicBoolean inForeground = new AtomicBoolean(false);

    private String currentPage = "";
    /**
     * During init loadSessionInterval replaces it with the stored value; setSessionInterval
     * updates it and the stored value together.
     */
    private AtomicLong sessionInterval = new AtomicLong(
            30000L);
    private static String channelId = "";
    static String appId = "";
    private static String buildChannel = "";

    private TimeoutListener timeoutListener = new SessionTimeoutListener(this);

    /**
     * True between a resume and the matching pause; onSessionEnd uses it so a session end is
     * posted only once.
     */
    private boolean sessionActive = false;

    public boolean isInForeground() {
        return inForeground.get();
    }

    public synchronized void setSessionActive(boolean active) {
        this.sessionActive = active;
    }

    public synchronized boolean isSessionActive() {
        return this.sessionActive;
    }

    public void setCurrentPage(String newValue) {
        this.currentPage = newValue;
    }

    public String getCurrentPage() {
        return this.currentPage;
    }

    private StatisticsManager(Context context) {
        this.context = context;
        // The thread must start before postInitTask, because the handler that posts the task is
        // built on its looper.
        startHandlerThread();
        postInitTask();
    }

    private void postInitTask() {
        handler.post(new InitTask(this, context));
    }

    final void loadSessionInterval() {
        //load session interval from preferences
        PreferenceOperator preferenceOperator = PreferenceOperator.getInstance(context);
        sessionInterval = new AtomicLong(preferenceOperator.getSessionIntervalTime());
    }

    /**
     * The provider is created only when the improvement check is switched on and the app is in the
     * foreground at init time; otherwise the field stays null.
     */
    public void initImprovementProvider() {
        if (SystemConfig.checkUserImprovement) {
            if (isInForeground()) {
                improvementProvider = new ImprovementStateProvider(
                        context);
            }
        }
    }

    private void startHandlerThread() {
        handlerThread.start();
        // getLooper waits until the thread has prepared its looper, so the handler is usable on
        // return.
        handler = new MessageHandler(this, handlerThread.getLooper());
    }

    final void registerEventListener() {
        DataStore dataStore = DataStore.getInstance(context);
        dataStore.registerTimeoutListener("app_event", timeoutListener);
    }

    /**
     * 初始化统计后台
     */
    public static synchronized void init(Context context) {
        // Runs inside the synchronized method, so only the first call creates the manager; later
        // calls ignore their context.
        if (instance == null) {
            instance = new StatisticsManager(context);
        }
    }

    public void onActivityResumed(Context context) {
        // Both clocks are read on the caller's thread, so the job records when the callback
        // happened, not when the job ran.
        long elapsedRealTime = System.nanoTime();
        long currentTime = System.currentTimeMillis();
        String activityName = getActivityName(context);
        setSessionActive(true);
        postSessionStart(activityName, currentTime, elapsedRealTime);

    }

    private void postSessionStart(String activityName, long currentTime,
                                  long elapsedRealTime) {
        ActivityResumeJob job = new ActivityResumeJob(context, activityName,
                currentTime, elapsedRealTime);
        handler.post(job);
    }

    public void onActivityPaused(Context context) {
        long elapsedRealTime = System.nanoTime();
        long currentTime = System.currentTimeMillis();
        String activityName = getActivityName(context);
        setSessionActive(false);
        // The quit check goes to the executor, while the session end goes to the handler thread.
        submitCheckQuitJob();
        postSessionEnd(activityName, currentTime, elapsedRealTime);
    }

    protected void postSessionEnd(String activityName, long currentTime,
                                  long elapsedRealTime) {
        PausePageJob job = new PausePageJob(context, activityName, currentTime,
                elapsedRealTime);
        handler.post(job);
    }

    private void submitCheckQuitJob() {
        CheckQuitJob job = new CheckQuitJob(instance);
        executor.submit(job);
    }

    public void onPageStart(String pageName) {
        postPageStart(pageName);
    }

    private void postPageStart(String pageName) {
        PageStartJob job = new PageStartJob(context, pageName, System.currentTimeMillis(), System.nanoTime());
        handler.post(job);
    }

    public void onPageEnd(String pageName) {
        postPageEnd(pageName);
    }

    private void postPageEnd(String pageName) {
        PageEndJob job = new PageEndJob(context, pageName, System.currentTimeMillis(), System.nanoTime());
        handler.post(job);
    }

    public void onCustomEvent(String eventKey, String eventValue,
                              Map<String, Object> map) {

        // nanoTime is used for elapsed timing, while the event itself carries the wall-clock time.
        long timestamp = System.nanoTime();

        AppEvent event = new AppEvent();
        event.setKey(eventKey);
        event.setValue(eventValue);
        event.setAttributes(map);
        event.setTimestamp(System.currentTimeMillis());
        AppEventJob job = new AppEventJob(context, event, timestamp);
        handler.post(job);
    }

    public void reportException(Throwable throwable) {
        long timestamp = System.currentTimeMillis();
        ErrorReportJob msg = new ErrorReportJob(context, throwable, timestamp);
        handler.post(msg);
    }

    /**
     * Throws ConfigException until init has run; callers in this package such as
     * SessionRefreshTask catch it and print it.
     */
    public static StatisticsManager getInstance() throws ConfigException {
        if (instance == null) {
            throw new ConfigException("manager not init");
        }
        return instance;
    }

    /**
     * Checks in order: upload switch, network, then the improvement state. With the improvement
     * check off, or the app not in the foreground, uploads are allowed without asking the
     * provider. Only in the foreground with the check on does the provider decide.
     */
    public boolean isUploadAllowed() {
        if (!ZaltaViaAgent.isUploadEnabled()) {
            Logger.debug("ZaltaViaAgent", "upload switch is off");
            return false;
        }
        if (DeviceInfo.isNetworkInvalid(context)) {
            Logger.debug("ZaltaViaAgent", "network isn't valid!");
            return false;
        }
        if (!SystemConfig.checkUserImprovement) {
            return true;
        }
        if (!isInForeground()) {
            return true;
        }
        if (isImprovementAllowed()) {
            return true;
        }
        Logger.info("ZaltaViaManager", "user improvement disabled, can not upload");
        return false;
    }

    private boolean isImprovementAllowed() {
        return improvementProvider.isImprovementEnabled();
    }

    public void postUploadTask() {
        DataFlusher upload = new DataFlusher(context);
        handler.post(upload);
    }

    final void cancelEventTimeout() {
        // SessionTimeoutListener calls this before scheduling, so each callback replaces the
        // pending upload message rather than adding another.
        handler.removeMessages(599);
    }

    public void scheduleEventTimeout() {
        // The delay is in milliseconds, so the upload message reaches MessageHandler 60 seconds
        // later.
        handler.sendEmptyMessageDelayed(
                599,
                60000L);
    }

    public void setSessionInterval(long interval) {
        sessionInterval.set(interval);
        PreferenceOperator.getInstance(context).setSessionIntervalTime(interval);
    }

    public long getSessionInterval() {
        return sessionInterval.get();
    }


    public static String getAppId() {
        return appId;
    }

    /**
     * Empty values are ignored; a non-empty value set before init is kept, because initAppId only
     * looks up an id when this one is empty.
     */
    public static void setAppId(String appId) {
        if (CommonUtils.isNotEmpty(appId)) {
            StatisticsManager.appId = appId;
        }
    }

    public static String getChannelId() {
        return channelId;
    }

    public static void setChannelId(String channelId) {
        if (CommonUtils.isNotEmpty(channelId)) {
            StatisticsManager.channelId = channelId;
        }
    }

    public static String getBuildChannel() {
        return buildChannel;
    }

    public static String getSdkVersion() {
        return "2.0.6.f";
    }

    static void initChannelId(Context context) {
        // A channel id set through setChannelId takes precedence; only an empty one is read from
        // AppInfo. Either way the result is normalized.
        if (CommonUtils.isEmpty(StatisticsManager.channelId)) {
            StatisticsManager.channelId = AppInfo.getChannelId(context);
        }
        StatisticsManager.channelId = CommonUtils
                .normalize(StatisticsManager.channelId);
        Logger.info("ZaltaViaManager", "ChannelID = " + StatisticsManager.channelId);
    }

    static void initAppId(Context context) throws AppKeyException {
        // Same precedence as the channel id; if neither source gives an id, init stops with
        // AppKeyException.
        if (CommonUtils.isEmpty(StatisticsManager.appId)) {
            StatisticsManager.appId = AppInfo.getAppId(context);
        }
        if (CommonUtils.isEmpty(StatisticsManager.appId)) {
            throw new AppKeyException("appid is null");
        }
    }

    static void installCrashHandler(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context));
    }

    static void initBuildChannel(Context context) {
        StatisticsManager.buildChannel = AppInfo.getBuildChannel(context);
        StatisticsManager.buildChannel = CommonUtils
                .normalize(StatisticsManager.buildChannel);
    }

    static void initSdkInfo(Context context) {
        CommonUtils.initSdkInfo(context);
    }

    private static String getActivityName(Context context) {
        // The simple class name of the context, so an activity is tracked by its class name
        // without the package.
        return context.getClass().getSimpleName();
    }

    public void startTracking(Context context) {
        CommonUtils.startTracking(context);
    }

    public void stopTracking(Context context) {
        CommonUtils.stopTracking(context);
    }

    final void postUploadJob() {
        UploadJob msg = new UploadJob(context);
        handler.post(msg);
    }

    public void postImprovementState(boolean enabled) {
        // The flag is stored through ConfigHelper on the handler thread, not on the caller's
        // thread.
        UserImprovementTask job = new UserImprovementTask(this, enabled);
        handler.post(job);
    }

    public void setCrashReportEnabled(boolean enable) {
        CrashHandler.setEnabled(enable);
    }

    public void uploadOnQuit() {
        // The session manager quits first, so a running SessionRefreshTask returns early instead
        // of writing more durations.
        SessionManager.getInstance(context).quit();
        if (isUploadAllowed()) {
            postUploadTask();
        }
    }

    public void onSessionEnd() {
        String activityName = null;
        // Checking and clearing the flag under the manager's lock lets only one of two racing
        // calls post the session end. The name posted is currentPage.
        synchronized (instance) {
            if (!isSessionActive()) return;
            activityName = this.currentPage;
            setSessionActive(false);
        }
        postSessionEnd(activityName, System.currentTimeMillis(),
                System.nanoTime());
    }


    protected void postActivityUpload(long activityId) {
        // ActivityUploadTask deletes the activity row with this id on the handler thread.
        ActivityUploadTask job = new ActivityUploadTask(this, activityId);
        handler.post(job);
    }

}
