/*
 * Runs the manager's initialization steps in a fixed order on the handler thread.
 */
package com.zaltavia.statistics.core;

import android.content.Context;

import com.zaltavia.statistics.exception.AppKeyException;
import com.zaltavia.statistics.util.Logger;

class InitTask implements Runnable {

	private Context context;
	final StatisticsManager manager;

	public InitTask(StatisticsManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// An empty app id throws AppKeyException here, which skips every later step and is
			// only logged.
			StatisticsManager.initAppId(context);
			StatisticsManager.initChannelId(context);
			manager.initImprovementProvider();
			StatisticsManager.installCrashHandler(context);
			manager.loadSessionInterval();
			StatisticsManager.initSdkInfo(context);
			manager.stopTracking(context);
			manager.startTracking(context);
			StatisticsManager.initBuildChannel(context);
			manager.registerEventListener();
			manager.postUploadJob();
			Logger.info("ZaltaViaManager", "init completed, APP ID is " + StatisticsManager.appId
					+ " current version = " + StatisticsManager.getSdkVersion());
		} catch (AppKeyException e) {
			Logger.info("ZaltaViaManager", "app key is null");
		} catch (Exception e) {
			// Any other failure stops the remaining steps, so later ones such as the first upload
			// job are never posted; only the stack trace is printed.
			e.printStackTrace();
		}
	}

}
