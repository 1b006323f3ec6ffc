/*
 * A singleton that binds to a remote pay service and runs a payment through it. pay first calls
 * bindPayService; if binding fails, it reports an error to the caller on the UI thread. Otherwise
 * a background thread waits on lock until onServiceConnected sets gnPay, then registers a callback
 * with the service. The service calls startActivity on that callback to open its pay screen with
 * the order data, and payEnd to pass the result to the caller's PayCallback. gnPay and lock are
 * shared between the connection callbacks and the worker thread.
 */
package com.obtatec.pay.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.util.GnCommonUtil;
import com.obtatec.gsp.util.GnLogUtil;
import com.obtatec.pay.gsp.IGnPay;
import com.obtatec.pay.gsp.IGnPayCallback;
import com.obtatec.pay.gsp.PayCallback;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class GNPayUtil {
	private static final String TAG = "GNPayUtil";
	/**
	 * Created eagerly, so every caller shares one gnPay and one service connection.
	 */
	private static GNPayUtil sGNPayUtil = new GNPayUtil();

	private GNPayUtil() {
	}

	public static GNPayUtil getInstance() {
		return sGNPayUtil;
	}

	public static class GNIconTooLargeException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public GNIconTooLargeException(String detailMessage) {
			super(detailMessage);
		}
	}

	private IGnPay gnPay;
	/**
	 * The monitor used to hand gnPay from onServiceConnected to the pay thread waiting for it.
	 */
	private Integer lock = 0;

	private ServiceConnection mPayServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (lock) {
				gnPay = IGnPay.Stub.asInterface(service);
				Log.i(TAG, "onServiceConnected");
				// Wakes any pay thread blocked in lock.wait.
				lock.notifyAll();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			gnPay = null;
		}
	};

	/**
	 * PNG is lossless, so the quality of 100 has no effect. A null bitmap or a failed compression
	 * returns null.
	 */
	public byte[] bitmap2Bytes(Bitmap bm) {
		try {
			if (bm == null) {
				return null;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 通过远程支付服务发起支付。
	 * 
	 */
	public void pay(Activity activity, String orderInfo, PayCallback payCallBack, int type, Bitmap icon, Bundle bundlePara) {
		Log.i(TAG, "---pay---orderInfo=" + orderInfo);

		boolean isBound = false;
		try {
			// 绑定远程支付服务
			isBound = bindPayService(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isBound) {// 没有可绑定的支付服务，不再等待连接
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					payCallBack.onError(new Exception("支付服务绑定失败"));
				}
			});
			return;
		}
		// The wait runs on its own thread because lock.wait blocks until the service connects, and
		// the caller's thread must not block.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// 等待远程支付服务连接
					synchronized (lock) {
						// It waits only when no connection exists yet; if an earlier pay already
						// connected, it goes straight on.
						if (gnPay == null)
							lock.wait();
					}
					gnPay.registerCallback(new IGnPayCallback.Stub() {
						@Override
						public void startActivity(int iCallingPid, String action) throws RemoteException {

							Log.i(TAG, "startActivity ----iCallingPid=" + iCallingPid + ",action=" + action + ",orderInfo=" + orderInfo);

							Intent payIntent = new Intent(action);
							// A Bundle passed by the caller is used directly, so the keys added
							// below also end up in that caller's object.
							Bundle data = bundlePara;
							if (GnCommonUtil.isNull(data)) {
								data = new Bundle();
							}
							try {
								data.putString("GnEType", GnCommonConfig.sGnEType.toString());
								data.putString("a", GnCommonConfig.sAppId);
								data.putInt("CallingPid", iCallingPid);

								payIntent.putExtras(data);
							} catch (Exception e) {
								e.printStackTrace();
							}
							payIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							payIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							// These extras are put after putExtras, so they override any keys of
							// the same name in data.
							payIntent.putExtra("order", orderInfo);
							payIntent.putExtra("packageName", activity.getPackageName());

							activity.startActivity(payIntent);
							Log.i(TAG, "orderInfo---" + orderInfo);
							Log.i(TAG, "start activity with flag new task");
						}

						@Override
						public void payEnd(String stateCode) throws RemoteException {
							Log.i(TAG, "payEnd ----stateCode----" + stateCode);
							// This is called by the remote service on a binder thread, not the UI
							// thread.
							payCallBack.payEnd(stateCode);
						}
					}, type);
				} catch (Exception e) {

					Log.i(TAG, "Exception------" + e.getMessage());
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 通过远程支付服务发起支付。
	 * 
	 */
	public void pay(Activity activity, String orderInfo, PayCallback payCallBack, int type, Bitmap icon) {
		pay(activity, orderInfo, payCallBack, type, icon, null);
	}

	/**
	 * 绑定支付服务
	 */
	private boolean bindPayService(Context context) throws Exception {

		GnLogUtil.i("---开始绑定支付");

		PackageManager pm = context.getPackageManager();

		// 查看服务项目，只查插件包里的服务
		Intent callGnPayServiceIntent = new Intent(IGnPay.class.getName());
		// Only services in this package are looked up.
		callGnPayServiceIntent.setPackage("com.obtatec.gsp");
		List<ResolveInfo> pays = pm.queryIntentServices(callGnPayServiceIntent, 0);

		// Exactly one matching service is required; zero or several matches means no bind.
		if (pays == null || pays.size() != 1)
			return false;

		ResolveInfo serviceInfo = pays.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;

		ComponentName component = new ComponentName(packageName, className);

		// start Iap service
		Intent iapIntent = new Intent();
		iapIntent.setComponent(component);

		// 绑定计费服务
		return context.getApplicationContext().bindService(iapIntent, mPayServiceConnection, Context.BIND_AUTO_CREATE);
	}
}
