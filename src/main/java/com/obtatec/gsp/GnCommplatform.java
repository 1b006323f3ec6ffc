/*
 * Abstract entry point combining the payment and account interfaces with init, a floating-button
 * position setter and two deprecated calls. Callers get the concrete object only through
 * getInstance, which calls a static getInstance(Context) on a class looked up by name through
 * GnReflectionTools, so that class must be present at runtime.
 */
package com.obtatec.gsp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obtatec.gsp.service.GnBaseInstallListener;
import com.obtatec.gsp.service.account.IAccount;
import com.obtatec.gsp.service.pay.IPay;
import com.obtatec.gsp.util.GnReflectionTools;

/**
 * 支付公共接口类。 具体的实现为com.obtatec.gsp.service.GnCommplatformImplForBase
 */

public abstract class GnCommplatform implements IPay, IAccount {

	/**
	 * 通过反射获取com.obtatec.gsp.service.GnCommplatformImplForBase的实例
	 */
	public synchronized static GnCommplatform getInstance(Context context) {
		String className = "com.obtatec.gsp.service.GnCommplatformImplForBase";
		String methodName = "getInstance";
		Class<?>[] parameterTypes = { Context.class };
		Object[] params = { context };
		// Any failure in lookup, invocation or the cast becomes a RuntimeException after the stack
		// trace is printed, so callers see no checked exception.
		try {
			return (GnCommplatform) GnReflectionTools.invokeStaticMethod(className, methodName, parameterTypes,
					params);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("找不到类或者方法com.obtatec.gsp.service.GnCommplatformImplForBase.getInstance(context)");
		}
	}

	/**
	 * 初始化接口
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            类型
	 * @param appId
	 *            应用的appId
	 */
	public abstract void init(Context context, GnEType type, String appId);

	/**
	 * 检查本地环境
	 */
	@Deprecated
	public abstract boolean checkLocalEnvironment(final Activity activity, final GnBaseInstallListener listener);

	/**
	 * onActivityResult回调
	 */
	@Deprecated
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * 设置悬浮按钮的初始位置
	 */
	public abstract void setFloatingBoxOriginPosition(GnEFloatingBoxPositionModel xyModel);

}
