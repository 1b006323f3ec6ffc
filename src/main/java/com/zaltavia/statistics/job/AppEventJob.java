/*
 * Stores one app event. It turns the AppEvent into an EventSource filled with record info and
 * reuses the last stored session unless none exists or it is judged expired. In that case it
 * creates and saves a new session, records the session start time in preferences and stamps the
 * event with the new session id. The event is then inserted into the app_event table. The event's
 * own time sets the new session's start, while the constructor's startTime is what SessionManager
 * is given; fields are nulled in cleanup, so each instance handles one event.
 */
package com.zaltavia.statistics.job;

import android.content.Context;

import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.core.SessionManager;
import com.zaltavia.statistics.core.record.AppEvent;
import com.zaltavia.statistics.core.record.EventSource;
import com.zaltavia.statistics.core.record.Session;
import com.zaltavia.statistics.database.DataStore;
import com.zaltavia.statistics.exception.PageDurationException;
import com.zaltavia.statistics.exception.SessionNotFoundException;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.Logger;
import com.zaltavia.statistics.util.SessionUtils;

public class AppEventJob extends BaseJob {

    private Context context;

    private Session session;

    private AppEvent event;

    private EventSource eventSource;

    private long startTime;

    /**
     * False when no last session could be loaded; needNewSession is computed only when this is
     * true.
     */
    private boolean sessionValid = true;

    private boolean needNewSession = false;

    public AppEventJob(Context context, AppEvent event, long startTime) {
        this.context = context;
        this.event = event;
        this.startTime = startTime;

    }

    @Override
    protected void doWork() {

        // Must run first, since the session logic and the insert both read eventSource.
        initSource();

        this.sessionValid = loadSession();

        if (this.sessionValid) {
            this.needNewSession = isSessionExpired();
        }

        if (!this.sessionValid || this.needNewSession) {
            Session newSession = startNewSession();
            saveEventSessionStart();
            // Only events that open a session get an id set here; otherwise the id is left as
            // initSource produced it.
            setSessionId(newSession.getSessionId());
        }
        reportEvents();

    }

    private void saveEventSessionStart() {
        PreferenceOperator.getInstance(context).setEventSessionStartTime(
                this.eventSource.getTime());
    }

    private boolean loadSession() {
        try {
            this.session = SessionUtils.getLastSession(this.context);
            return true;
        } catch (SessionNotFoundException e) {
        }
        return false;
    }

    private void initSource() {
        this.eventSource = this.event.createEventSource(this.context);
        CommonUtils.fillRecordInfo(this.eventSource, this.context);
    }

    private Session startNewSession() {
        Session newSession = SessionUtils.createSession(this.context,
                this.eventSource.getTime(),
                SessionUtils.getInterval(this.context, eventSource.getTime(), true));
        SessionUtils.saveSession(this.context, newSession);
        SessionManager.getInstance(this.context).startSession(
                newSession.getSessionId(), this.startTime, false);

        return newSession;
    }

    private void setSessionId(String sessionId) {
        this.eventSource.setSessionId(sessionId);
    }

    private void reportEvents() {
        DataStore.getInstance(this.context).insert("app_event", null, this.eventSource.toContentValues());
    }

    private boolean isSessionExpired() {
        // Any stored last activity name, as ActivityResumeJob writes on each resume, keeps the
        // event in the current session without asking SessionManager.
        if (hasLastActivityName()) {
            return false;
        }
        boolean result = false;
        try {
            result = SessionManager.getInstance(this.context).isNewSession(
                    this.startTime);

        } catch (PageDurationException c) {
            Logger.info("HandleAppEventJob",
                    Logger.methodPrefix("event isSessionExpired") + c.toString());

            // Fallback when SessionManager throws PageDurationException. An event earlier than the
            // session start expires it: an event at 900 with a session start of 1000 returns true.
            // Otherwise the session is kept only if CommonUtils.isToday accepts its start time.
            long sessionStartTime = session.getTime();
            if (eventSource.getTime() < sessionStartTime) {

                Logger.info("HandleAppEventJob",
                        Logger.methodPrefix("isSessionExpired") + "session Expired session start time = " + sessionStartTime
                        + ", current time = " + eventSource.getTime());
                result = true;

            } else {
                if (CommonUtils.isToday(sessionStartTime)) {
                    return false;

                } else {
                    Logger.info(
                            "HandleAppEventJob",
                            Logger.methodPrefix("isSessionExpired")
                                    + "session Expired session start time = "
                                    + sessionStartTime);
                    return true;
                }
            }

        }
        return result;
    }

    private boolean hasLastActivityName() {
        return CommonUtils.isNotEmpty(PreferenceOperator
                .getInstance(this.context).getLastActivityName());
    }

    @Override
    protected void cleanup() {
        this.event = null;
        this.eventSource = null;
        this.context = null;
        this.session = null;
    }

}
