/*
 * Handles the wait after an install prompt. waitInstallCallback queues a task on the shared
 * GnGetMessageService pool. That task waits for the activity to stop being the top app and then to
 * come back. onReCheck then asks mGnCommplatformImpl.isInstall, passing two empty lists. It calls
 * onComplete on success, or onError otherwise, and onError posts an exception to the account
 * listener on the UI thread.
 */
package com.obtatec.gsp.service;

import android.app.Activity;

import com.obtatec.gsp.service.account.sdk.listener.GioneeAccountBaseListener;
import com.obtatec.gsp.util.GnCommonUtil;
import com.obtatec.gsp.util.GnLogUtil;
import com.obtatec.pay.third.GnCreateOrderUtils;

import java.util.ArrayList;

public abstract class GnBaseInstallListener {
	 Activity mActivity;
	 GioneeAccountBaseListener mGioneeAccountBaseListener;
	 GnCommplatformImplForBase mGnCommplatformImpl;
	private final static String LOG_PREFIX = "-------------";


	public GnBaseInstallListener(Activity activity,
			GioneeAccountBaseListener listener,GnCommplatformImplForBase gnCommplatformImpl) {
		mActivity = activity;
		mGioneeAccountBaseListener = listener;
		mGnCommplatformImpl = gnCommplatformImpl;
	}

	/**
	 * Empty hook for subclasses. It runs on the pool thread that called onReCheck, not on the UI
	 * thread.
	 */
	public void onComplete() {

	}

	public void onError() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mGioneeAccountBaseListener
						.onError(new Exception("请先安装Amigo Play安全插件"));
				
			}
		});
	}

	public void onReCheck() {
		String str = LOG_PREFIX+GnCreateOrderUtils.getThreadName();
		GnLogUtil.d(str);
		if (mGnCommplatformImpl.isInstall(mActivity, new ArrayList<>(),
				new ArrayList<>())) {
			GnLogUtil.d(LOG_PREFIX+"已经安装");
			onComplete();
		} else {
			GnLogUtil.d(LOG_PREFIX+"没有安装");
			onError();
		}
	}

	/**
	 * 等待应用回到前台后重新检查插件是否已安装
	 */
	public void waitInstallCallback() {
			GnGetMessageService.getInStance().add(new GnCommand() {
				
				@Override
				public void run() {
					// 先等安装界面盖住本应用（最多5秒），再等回到前台
					for (int i = 0; i < 50 && GnCommonUtil.isTopApp(mActivity); i++) {
						// Ends after 50 sleeps of 100 ms, about 5 s, or earlier once the activity
						// is no longer the top app.
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Polls every 100 ms with no limit until the activity is the top app again. An
					// interrupt is only printed, and polling continues.
					do{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						GnLogUtil.d(LOG_PREFIX+"GnCommonUtil.isTopApp(mActivity)="+GnCommonUtil.isTopApp(mActivity));
					}while(!GnCommonUtil.isTopApp(mActivity));
					GnLogUtil.d(GnCreateOrderUtils.getThreadName());
					onReCheck();
				}
			}, "waitInstallCallback");
	}
}
