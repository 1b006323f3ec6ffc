package com.zaltavia.statistics.core;

import com.zaltavia.statistics.job.BaseJob;
import com.zaltavia.statistics.util.CursorUtils;

/**
 * Passes the row id to CursorUtils.deleteById on "activity". Cleanup has nothing to
 * release.
 */
class ActivityUploadTask extends BaseJob {

	final StatisticsManager manager;
	final long activityId;

	ActivityUploadTask(StatisticsManager manager, long activityId) {
		this.manager = manager;
		this.activityId = activityId;
	}

	@Override
	protected void doWork() {
		CursorUtils.deleteById(manager.context, "activity", activityId);
	}

	@Override
	protected void cleanup() {
	}

}
