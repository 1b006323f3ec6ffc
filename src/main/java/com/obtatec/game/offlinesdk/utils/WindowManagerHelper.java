/*
 * Keeps one shared wrapper around the system WindowManager for adding, updating and removing
 * floating views, logging failures instead of throwing them. The first getInstance call fixes
 * which Application supplies the WindowManager, and later arguments are ignored. Added views are
 * tracked in a list that addView and removeView keep in step.
 */
package com.obtatec.game.offlinesdk.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.util.ArrayList;

public class WindowManagerHelper {
	private static final String TAG = "WindowManagerHelper";

	public static final int NO_ANIM_FLAG = -1;

	private WindowManager mWindowManager;
	/**
	 * Holds each view at most once; a view joins only after a successful add and leaves only after
	 * a successful remove.
	 */
	private ArrayList<View> mAddViewList = new ArrayList<View>();

	private static WindowManagerHelper sInstance = null;

	private WindowManagerHelper(Application application) {
		mWindowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized WindowManagerHelper getInstance(Application application) {
		if (null == sInstance) {
			sInstance = new WindowManagerHelper(application);
		}
		return sInstance;
	}

	public void removeView(View view) {
		try {
			mWindowManager.removeView(view);
			if (mAddViewList.contains(view)) {
				mAddViewList.remove(view);
			}
		} catch (Exception e) {
			LogUtils.loge(TAG, LogUtils.getFunctionName(), e);
		}
	}

	public boolean addView(View view, LayoutParams param) {
		try {
			mWindowManager.addView(view, param);
			if (!mAddViewList.contains(view)) {
				mAddViewList.add(view);
			}
			return true;
		} catch (Exception e) {
			LogUtils.loge(TAG, LogUtils.getFunctionName(), e);
			return false;
		}
	}

	public void updateView(View view, LayoutParams param) {
		try {
			mWindowManager.updateViewLayout(view, param);
		} catch (Exception e) {
			LogUtils.loge(TAG, LogUtils.getFunctionName(), e);
		}
	}

	/**
	 * Builds params for a system-alert window that never takes focus and lets touches outside it
	 * reach windows behind; flag is a window animation style, or NO_ANIM_FLAG to keep the default.
	 */
	public static LayoutParams createWindowParams(int w, int h, int flag) {
		LayoutParams param = new LayoutParams();
		param.type = LayoutParams.TYPE_SYSTEM_ALERT;
		param.format = PixelFormat.RGBA_8888;
		param.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		param.width = w;
		param.height = h;
		if (flag != NO_ANIM_FLAG) {
			param.windowAnimations = flag;
		}
		return param;
	}
}
