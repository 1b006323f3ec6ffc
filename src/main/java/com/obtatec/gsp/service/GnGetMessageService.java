/*
 * Lazily created singleton that runs queued commands on a cached thread pool. shutdown stops the
 * pool at once and clears the instance, so the next getInStance builds a fresh pool.
 */
package com.obtatec.gsp.service;

import java.util.concurrent.Executors;

public class GnGetMessageService extends GnBaseService {
	private static GnGetMessageService sGnGetMessageService;

	private GnGetMessageService() {
		mExecutorService = Executors.newCachedThreadPool();
	}

	public static synchronized GnGetMessageService getInStance() {
		if(sGnGetMessageService == null){
			sGnGetMessageService = new GnGetMessageService();
		}
		return sGnGetMessageService;
	}

	public void shutdown() {
		mExecutorService.shutdownNow();
		sGnGetMessageService = null;
		removeAll();
		System.out.println("=============111mTaskSet="+mTaskSet);
	}
	
}
