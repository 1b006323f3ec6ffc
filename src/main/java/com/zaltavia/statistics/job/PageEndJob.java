/*
 * Closes the page that PageStartJob opened. It requires a page name, a session and a current page
 * in StatisticsManager, then loads the last stored page record. The page's duration is updated,
 * and the refreshed record saved and inserted, only when that record matches the latest session,
 * the current activity and this page name. Once the early checks pass, SessionManager.endPage runs
 * in the finally block whatever the outcome.
 */
package com.zaltavia.statistics.job;

import android.content.Context;

import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.core.SessionManager;
import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.core.record.PageRecord;
import com.zaltavia.statistics.exception.ConfigException;
import com.zaltavia.statistics.exception.PageDurationException;
import com.zaltavia.statistics.exception.SessionNotFoundException;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.Logger;
import com.zaltavia.statistics.util.PageEventUtil;
import com.zaltavia.statistics.util.SessionUtils;

public class PageEndJob extends BaseJob {
    private static final String logTag = null;

    private long endNanoTime;
    private PreferenceOperator store;
    private String pageName = "";
    private Context context;

    public PageEndJob(Context context, String pageName, long endTime, long endNanoTime) {
        this.pageName = pageName;
        this.context = context;
        this.endNanoTime = endNanoTime;
    }

    @Override
    protected void doWork() {
        if (CommonUtils.isEmpty(pageName)) {
            Logger.warn(logTag, Logger.methodPrefix("page end") + "PageName is null");
            return;
        }

        if (SessionUtils.isSessionAbsent(context)) {
            Logger.warn(logTag, Logger.methodPrefix("page end") + "no session");
            return;
        }

        // PausePageJob sets the current page to null, so a page end that arrives after its
        // activity was paused returns here.
        if (noCurrentActivity(context)) {
            Logger.warn(logTag, Logger.methodPrefix("page end") + "no current activity");
            return;
        }

        SessionManager sessionManager = SessionManager.getInstance(context);
        try {
            store = PreferenceOperator.getInstance(context);
            PageRecord pageRecord = PageEventUtil.getLastPageEvent(context);
            // canEndPage tests session, activity and page name in that order and stops at the
            // first mismatch, logging which one failed.
            if (canEndPage(pageRecord)) {
                finishCurrentPage(pageRecord, sessionManager);
            }
        } finally {
            // Runs even when the record did not match or finishCurrentPage threw, so
            // SessionManager is told about every page end that passes the early checks.
            sessionManager.endPage();
        }
    }

    private boolean noCurrentActivity(Context context) {
        try {
            StatisticsManager manager = StatisticsManager.getInstance();
            // A null or empty current page counts as no activity. A ConfigException from
            // getInstance is treated the same way.
            if (!CommonUtils.isNotEmpty(manager.getCurrentPage())) {
                return true;
            }
        } catch (ConfigException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    private void finishCurrentPage(PageRecord pageRecord, SessionManager sessionManager) {
        try {
            // The duration is written first and the record is read again afterwards. What gets
            // saved and inserted is the record as stored after updatePageDuration, not the copy
            // read before it.
            sessionManager.updatePageDuration(pageRecord.getName(), endNanoTime);
            pageRecord = PageEventUtil.getLastPageEvent(context);
            store.setCurrentPageInfo(pageRecord.toJson());
            PageEventUtil.insertPage(context, pageRecord);
        } catch (PageDurationException e) {
            Logger.warn(logTag, Logger.methodPrefix("finishedCurrentPage") + e.toString());
        }
    }

    private boolean canEndPage(PageRecord pageRecord) {
        if (pageRecord == null) {
            Logger.debug(logTag, Logger.methodPrefix("HandlePageEnd") + "no current page");
            return false;
        }

        if (isDifferentSession(pageRecord)) {
            Logger.debug(logTag, Logger.methodPrefix("HandlePageEnd") + "not in same session");
            return false;
        }

        if (isDifferentActivity(pageRecord)) {
            Logger.debug(logTag, Logger.methodPrefix("HandlePageEnd") + "not in same activity");
            return false;
        }

        if (isDifferentPageName(pageRecord)) {
            Logger.debug(logTag, Logger.methodPrefix("HandlePageEnd") + "not same page name");
            return false;
        }

        return true;
    }

    private boolean isDifferentPageName(PageRecord pageRecord) {
        return !pageName.equals(pageRecord.getName());
    }

    private boolean isDifferentActivity(PageRecord pageRecord) {
        // An empty current activity id counts as a mismatch, so no page is ended without an
        // activity.
        String activityName = PageEventUtil.getCurrentPageId(context);
        if (CommonUtils.isEmpty(activityName)) {
            return true;
        }
        return !activityName.equals(pageRecord.getActivity());
    }

    private boolean isDifferentSession(PageRecord pageRecord) {
        String lastSessionId;
        try {
            lastSessionId = SessionUtils.getLastSession(context).getSessionId();
        } catch (SessionNotFoundException e) {
            e.printStackTrace();
            return true;
        }

        return !lastSessionId.equals(pageRecord.getSessionId());
    }

    @Override
    protected void cleanup() {
    }
}
