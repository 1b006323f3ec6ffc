/*
 * Reacts to the app_event timer. Each callback cancels any pending event-timeout message. Once the
 * elapsed seconds reach the remote config's event timeout and uploads are allowed, it schedules a
 * new message 60 seconds out.
 */
package com.zaltavia.statistics.core;

import com.zaltavia.statistics.core.config.SdkConfig;
import com.zaltavia.statistics.core.timer.TimeoutListener;

class SessionTimeoutListener extends TimeoutListener {

	final StatisticsManager manager;

	SessionTimeoutListener(StatisticsManager manager) {
		this.manager = manager;
	}

	@Override
	public void onTimeout(long second) {
		manager.cancelEventTimeout();
		if (isEventTimeoutReached(second) && manager.isUploadAllowed()) {
			manager.scheduleEventTimeout();
		}
	}

	@Override
	public void onTick(long rest) {
	}

	private boolean isEventTimeoutReached(long second) {
		SdkConfig config = SdkConfig.getInstance(manager.context);
		long maxElapsedTime = config.getRemoteConfig().getEventTimeout();
		if (second >= maxElapsedTime) {
			return true;
		}
		return false;
	}

}
