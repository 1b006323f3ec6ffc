/*
 * Job that writes the given improvement flag into ConfigHelper.
 * StatisticsManager.postImprovementState posts it to the handler thread, and cleanup has nothing
 * to release.
 */
package com.zaltavia.statistics.core;

import com.zaltavia.statistics.core.config.ConfigHelper;
import com.zaltavia.statistics.job.BaseJob;

class UserImprovementTask extends BaseJob {

	final StatisticsManager manager;
	final boolean enabled;

	UserImprovementTask(StatisticsManager manager, boolean enabled) {
		this.manager = manager;
		this.enabled = enabled;
	}

	@Override
	protected void doWork() {
		ConfigHelper.getInstance(manager.context).setImprovementEnabled(enabled);
	}

	@Override
	protected void cleanup() {
	}

}
