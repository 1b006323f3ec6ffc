/*
 * Lazily created singleton whose single-thread executor runs tasks one at a time in submit order.
 * shutdown stops it at once and clears the instance, so the next getInStance starts a new
 * executor.
 */
package com.obtatec.gsp.service;

import java.util.concurrent.Executors;

public class GnSingleThreadService extends GnBaseService {
	private static GnSingleThreadService sGnSingleThreadService;

	private GnSingleThreadService() {
		mExecutorService = Executors.newSingleThreadExecutor();
	}

	public static synchronized GnSingleThreadService getInStance() {
		if(sGnSingleThreadService == null){
			sGnSingleThreadService = new GnSingleThreadService();
		}
		return sGnSingleThreadService;
	}

	public void shutdown() {
		mExecutorService.shutdownNow();
		sGnSingleThreadService = null;
		removeAll();
		System.out.println("=============111mTaskSet="+mTaskSet);
	}
	
}
