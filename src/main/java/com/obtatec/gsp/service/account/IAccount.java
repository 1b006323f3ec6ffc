/*
 * Account operations that callers reach through AccountImpl.getInstance. isAccountLogin answers
 * directly, while getPlayerId and getAmigoToken deliver their results through listeners.
 * loginAccount opens the login screen and takes a request code and an auto-login flag.
 */
package com.obtatec.gsp.service.account;

import android.app.Activity;
import android.content.Context;

import com.obtatec.gsp.service.account.sdk.listener.AmigoTokenListener;
import com.obtatec.gsp.service.account.sdk.listener.IGetPlayerIdListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnUiListener;

public interface IAccount {
		/**
		 * 是否已登录
		 */
		public abstract boolean isAccountLogin(final Context context);
		
		public abstract void loginAccount(final Activity activity,final int requestCode,final boolean isAutoLogin,IGnUiListener gnUiListener);
		
		public abstract void getPlayerId(final Context context, final IGetPlayerIdListener getPlayerIdListener);
		public abstract void getAmigoToken(Activity activity, AmigoTokenListener listener);
}
