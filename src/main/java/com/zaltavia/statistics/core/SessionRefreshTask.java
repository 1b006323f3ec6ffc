/*
 * Periodic job that refreshes the durations of the current session, activity and page in
 * SessionManager. Each step copies what it needs from the tracker under tracker.lock and calls the
 * tracker's update outside the lock. When the app is no longer in the foreground, it posts a
 * session end for the current activity and stops the refresh job. If the tracked activity is not
 * the top one, it posts an ActivityUploadTask for that activity's id.
 */
package com.zaltavia.statistics.core;

import android.app.ActivityManager;
import android.content.Context;

import com.zaltavia.statistics.exception.ConfigException;
import com.zaltavia.statistics.exception.PageDurationException;
import com.zaltavia.statistics.job.BaseJob;
import com.zaltavia.statistics.util.Logger;

class SessionRefreshTask extends BaseJob {

	final SessionManager tracker;

	SessionRefreshTask(SessionManager tracker) {
		this.tracker = tracker;
	}

	@Override
	protected void doWork() {
		// Once the tracker has quit, the whole refresh is skipped, so no duration is written after
		// quit.
		synchronized (tracker.lock) {
			if (tracker.quitted) {
				return;
			}
		}
		updateSessionDuration();
		updateActivityDuration();
		updatePageDuration();

		if (!tracker.isAppInForeground()) {
			Logger.debug(SessionManager.TAG, Logger.methodPrefix("onRefresh") + "not in foreground");
			reportActivity();
			tracker.stopRefreshDurationJob();
			return;
		}
	}

	private void updateSessionDuration() {
		long elapsedTime = System.nanoTime();
		String sessionId = null;
		synchronized (tracker.lock) {
			if (tracker.currentSession == null) return;
			sessionId = tracker.currentSession.getSessionId();
			// The end time is a System.nanoTime value, the same clock passed to
			// updateSessionDuration alongside the wall-clock time.
			tracker.currentSession.setEndTime(elapsedTime);
		}

		try {
			long now = System.currentTimeMillis();
			tracker.updateSessionDuration(sessionId, now, elapsedTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reportActivity() {
		PageRecord info = null;
		synchronized (tracker.lock) {
			if (tracker.currentActivity == null) return;
			info = tracker.currentActivity;
		}

		try {
			StatisticsManager.getInstance().postSessionEnd(info.getName(), System.currentTimeMillis(),
					System.nanoTime());
		} catch (ConfigException e) {
			e.printStackTrace();
		}
	}

	private void updatePageDuration() {
		String pageName = "";
		synchronized (tracker.lock) {
			if (tracker.currentPage == null) return;
			pageName = tracker.currentPage.getName();
		}

		long elapsedTime = System.nanoTime();
		try {
			tracker.updatePageDuration(pageName, elapsedTime);
		} catch (PageDurationException e) {
			Logger.warn(SessionManager.TAG, Logger.methodPrefix("updatePageDuration")
					+ e.toString());
		}
	}

	private void updateActivityDuration() {
		String activityName = null;
		synchronized (tracker.lock) {
			if (tracker.currentActivity == null) return;
			activityName = tracker.currentActivity.getName();
		}
		// Only compared while in the foreground; the background case is handled by reportActivity
		// in doWork.
		if (tracker.isAppInForeground()) {
			if (isTopActivity(activityName)) {
				long elapsedTime = System.nanoTime();
				try {
					tracker.updateActivityDuration(activityName, elapsedTime);
				} catch (Exception e) {
					Logger.warn(SessionManager.TAG,
							Logger.methodPrefix("updateActivityDuration")
									+ e.toString());
				}
			} else {
				Logger.warn(SessionManager.TAG,
						Logger.methodPrefix("updateActivityDuration")
								+ "not same as top");
				reportMismatchedActivity(activityName);
			}
		}
	}

	private boolean isTopActivity(String activityName) {
		ActivityManager am = (ActivityManager) tracker.context.getSystemService(Context.ACTIVITY_SERVICE);
		String top = tracker.getTopActivityName(am);
		// Matches by substring, so a tracked name that appears anywhere in the top activity's name
		// counts as on top.
		return top.contains(activityName);
	}

	private void reportMismatchedActivity(String activityName) {
		// ActivityUploadTask deletes the row with this id from the activity table on the handler
		// thread.
		long activityId = tracker.queryActivityId(activityName);
		try {
			StatisticsManager.getInstance().postActivityUpload(activityId);
		} catch (ConfigException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void cleanup() {

	}

}
