/*
 * Records an activity resume. It marks the activity as the current page and decides whether the
 * resume continues the last stored session or needs a new one, then restarts session tracking at
 * the resume time. It also clears the stored event-session start, drops a zero-duration activity
 * row and inserts a new activity row. The newSession flag is set while the session is decided and
 * read later by buildActivity, so recordSession must run before finishActivity. Fields are nulled
 * in cleanup, so one instance serves one run.
 */
package com.zaltavia.statistics.job;

import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.core.SessionManager;
import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.core.record.ActivityEvent;
import com.zaltavia.statistics.core.record.Session;
import com.zaltavia.statistics.database.DataStore;
import com.zaltavia.statistics.exception.ConfigException;
import com.zaltavia.statistics.exception.SessionNotFoundException;
import com.zaltavia.statistics.util.ActivityEventFactory;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.Logger;
import com.zaltavia.statistics.util.SessionUtils;

public class ActivityResumeJob extends BaseJob {
	private Context context;
	private String activityName;
	private Session session;
	private long startTime;
	private long resumeTime;
	/**
	 * Set by isNewSession or startNewSession and passed into the built ActivityEvent; stays false
	 * when the resume joins the existing session.
	 */
	private boolean newSession = false;

	public ActivityResumeJob(Context context, String activityName, long startTime, long resumeTime) {
		this.activityName = activityName;
		this.startTime = startTime;
		this.context = context;
		this.resumeTime = resumeTime;

	}

	private void saveActivity(ActivityEvent activityEvent) {
		DataStore.getInstance(context).insert("activity", null, activityEvent.toContentValues());
	}

	@Override
	protected void doWork() {
		// A null or empty name ends the run before any session, preference or table change.
		if (CommonUtils.isEmpty(activityName)) {
			return;
		}

		prepare();

		SessionManager sessionManager = SessionManager.getInstance(context);
		recordSession(sessionManager);

		resetEventSessionStart();
		deleteEmptyActivity();

		// Runs last, after the session is settled, so the stored last activity name and
		// startActivity reflect this resume.
		finishActivity(sessionManager);
	}

	private void resetEventSessionStart() {
		PreferenceOperator.getInstance(context).clearEventSessionStartTime();
	}

	private void deleteEmptyActivity() {
		Cursor cursor = null;
		try {

			// The SessionNotFoundException catch covers the case of no row; a returned row with
			// duration 0 is deleted by its _id, any other row is kept.
			cursor = CursorUtils.querySessionTable(context, "activity");
			long duration = CursorUtils.getLongColumn(cursor, "duration");

			if (duration == 0) {
				long id = CursorUtils.getLongColumn(cursor, "_id");
				CursorUtils.deleteById(context, "activity", id);
			}
		} catch (SessionNotFoundException e) {
			// no activity record to check
		} finally {
			CursorUtils.closeCursor(cursor);
		}

	}

	private void recordSession(SessionManager sessionManager) {
		// When no last session loads or the interval check reports expiry, a new session is
		// created and saved first; either way startSession receives the resume time.
		if (isNewSession(sessionManager)) {
			startNewSession(sessionManager);
		} else {
			sessionManager.startSession(session.getSessionId(), resumeTime, true);
		}
	}

	private void startNewSession(SessionManager sessionManager) {
		newSession = true;
		createSession();
		sessionManager.startSession(session.getSessionId(), resumeTime, true);
	}

	private boolean isNewSession(SessionManager sessionManager) {
		if (!loadSession()) {
			newSession = true;
		} else {
			newSession = checkNewSession(sessionManager);
		}
		return newSession;
	}

	/**
	 * The finally block stores the last activity name and starts the activity even when building
	 * or inserting the event throws; the exception still reaches BaseJob.run.
	 */
	private void finishActivity(SessionManager sessionManager) {
		try {
			ActivityEvent activityEvent = buildActivity();
			saveActivity(activityEvent);

		} finally {
			PreferenceOperator.getInstance(context).setLastActivityName(activityName);
			sessionManager.startActivity(activityName, resumeTime);
		}
	}

	private void prepare() {
		reportResume();
	}

	private void reportResume() {
		try {
			StatisticsManager.getInstance().setCurrentPage(activityName);
		} catch (ConfigException e) {
			Logger.warn("HandleActivityResumeJob", "handle resume " + e.toString());
		}
	}

	private boolean checkNewSession(SessionManager sessionManager) {
		boolean newSession = false;
		try {
			// Compares the resume time against the configured session interval; if either manager
			// call throws, SessionUtils.isNewSession decides from the loaded session and the start
			// time instead.
			newSession = SessionManager.getInstance(context).isNewSessionWithInterval(resumeTime,
					StatisticsManager.getInstance().getSessionInterval());
		} catch (Exception e) {
			Logger.info("HandleActivityResumeJob",
					Logger.methodPrefix("handle resume isNewSession") + e.toString());
			newSession = SessionUtils.isNewSession(session, startTime);
		}
		return newSession;
	}

	private boolean loadSession() {
		try {
			// Any exception, including no stored session, yields false, which isNewSession treats
			// as needing a new session.
			session = SessionUtils.getLastSession(context);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void createSession() {
		try {
			// Failures in computing the interval, creating or saving the session are printed and
			// swallowed here.
			long sessionInterval = getSessionInterval();
			session = SessionUtils.createSession(context, startTime, sessionInterval);
			SessionUtils.saveSession(context, session);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long getSessionInterval() {
		long interval = 0L;
		try {
			// When the manager lookup throws, SessionUtils.getInterval computes the interval from
			// the start time with false as its flag.
			interval = SessionManager.getInstance(context).getSessionInterval(resumeTime);
		} catch (Exception e) {
			interval = SessionUtils.getInterval(context, startTime, false);
		}
		return interval;
	}

	private ActivityEvent buildActivity() {
		return ActivityEventFactory.createActivityEvent(context, activityName, startTime, newSession);
	}

	@Override
	protected void cleanup() {
		activityName = null;
		session = null;
		context = null;
	}

}
