/*
 * Opens a page inside the current activity. When a page name, a session and a current activity id
 * all exist, it builds a page record with the start time and the activity id. It saves the
 * record's JSON as the current page info, which PageEndJob later reads back and matches.
 * SessionManager.startPage runs in finally, so it runs even if building or saving the record
 * throws, but not when an early check returns.
 */
package com.zaltavia.statistics.job;

import android.content.Context;

import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.core.SessionManager;
import com.zaltavia.statistics.core.record.PageRecord;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.Logger;
import com.zaltavia.statistics.util.PageEventUtil;
import com.zaltavia.statistics.util.SessionUtils;

public class PageStartJob extends BaseJob {
    private PreferenceOperator store;
    private String pageName = "";
    /**
     * Wall-clock default, which the constructor always replaces with the given startTime.
     */
    private long startTime = System.currentTimeMillis();
    private Context context;
    private long startNanoTime;

    public PageStartJob(Context context, String pageName, long startTime, long startNanoTime) {
        this.pageName = pageName;
        this.startTime = startTime;
        this.context = context;
        this.startNanoTime = startNanoTime;
    }

    @Override
    protected void doWork() {
        // An empty page name returns without logging and without calling startPage.
        if (CommonUtils.isEmpty(pageName)) {
            return;
        }

        if (SessionUtils.isSessionAbsent(context)) {
            Logger.info("ZaltaViaAgent", "onPageStart no session there");
            return;
        }

        String currentActivityId = PageEventUtil.getCurrentPageId(context);
        if (CommonUtils.isEmpty(currentActivityId)) {
            Logger.info("ZaltaViaAgent", "onPageStart no activity there");
            return;
        }

        try {
            store = PreferenceOperator.getInstance(context);
            createAndSavePage(currentActivityId);
        } finally {
            SessionManager sessionManager = SessionManager.getInstance(context);
            // The nano time goes to SessionManager, while the wall-clock startTime went into the
            // record. PageEndJob later hands the matching endNanoTime to updatePageDuration.
            sessionManager.startPage(pageName, startNanoTime);
        }

    }

    private void createAndSavePage(String currentActivityId) {
        PageRecord pageRecord = PageEventUtil.createPageEvent(context, pageName, startTime, currentActivityId);
        store.setCurrentPageInfo(pageRecord.toJson());
    }

    @Override
    protected void cleanup() {
    }
}
