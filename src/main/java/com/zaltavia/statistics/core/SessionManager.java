/*
 * Tracks the current session, activity and page for usage statistics, and decides from nanosecond
 * timestamps whether a resume starts a new session. Callers report lifecycle events through
 * startSession/continueSession, startActivity/endActivity and startPage/endPage. While the app is
 * in the foreground, a background job runs every minute. The update methods write elapsed
 * durations into the "activity" and "session" tables and into the stored page event. All mutable
 * state is guarded by one lock object: each method copies the reference it needs under the lock,
 * then computes and does I/O outside it.
 */
package com.zaltavia.statistics.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.zaltavia.statistics.exception.PageDurationException;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.Logger;
import com.zaltavia.statistics.util.PageEventUtil;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SessionManager {
    final static String TAG = SessionManager.class.getSimpleName();
    /**
     * A single worker thread, so refresh runs never overlap one another.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    Context context;
    PageRecord currentActivity = null;
    SessionInfo currentSession = null;
    PageRecord currentPage = null;
    /**
     * Guards currentActivity, currentSession, currentPage, quitted, refreshing and refreshFuture.
     */
    Object lock = new Object();
    /**
     * Set by quit() and cleared by every start/continue call; while it is true, the refresh job
     * cannot be started.
     */
    boolean quitted = false;
    private static volatile SessionManager instance;
    private boolean refreshing = false;
    private Future<?> refreshFuture = null;
    private String packageName;

    private SessionManager(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }

    private synchronized static void createInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
    }

    /**
     * The first caller's context is the one kept; contexts passed on later calls are ignored once
     * the instance exists.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    /**
     * Schedules the job only if three things hold: the app's package is on top, quit() has not
     * been called since the last start, and no job is running already. The refreshing flag keeps
     * repeated start calls from stacking several periodic tasks.
     */
    private void startRefreshDurationJob() {
        if (isAppInForeground()) {
            synchronized (lock) {
                if (this.quitted) {
                    Logger.debug(TAG, Logger.methodPrefix("startRefreshDurationJob") + " already quited");
                    return;
                }
                if (!refreshing) {
                    Logger.debug(TAG, Logger.methodPrefix("startRefreshDurationJob"));

                    // The first run comes 60 s after scheduling, then again 60 s after each run
                    // finishes.
                    refreshFuture = scheduler.scheduleWithFixedDelay(
                            new SessionRefreshTask(this),
                            60000,
                            60000,
                            TimeUnit.MILLISECONDS);
                    refreshing = true;
                }
            }
        }
    }

    /**
     * Does nothing if no job is running; otherwise cancels the task and clears the flag so a later
     * start can schedule a fresh one.
     */
    final void stopRefreshDurationJob() {
        synchronized (lock) {
            if (!refreshing) {
                return;
            }
            if (null != refreshFuture) {
                Logger.debug(TAG, Logger.methodPrefix("quitRefreshDurationJob"));
                // Passing true interrupts a run that is already in progress.
                refreshFuture.cancel(true);
                refreshFuture = null;
            }
            refreshing = false;
        }
    }

    /**
     * Throws if no session was started; otherwise reports whether the current session began 24
     * hours or more before now.
     */
    public boolean isNewSession(long now) throws PageDurationException {
        SessionInfo sessionInfo;
        synchronized (lock) {
            if (currentSession == null) {
                throw new PageDurationException("no current session info when judge new session");
            }
            sessionInfo = currentSession;
        }

        // 86400000 ms is 24 h; a session started 86400 s earlier in nanos converts to exactly
        // 86400000 ms and counts as new.
        if (CommonUtils.nanosToMillis(now - sessionInfo.getStartNanoTime()) >= 86400000L) {
            return true;
        }
        return false;
    }

    /***
     * 产生一个session的时候,如果两次生成时间在半分钟内,不更新重复的
     */
    private boolean isTwoResumeInHalfMin(long now) {
        // Returns false when no activity is current, so isNewSessionWithInterval goes on to the
        // pause check.
        PageRecord activityInfo;
        synchronized (lock) {
            if (null == currentActivity) {
                return false;
            }
            activityInfo = currentActivity;
        }

        if (CommonUtils.nanosToMillis(now - activityInfo.getStartNanoTime()) < 30000) {
            Logger.info(TAG, Logger.methodPrefix("isTwoResumeInHalfMin") + "");
            return true;
        }
        return false;
    }

    /**
     * 两次生成时间在1分钟内时返回 true
     */
    private boolean isTwoResumeInOneMin(long now) {
        // Same check as the half-minute one, with a 60000 ms limit.
        PageRecord activityInfo;
        synchronized (lock) {
            if (null == currentActivity) {
                return false;
            }
            activityInfo = currentActivity;
        }

        if (CommonUtils.nanosToMillis(now - activityInfo.getStartNanoTime()) < 60000L) {
            Logger.info(TAG, Logger.methodPrefix("isTwoResumeInOneMin") + "");
            return true;
        }

        return false;
    }

    /**
     * The checks run in a fixed order. If the current activity started under 30 s ago, the answer
     * is no new session. From 30 s to under 60 s, it is a new session. Otherwise the answer
     * depends on the last pause of the session. Example: an activity started 45 s ago fails the
     * first test (45000 ≥ 30000) and passes the second (45000 < 60000), so the result is true.
     */
    public boolean isNewSessionWithInterval(long now, long sessionInterval) throws PageDurationException {
        if (isTwoResumeInHalfMin(now)) {
            return false;
        }

        if (isTwoResumeInOneMin(now)) {
            return true;
        }

        SessionInfo sessionInfo;
        synchronized (lock) {
            if (currentSession == null) {
                throw new PageDurationException("no current session info when judge new session");
            }
            sessionInfo = currentSession;
        }

        long lastQuitNanoTime = sessionInfo.getLastPauseNanoTime();

        // -1 means no pause has been recorded, so the next resume starts a new session.
        if (lastQuitNanoTime == -1) {
            return true;
        }

        // sessionInterval is compared in milliseconds, so callers must pass it in ms.
        if (CommonUtils.nanosToMillis(now - lastQuitNanoTime) >= sessionInterval) {
            return true;
        }

        return false;
    }

    /**
     * Always replaces the current session, even if one with the same id exists; the refresh job
     * starts only when start is true.
     */
    public void startSession(String sessionId, long activeAt, boolean start) {
        synchronized (lock) {
            quitted = false;
            currentSession = new SessionInfo(sessionId, activeAt);
        }

        if (start) {
            startRefreshDurationJob();
        }
    }

    /**
     * Reuses the existing session object when the ids match, so its last-pause time is kept and
     * only the start time and duration are reset.
     */
    public void continueSession(String sessionId, long activeAt, int duration) {
        synchronized (lock) {
            quitted = false;
            if (null != currentSession) {
                if (currentSession.getSessionId().equals(sessionId)) {
                    currentSession.setStartNanoTime(activeAt);
                    currentSession.setDuration(duration);
                    return;
                }

                Logger.info(TAG, Logger.methodPrefix("onSessionConnitue") + "not same session ," +
                        "session id = " + sessionId + " , id manager session id = " + currentSession.getSessionId());
            }

            // A missing session or a different id falls through to a new SessionInfo carrying the
            // passed duration.
            currentSession = new SessionInfo(sessionId, activeAt);
            currentSession.setDuration(duration);
        }

        startRefreshDurationJob();
    }

    public void startActivity(String activityName, long startNanoTime) {
        synchronized (lock) {
            quitted = false;
            currentActivity = new PageRecord(activityName, startNanoTime);
        }

        startRefreshDurationJob();
    }

    /**
     * The pause time saved here is what isNewSessionWithInterval, getSessionInterval and
     * calcSessionDuration measure from.
     */
    public void endActivity(long endNanoTime) {
        synchronized (lock) {
            currentActivity = null;
            if (currentSession != null) {
                currentSession.setLastPauseNanoTime(endNanoTime);
            }
        }
    }

    public void startPage(String pageName, long startNanoTime) {
        synchronized (lock) {
            this.currentPage = new PageRecord(pageName, startNanoTime);
        }
    }

    public void endPage() {
        synchronized (lock) {
            currentPage = null;
        }
    }

    /**
     * stopRefreshDurationJob locks the same monitor again; Java monitors are reentrant, so this
     * does not block.
     */
    public void quit() {
        synchronized (lock) {
            quitted = true;
            stopRefreshDurationJob();
        }
    }

    //返回0表示session一直在续
    public long getSessionInterval(long nanoTime) throws PageDurationException {
        SessionInfo sessionInfo;
        synchronized (lock) {
            if (currentSession == null) {
                throw new PageDurationException("current session info is null when get interval");
            }
            sessionInfo = currentSession;
        }

        // The result is 0 when no pause was recorded. Otherwise it is the time since the last
        // pause, raised to at least the default interval.
        long defaultSessionInterval = CommonUtils.getDefaultSessionInterval();

        long interval;
        long lastPauseNanoTime = sessionInfo.getLastPauseNanoTime();
        if (lastPauseNanoTime == -1) {
            interval = 0;
        } else {
            interval = CommonUtils.nanosToDuration(nanoTime - lastPauseNanoTime);

            if (interval < defaultSessionInterval) {
                Logger.debug(TAG, Logger.methodPrefix("getIntervalnano") + "interval < "
                        + "defaultSessionInterval, LastSessionQuitNanoTime = " + sessionInfo.getLastPauseNanoTime() + ", getStartNanoTime() = " + currentSession.getStartNanoTime());
                interval = defaultSessionInterval;
            }
        }

        return interval;
    }

    /**
     * Chooses the check by API level; any exception from the system service counts as not in the
     * foreground.
     */
    final boolean isAppInForeground() {
        try {
            ActivityManager am = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return isTopPackageLollipop(am);
            } else {
                return isTopPackage(am);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean isTopPackage(ActivityManager am) {
        String topPackage = getTopPackageName(am);
        if (packageName.equals(topPackage)) {
            return true;
        }

        return false;
    }

    private boolean isTopPackageLollipop(ActivityManager am) {
        String topPackage = getTopProcessName(am);
        if (packageName.equals(topPackage)) {
            return true;
        }

        return false;
    }

    /**
     * Takes the first entry of the running-process list and compares it to the package name. An
     * empty list throws, which isAppInForeground turns into false.
     */
    private String getTopProcessName(ActivityManager am) {
        return am.getRunningAppProcesses().get(0).processName;
    }

    private String getTopPackageName(ActivityManager am) {
        try {
            // getTopActivityComponent can return null; the resulting NullPointerException is
            // caught below and yields "".
            return getTopActivityComponent(am).getPackageName();
        } catch (Exception e) {
            Logger.info(TAG, Logger.methodPrefix("getTopPackageName") + e.toString());
        }
        return "";
    }

    /**
     * Returns null when the task list is null or empty, or when the query throws.
     */
    private ComponentName getTopActivityComponent(ActivityManager am) {
        ComponentName topActivity = null;
        try {
            final List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                topActivity = tasks.get(0).topActivity;
            } else {
                Logger.debug(TAG, Logger.methodPrefix("getTopActivity") + "tasks is null");
                return null;
            }
        } catch (Exception e) {
            Logger.info(TAG, Logger.methodPrefix("getTopActivity") + e.toString());
            return null;
        }
        return topActivity;
    }


    final String getTopActivityName(ActivityManager am) {
        try {
            return getTopActivityComponent(am).getClassName();
        } catch (Exception e) {
            Logger.info(TAG, Logger.methodPrefix("getTopActivityName") + e.toString());
        }
        return "";
    }

    /**
     * Throws PageDurationException without declaring it, via sneakyThrow, when no activity is
     * current. It writes only when the name matches the current activity, and the row it updates
     * is the latest "activity" row with that name.
     */
    public void updateActivityDuration(String activityName, long endAt) {
        PageRecord currentAcInfo;
        synchronized (lock) {
            if (null == currentActivity) {
                // sneakyThrow never returns; the throw keyword only satisfies the compiler's flow
                // analysis.
                throw sneakyThrow(new PageDurationException("CurrentActivityInfo is null"));
            } else {
                currentAcInfo = currentActivity;
            }
        }

        if (activityName.equals(currentAcInfo.getName())) {
            ContentValues cv = buildPageValues(endAt, currentAcInfo);
            long activityRowId = queryActivityId(activityName);
            CursorUtils.updateById(context, "activity", activityRowId, cv);
            Logger.debug(TAG, Logger.methodPrefix("updateActivityDuration") +
                    " activityName = " + activityName + " duration = " + cv.getAsString("duration"));

        } else {
            Logger.info(TAG, Logger.methodPrefix("updateActivityDuration") + "activity not same, " +
                    "activity name = " + activityName + " current activity info name = " + currentAcInfo.getName());

        }
    }

    long queryActivityId(String activityName) {
        return CursorUtils.queryLatestId(context,
                "activity",
                "name = ?",
                new String[]{activityName});
    }

    /**
     * Throws undeclared when no session is current; when the ids match, it writes the quit time
     * and accumulated duration into the latest "session" row with that id. Exceptions from the
     * query or update are printed and swallowed.
     */
    public void updateSessionDuration(String sessionId, long endAt, long now) {
        SessionInfo info;
        synchronized (lock) {
            if (currentSession == null) {
                throw sneakyThrow(new PageDurationException("CurrentSessionInfo is null"));
            } else {
                info = currentSession;
            }
        }

        if (sessionId.equals(info.getSessionId())) {
            try {
                long sessionRowId = querySessionId(info.getSessionId());
                ContentValues sessionValue = buildSessionValues(info, endAt, now);
                CursorUtils.updateById(context, "session", sessionRowId, sessionValue);

                Logger.debug(TAG, Logger.methodPrefix("updateCurrentSession") + " lastQuittime = " + sessionValue.getAsString("last_quit_time") +
                        " currentDuration = " + sessionValue.getAsString("duration") + " lastDuration = " +
                        info.getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.info(TAG, Logger.methodPrefix("updateSessionDuration") + "sessionid not same, session id = " + sessionId +
                    " current session info id = " + info.getSessionId());
        }
    }

    private ContentValues buildSessionValues(SessionInfo record, long endAt, long now) {
        ContentValues sessionValue = new ContentValues();
        sessionValue.put("last_quit_time", endAt);
        sessionValue.put("duration", calcSessionDuration(record, now));
        return sessionValue;
    }

    private long querySessionId(String sessionId) {
        return CursorUtils.queryLatestId(context,
                "session",
                "session_id = ?",
                new String[]{sessionId});
    }

    /**
     * Adds the time since the last pause, or since session start if none was recorded, to the
     * stored duration, with a floor of 1. Example: stored 10 plus 5 elapsed gives 15; a stored 0
     * plus 0 elapsed gives 1.
     */
    private int calcSessionDuration(SessionInfo record, long now) {
        int duration = record.getDuration();
        long lastPausedAt = record.getLastPauseNanoTime();
        int elapsed = 0;
        if (lastPausedAt != -1) {
            elapsed = CommonUtils.nanosToDuration(now - lastPausedAt);
        } else {
            elapsed = CommonUtils.nanosToDuration(now - record.getStartNanoTime());
        }

        duration += elapsed;

        if (duration < 1) {
            duration = 1;
        }
        return duration;
    }

    /**
     * Updates only when the name matches both the in-memory page and the last page event read back
     * by PageEventUtil; the new duration is written back as JSON through PreferenceOperator.
     */
    public void updatePageDuration(String pageName, long endAt) throws PageDurationException {
        PageRecord pi;
        synchronized (lock) {
            if (currentPage == null) {
                throw new PageDurationException("CurrentPageInfo is null");
            }

            pi = currentPage;
        }

        if (pageName.equals(pi.getName())) {
            com.zaltavia.statistics.core.record.PageRecord pe = PageEventUtil.getLastPageEvent(context);
            if (pe == null) {
                Logger.info(TAG, Logger.methodPrefix("updatePageDuration") + "no page in local");
                return;
            }

            if (pe.getName().equals(pageName)) {
                int duration = calcPageDuration(endAt, pi);
                pe.setDuration(duration);
                PreferenceOperator.getInstance(context).setCurrentPageInfo(pe.toJson());

                Logger.info(TAG, Logger.methodPrefix("updatePageDuration") +
                        " pageName = " + pageName + " duration = " + duration);
            } else {
                Logger.info(TAG, Logger.methodPrefix("updatePageDuration") +
                        "page not same, page name = " + pageName + " local page = " + pe.getName());
            }

        } else {
            Logger.info(TAG, Logger.methodPrefix("updatePageDuration") +
                    "page not same, page name = " + pageName + " current page info name = " + pi.getName());
        }
    }

    /**
     * Shared by the activity and page updates; a zero or negative elapsed time is stored as 1.
     */
    private int calcPageDuration(long endAt, PageTimer timer) {
        int duration = CommonUtils.nanosToDuration(endAt - timer.getStartNanoTime());
        if (duration < 1) {
            duration = 1;
        }
        return duration;
    }

    private ContentValues buildPageValues(long endAt, PageTimer timer) {
        int duration = calcPageDuration(endAt, timer);
        ContentValues contentValues = new ContentValues();
        contentValues.put("duration", duration);
        return contentValues;
    }

    // 不声明受检异常直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so any Throwable, including a checked one,
        // escapes without a throws clause; T is inferred as RuntimeException at the call sites.
        throw (T) thrown;
    }
}
