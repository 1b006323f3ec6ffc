/*
 * Handles the pause of an activity. It reads the current page from StatisticsManager, finds the
 * latest session, and clears the current page. It then adds the elapsed time to that session, and
 * also to the activity when the paused name equals the current page. Finally it tells
 * SessionManager that the activity ended at endTime. Because the current page is cleared, a second
 * pause for the same activity returns early, and PageEndJob sees no current activity.
 */
package com.zaltavia.statistics.job;

import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.core.SessionManager;
import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.exception.ConfigException;
import com.zaltavia.statistics.exception.SessionNotFoundException;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.Logger;

public class PausePageJob extends BaseJob {
    private static final String logTag = PausePageJob.class.getSimpleName();

    private String pageName;
    private long startTime;
    private long endTime;
    private Context context;

    public PausePageJob(Context context, String pageName, long startTime, long endTime) {
        this.context = context;
        this.pageName = pageName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    protected void doWork() {
        if (CommonUtils.isEmpty(pageName)) {
            return;
        }

        StatisticsManager manager;
        try {
            manager = StatisticsManager.getInstance();
        } catch (ConfigException e) {
            Logger.debug(logTag, Logger.methodPrefix("handle pause") + e.toString());
            return;
        }
        // A null or empty value means no activity is running, as after an earlier pause already
        // cleared it.
        String currentPage = manager.getCurrentPage();
        if (CommonUtils.isEmpty(currentPage)) {
            Logger.debug(logTag, Logger.methodPrefix("handle pause") + "no current activity name, maybe onPause twice");
            return;
        }

        String sessionId = "";
        try {
            sessionId = queryLastSessionId();
        } catch (SessionNotFoundException e) {
            Logger.info(logTag, "onPause no session");
            // Returns before the current page is cleared, so a pause without a session leaves
            // StatisticsManager unchanged.
            return;
        }
        manager.setCurrentPage(null);

        SessionManager sessionManager = SessionManager.getInstance(context);
        try {
            // Any exception from the duration updates is logged as "no current session", and
            // endActivity still runs in finally.
            sessionManager.updateSessionDuration(sessionId, startTime, endTime);
            // For example, with current page "Main" and a paused name "Detail", only the session
            // duration is updated.
            if (isSamePage(currentPage)) {
                updateActivityDuration();
            }
        } catch (Exception e) {
            Logger.debug(logTag, Logger.methodPrefix("handle pause") + "no current session");
        } finally {
            sessionManager.endActivity(endTime);
        }
    }

    private String queryLastSessionId() throws SessionNotFoundException {
        String sessionId = "";
        Cursor cursor = null;
        try {
            // The cursor is closed in finally even if reading the column throws. A
            // SessionNotFoundException propagates to doWork, which then returns.
            cursor = CursorUtils.querySessionTable(context, "session");
            sessionId = CursorUtils.getStringColumn(cursor, "session_id");
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return sessionId;
    }

    private void updateActivityDuration() {
        try {
            SessionManager sessionManager = SessionManager.getInstance(context);
            sessionManager.updateActivityDuration(pageName, endTime);
        } catch (Exception e) {
            Logger.warn(logTag, Logger.methodPrefix("updateActivityDuration") + e.toString());
        }
    }

    private boolean isSamePage(String currentPage) {
        return pageName.equals(currentPage);
    }

    @Override
    protected void cleanup() {
        pageName = null;
    }

}
