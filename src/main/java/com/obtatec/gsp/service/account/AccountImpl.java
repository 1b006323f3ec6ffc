/*
 * Wraps the remote account interface. Each remote call first goes through checkIsBind, which binds
 * on demand and waits on mLock until onServiceConnected notifies. Several calls retry once after a
 * RemoteException or other failure: they unbind, rebind and repeat. isAccountLogin and
 * getAmigoToken block the caller. getPlayerId and the game SDK calls use new threads and return
 * their result through a listener. loginAccount opens AssistActivity at most once per 2000 ms and
 * binds in the background.
 */
package com.obtatec.gsp.service.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.obtatec.account.aidl.GSPAccountInterface;
import com.obtatec.gsp.GnException;
import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.dao.GnSDKSharedPreferences;
import com.obtatec.gsp.service.account.sdk.listener.AmigoTokenListener;
import com.obtatec.gsp.service.account.sdk.listener.IGetPlayerIdListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnCommonListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnUiListener;
import com.obtatec.gsp.service.account.sdk.task.GetAmigoTokenTask;
import com.obtatec.gsp.service.activity.AssistActivity;
import com.obtatec.gsp.util.GnCommonUtil;
import com.obtatec.gsp.util.GnLogUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Single instance that binds to the account service in package com.obtatec.gsp. The binder is kept
 * in the static sGSPAccountInterface, which the connection callbacks set and clear.
 */
public class AccountImpl implements IAccount {

	private static AccountImpl sInstance = null;
	public static final String PID = "pid";

	/**
	 * 两次打开登录界面的最小间隔（毫秒）
	 */
	private static final int TIME_INTERVAL = 2000;
	public static final String MODE = "mode";
	public static final int AUTO_LOGIN = 1;

	public static final int SHIELD_VISITOR = 6;

	public static final String FOR_PAY_APP_ID = "app_id";
	public static final String FOR_PAY_PLAYER_ID = "playerId";
	public static final String REQUEST_CODE = "requestCode";
	public static final String SHOW_NOTICE = "showNotice";
	/**
	 * 传入的app_id
	 */
	public static final String A_APP_ID = "a";
	/**
	 * 从哪一个包名过去
	 */
	public static final String COME_FROM_PACKAGE_NAME = "packageName";
	public class IntentGoalConstants{
		public static final String INTENT_GOAL = "intent_goal";
		public static final int GET_USING_NORMAL_ACCOUNTINFO = 1100;
	}
	/**
	 * Set by onServiceConnected, cleared by onServiceDisconnected and unBindAccount. A null value
	 * makes the next checkIsBind rebind.
	 */
	public static GSPAccountInterface sGSPAccountInterface =null;
	
	protected ServiceConnection mServiceConnection;

	/**
	 * 私有的构造函数
	 * @param context
	 */
	private AccountImpl(Context context){
		// The mLock field initializer runs before this constructor body, so the lock already
		// exists when the callback uses it.
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder localBinder) {
				synchronized (mLock) {
					GnLogUtil.e("---账号绑定成功 onServiceConnected");
					sGSPAccountInterface =
						GSPAccountInterface.Stub.asInterface(localBinder);
					// 确保AIDL接口已绑定成功
					mLock.notify();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				sGSPAccountInterface = null;
				GnLogUtil.e("---账号解除绑定 onServiceDisconnected");
			}
		};
		// A failed bind is only printed, so getInstance still returns an instance, and a later
		// checkIsBind binds again.
		try {
			 bindAccount(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 绑定账号服务
	 * @param context
	 * @throws Exception 
	 */
	private void bindAccount(Context context) throws Exception {
		GnLogUtil.i("---开始绑定账号");
			PackageManager pm = context.getPackageManager();
			Intent implicitIntent = new Intent(GSPAccountInterface.class.getName());
			implicitIntent.setPackage("com.obtatec.gsp");
			// Binds only when exactly one service matches; with zero or several matches it returns
			// without binding and without error. The explicit component is then built from that
			// single match.
			final List<ResolveInfo> resolveInfos = pm.queryIntentServices(implicitIntent, 0);
			if (resolveInfos == null || resolveInfos.size() != 1) {
				return;
			}
			ResolveInfo serviceInfo = resolveInfos.get(0);
			String packageName = serviceInfo.serviceInfo.packageName;
			String className = serviceInfo.serviceInfo.name;
			ComponentName component = new ComponentName(packageName, className);
			Intent explicitIntent = new Intent();
			explicitIntent.setComponent(component);
			// Binding through the application context means the connection does not depend on the
			// lifetime of the context that was passed in.
			context.getApplicationContext().bindService(explicitIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void unBindAccount(Context context) {
		try {
			GnLogUtil.i("---解绑定账号");
			// The binder is cleared before unbinding, so even if unbindService throws, which is
			// ignored here, the next checkIsBind rebinds.
			sGSPAccountInterface = null;
			context.getApplicationContext().unbindService(mServiceConnection);	
		} catch (Exception e) {
		}
	}
	
	/**
	 * 工厂模式，只能有一个实例进行使用
	 * @param context
	 * @return
	 */
	public static synchronized IAccount getInstance(Context context){
		// Only the first call's context is used; later calls return the same instance whatever
		// context they pass.
		if(sInstance == null){
			if(sInstance == null){
				sInstance = new AccountImpl(context);
			} 
		}
		
		return sInstance;
	}
	
	private final Object mLock = new Object();
	/**
	 * Throws GnException when the plugin package is not installed, and a plain Exception when no
	 * binder arrives within 600 ms, or at once on the main thread, which delivers the connection.
	 */
	private void checkIsBind(Context context) throws Exception {
		String versionName = GnCommonUtil.getVersionName(context,"com.obtatec.gsp");
		if(GnCommonUtil.isNull(versionName)){
			//未安装该插件
			GnLogUtil.i("---没有获取到gsp包信息，忽略绑定");
			throw new GnException("插件没有安装");
		}
		if (sGSPAccountInterface == null) {
			bindAccount(context);
			// bindService returns before the connection exists, so the wait below is what gives
			// the callback time to arrive.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				// 连接回调在主线程执行，主线程上等待只会超时
				throw new Exception("---aidl 尚未连接。");
			}
			synchronized (mLock) {
				GnLogUtil.i("---获取sGNAccountInterface为null，开始等待");
				try {
					// If onServiceConnected ran before this wait started, its notify is lost. The
					// wait then lasts the full 600 ms, but the check after it still finds the
					// binder.
					mLock.wait(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} // 最多等600毫秒
			}
			GnLogUtil.i("---获取sGNAccountInterface为null，结束等待");
			if (sGSPAccountInterface == null) {
				throw new Exception("---aidl 绑定不成功。");
			}
		}
		
	}
	
	@Override
	public boolean isAccountLogin(Context context) {
		
		try {
			checkIsBind(context);
			// A GnException, meaning the package is not installed, returns false with no retry.
			// Any other failure unbinds and tries exactly once more.
			return sGSPAccountInterface.isAccountLogin(GnCommonConfig.sAppId);
		}catch (GnException e) {
			GnLogUtil.e(e.toString());
			return false;
		} 
		catch (Exception e) {
			e.printStackTrace();
			GnLogUtil.e(e.toString());
			//尝试重新绑定一次
			unBindAccount(context);
			try {
				checkIsBind(context);
				return sGSPAccountInterface.isAccountLogin(GnCommonConfig.sAppId);
			} catch (Exception e2) {
				GnLogUtil.e(e2.toString());
				return false;
			}
		}
	}
	
	
	private long mClickTime = 0;
	
	@Override
	public void loginAccount(Activity activity,int requestCode,
			boolean isAutoLogin,IGnUiListener gnUiListener) {
		// Repeat calls within 2000 ms are dropped, with no callback.
		if(dearUserTMDClickTooFast()){
			return;
		}
		// Binding runs on a new thread, because checkIsBind throws at once on the main thread
		// instead of waiting.
		asyncCheckIsBind(activity);
		Intent intent = new Intent(activity,
				AssistActivity.class);
		intent.putExtra(MODE, isAutoLogin);
		intent.putExtra(REQUEST_CODE, requestCode);
		activity.startActivity(intent);
	}

	/**
	 * Any failure is only printed; later calls bind again through their own checkIsBind.
	 */
	private void asyncCheckIsBind(final Activity activity){
		new Thread() {
			public void run() {
				try {
					checkIsBind(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	@Override
	public void getPlayerId(final Context context, final IGetPlayerIdListener getPlayerIdListener) {
		new Thread(){
            public void run() {
            	// Stays empty when binding fails, when the map is null, or when it has no
            	// playerId.
            	String result = "";
            	try {
            		checkIsBind(context);
            		Map biInfoMap = sGSPAccountInterface.getBIInfo(GnCommonConfig.sAppId);
            		if(GnCommonUtil.isNotNull(biInfoMap) && GnCommonUtil.isNotNull(biInfoMap.get("playerId"))){
            			result = biInfoMap.get("playerId").toString();
            		}
            		
				} catch (RemoteException e) {
					// Only a RemoteException triggers the single unbind and retry; other
					// exceptions go to the last catch with no retry.
					e.printStackTrace();
					GnLogUtil.e(e.toString());
					//尝试重新绑定一次
					unBindAccount(context);
					try {
						checkIsBind(context);
						Map biInfoMap = sGSPAccountInterface.getBIInfo(GnCommonConfig.sAppId);
						if(GnCommonUtil.isNotNull(biInfoMap) && GnCommonUtil.isNotNull(biInfoMap.get("playerId"))){
	            			result = biInfoMap.get("playerId").toString();
	            		}
					} catch (Exception e2) {
						GnLogUtil.e(e2.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					GnLogUtil.e(e.toString());
				}
				// Always called once, on this worker thread, with the id or an empty string.
				getPlayerIdListener.onComplete(result);
            }
        }.start();
		
	}

	@Override
	public void getAmigoToken(Activity activity, AmigoTokenListener listener) {
		try {
			// Runs on the caller's thread and, off the main thread, can block for up to 600 ms. On
			// failure the listener is never called.
			checkIsBind(activity);
			new GetAmigoTokenTask(listener, sGSPAccountInterface).execute(GnCommonConfig.sAppId);
		} catch (Exception e) {
			e.printStackTrace();
			GnLogUtil.e(e.toString());
		}
	}
	/**
	 * Uses the binder as it stands, without checkIsBind; a null binder ends in the generic catch
	 * and returns an empty string. It returns gold_coin only when status is "200060000", otherwise
	 * an empty string.
	 */
	public String getGoldCoin(Activity activity) {
		String goldCoin = "";
		try {
			String goldCoinInfo = sGSPAccountInterface.getGoldCoin(GnCommonConfig.sAppId);
			JSONObject json = new JSONObject(goldCoinInfo);
			String status = json.getString("status");
			if("200060000".equals(status)){
				return json.getString("gold_coin");
			}
		}catch (RemoteException e) {
			unBindAccount(activity);
			e.printStackTrace();
			GnLogUtil.e(e.toString());
			
		}catch (Exception e) {
			e.printStackTrace();
			GnLogUtil.e(e.toString());
		}
		return goldCoin;
	}
	/**
	 * Example: with mClickTime 0, the first call records the time and returns false. A call 1500
	 * ms later returns true and leaves mClickTime unchanged, so a call 2100 ms after the first
	 * passes.
	 */
	private boolean dearUserTMDClickTooFast(){
		if(System.currentTimeMillis() - mClickTime < TIME_INTERVAL){
			return true;
		}
		mClickTime = System.currentTimeMillis();
		return false;
	}
	/**
	 * 查询赠送事件，成功时记录返回的时间戳
	 * @param activity
	 * @return true 表示请求已返回，false 表示出现异常
	 */
	public boolean getPresentEvent(Activity activity) {
		try {
			// The stored timestamp is sent with the request. On status "200000000" it is replaced
			// by the timestamp in the reply.
			String timestamp = GnSDKSharedPreferences.getInstance(activity).getPresentEeventTimestamp();
			String presentEvent = sGSPAccountInterface.getPresentEvent(GnCommonConfig.sAppId, timestamp);
			JSONObject json = new JSONObject(presentEvent);
			String status = json.getString("status");
			if("200000000".equals(status)){
				String timeStamp = json.getString("timestamp");
				GnSDKSharedPreferences.getInstance(activity).setPresentEevent(timeStamp, true);
			}
			// True for any reply that parses and has a status, even when that status is not the
			// success value. A RemoteException also unbinds.
			return true;
		}catch (RemoteException e) {
			unBindAccount(activity);
			e.printStackTrace();
			GnLogUtil.e(e.toString());
			
		}catch (Exception e) {
			e.printStackTrace();
			GnLogUtil.e(e.toString());
		}
		return false;
	}
	/**********************************************************************Game SDK Start******************************************************************************************/
	public void getGoldCoinForGameSDK(final Activity activity, final IGnCommonListener gnCommonListener) {
		new Thread() {
			public void run() {
				try {
            		// A failed bind is only printed; getGoldCoin then returns an empty string, and
            		// the listener gets onError.
            		checkIsBind(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String goldCoin = getGoldCoin(activity);
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The listener runs on the UI thread; an empty or null amount counts as an
						// error.
						if(GnCommonUtil.isNull(goldCoin)){
							gnCommonListener.onError(new Exception("get gold coin error"));
						}else{
							gnCommonListener.onComplete(goldCoin);
						}
						
					}
				});
			};
		}.start();
	}
	public void getPhoneNumberForGameSDK(final Activity activity,
			final IGnCommonListener gnCommonListener) {
		new Thread() {
			@Override
			public void run() {
				// Reads the "tn" entry, with the same single retry on RemoteException as
				// getPlayerId. The result stays empty if the entry is missing or the calls fail.
				String result = "";
				try {
            		checkIsBind(activity);
            		Map biInfoMap = sGSPAccountInterface.getBIInfo(GnCommonConfig.sAppId);
            		if(GnCommonUtil.isNotNull(biInfoMap) && GnCommonUtil.isNotNull(biInfoMap.get("tn"))){
            			result = biInfoMap.get("tn").toString();
            		}

			} catch (RemoteException e) {
				e.printStackTrace();
				GnLogUtil.e(e.toString());
				//尝试重新绑定一次
				unBindAccount(activity);
				try {
					checkIsBind(activity);
					Map biInfoMap = sGSPAccountInterface.getBIInfo(GnCommonConfig.sAppId);
            		if(GnCommonUtil.isNotNull(biInfoMap) && GnCommonUtil.isNotNull(biInfoMap.get("tn"))){
            			result = biInfoMap.get("tn").toString();
            		}
				} catch (Exception e2) {
					GnLogUtil.e(e2.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				GnLogUtil.e(e.toString());
			}
			// A final copy is needed because the UI-thread Runnable cannot capture the reassigned
			// result.
			final String finalResult = result;
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					gnCommonListener.onComplete(finalResult);
				}
				
			});
			}
		}.start();
		
	}
	/**********************************************************************Game SDK End******************************************************************************************/
}
