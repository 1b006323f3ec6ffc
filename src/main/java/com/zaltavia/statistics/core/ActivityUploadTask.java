package com.zaltavia.statistics.core;

import com.zaltavia.statistics.job.BaseJob;
import com.zaltavia.statistics.util.CursorUtils;

/**
 * Uses the timestamp as the id for CursorUtils.deleteById on "activity". Cleanup has nothing to
 * release.
 */
class ActivityUploadTask extends BaseJob {

	final StatisticsManager manager;
	final long timestamp;

	ActivityUploadTask(StatisticsManager manager, long timestamp) {
		this.manager = manager;
		this.timestamp = timestamp;
	}

	@Override
	protected void doWork() {
		CursorUtils.deleteById(manager.context, "activity", timestamp);
	}

	@Override
	protected void cleanup() {
	}

}
