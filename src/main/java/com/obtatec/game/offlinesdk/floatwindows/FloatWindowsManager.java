/*
 * A singleton that owns one FloatView, its window params and the shown flag. Activity lifecycle
 * callbacks on the application drive it: created, started and resumed show the window; paused,
 * stopped and destroyed each schedule a delayed check that removes it only when another app's
 * activity is on top. The code treats x and y as offsets from the screen centre, so x runs from
 * −width/2 to width/2 and its sign picks the side. FloatView calls back for moves and for the edge
 * and normal states, and each one recomputes the params and pushes them through
 * WindowManagerHelper.updateView.
 */
package com.obtatec.game.offlinesdk.floatwindows;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.obtatec.game.offlinesdk.utils.Constant;
import com.obtatec.game.offlinesdk.utils.LogUtils;
import com.obtatec.game.offlinesdk.utils.R;
import com.obtatec.game.offlinesdk.utils.Utils;
import com.obtatec.game.offlinesdk.utils.WindowManagerHelper;
import com.obtatec.gsp.common.GnCommonConfig;

public class FloatWindowsManager {

    private static final String TAG = "FloatWindowsManager";

    private static FloatWindowsManager sInstance;
    private WindowManagerHelper mWindowHelper;
    private Application mApplication;

    /**
     * Public because FloatView reads it; true only between a successful addView and removeView.
     */
    public boolean mIsFloatShow = false;
    private WindowManager.LayoutParams mFloatParams = null;
    private FloatView mFloatView;

    /**
     * A null application returns null without creating anything; later calls return the first
     * instance even when given another application.
     */
    public static synchronized FloatWindowsManager getInstance(Application application) {
        if (null == application) {
            return null;
        }

        if (null != sInstance) {
            return sInstance;
        }

        sInstance = new FloatWindowsManager(application);
        return sInstance;
    }

    private FloatWindowsManager(Application application) {
        mApplication = application;
        // From the first getInstance call on, the window follows this application's activities.
        mApplication.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        mWindowHelper = WindowManagerHelper.getInstance(mApplication);
    }

    private void showFloat() {
        LogUtils.logv(TAG, "call showFloat");
        if (mIsFloatShow) {
            LogUtils.logv(TAG, "Float already show");
            return;
        }

        // The view and params are reused across hide and show, so the last dragged position
        // survives a removal.
        if (mFloatView == null) {
            mFloatView = new FloatView(mApplication, this);
        }

        if (mFloatParams == null) {
            createFloatParams();
        }

        // The flag and the edge timer are set only when addView succeeds; on failure mIsFloatShow
        // stays false, so the next lifecycle callback tries again.
        if (mWindowHelper.addView(mFloatView, mFloatParams)) {
            mIsFloatShow = true;
            mFloatView.postGoEdgeRunnable();
        }
    }

    private void createFloatParams() {
        mFloatParams = WindowManagerHelper.createWindowParams(R.dimen.float_size,
                R.dimen.float_size, WindowManagerHelper.NO_ANIM_FLAG);
        // On API 23 and above the window type is TYPE_TOAST; below that it is TYPE_PRIORITY_PHONE.
        if (isAndroidM()) {
            mFloatParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mFloatParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }
        calcInitLocation();
    }

    private boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void calcInitLocation() {
        Rect outSize = Utils.getScreenRect();
        int width = outSize.width();
        int height = outSize.height();

        // These defaults (left, bottom) remain when the configured model matches no case.
        int xRate = -1;
        int yRate = 1;
        switch (GnCommonConfig.sOriginPositionModel) {
        case LEFT_TOP:
            xRate = -1;
            yRate = -1;
            break;
        case RIGHT_BOTTOM:
            xRate = 1;
            yRate = 1;
            break;
        case LEFT_BOTTOM:
            xRate = -1;
            yRate = 1;
            break;
        case RIGHT_TOP:
            xRate = 1;
            yRate = -1;
            break;
        default:
            break;
        }

        // E.g. width 1080, height 1920, RIGHT_TOP with margin value m: x = 540 − m and y = −(960 −
        // m).
        mFloatParams.x = (width / 2 - R.dimen.float_margin) * xRate;
        mFloatParams.y = (height / 2 - R.dimen.float_margin) * yRate;
    }

    public void setFloatEdging() {
        setFloatEdgeSize();
        // An offset of 0 puts x exactly at ±width/2, the edge value itself.
        setFloatPos(0);
    }

    private void setFloatEdgeSize() {
        mFloatParams.width = R.dimen.float_edge_width;
        mFloatParams.height = R.dimen.float_edge_height;
    }

    private void setFloatPos(int xOffset) {
        Rect outSize = Utils.getScreenRect();
        int width = outSize.width();
        if (isLeft()) {
            // E.g. width 1080, offset 20: left gives −520, right gives 520. The side is read from
            // the old x before it is overwritten, so the view stays on its side.
            mFloatParams.x = -width / 2 + xOffset;
        } else {
            mFloatParams.x = width / 2 - xOffset;
        }

        mWindowHelper.updateView(mFloatView, mFloatParams);
    }

    public boolean isLeft() {
        // Before the params exist, the left side is the default.
        if (mFloatParams == null) {
            return true;
        }

        return mFloatParams.x < 0;
    }

    public void moveFloatView(int x, int y) {
        Rect outSize = Utils.getScreenRect();
        int width = outSize.width();
        int height = outSize.height();
        // Clamping keeps the offsets within half the screen; e.g. width 1080 and x 700 gives 540.
        mFloatParams.x = getRealValue(x, -width / 2, width / 2);
        mFloatParams.y = getRealValue(y, -height / 2, height / 2);
        mWindowHelper.updateView(mFloatView, mFloatParams);
    }

    private int getRealValue(int value, int min, int max) {
        value = Math.max(value, min);
        value = Math.min(value, max);
        return value;
    }

    /**
     * Both getters read the params without a null check, so they need showFloat to have created
     * them first.
     */
    public int getFloatY() {
        return mFloatParams.y;
    }

    public int getFloatX() {
        return mFloatParams.x;
    }

    public void updateFloatNormalSize() {
        setFloatNormalSize();
        mWindowHelper.updateView(mFloatView, mFloatParams);
    }

    private void setFloatNormalSize() {
        mFloatParams.width = R.dimen.float_size;
        mFloatParams.height = R.dimen.float_size;
    }

    /**
     * y is left unchanged; only the size and the x margin from the nearer side are reset.
     */
    public void setFloatNormalState() {
        setFloatNormalSize();
        setFloatPos(R.dimen.float_margin);
    }

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtils.logv(TAG, "onActivityStopped call  destroyFloatView");
            // Paused, stopped and destroyed each pass a different Constant delay. Switching
            // between activities of this app pauses the first one, but when the delayed check runs
            // the app is on top again, so the window stays.
            startDestroyTask(Constant.SECOND_2);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils.logv(TAG, "onActivityCreated call  onActivityResumed");
            // showFloat returns early when already shown, so the several show callbacks of one
            // activity add the window at most once.
            showFloat();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtils.logv(TAG, "onActivityPaused call  destroyFloatView");
            startDestroyTask(Constant.SECOND_1);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtils.logv(TAG, "onActivityDestroyed call  destroyFloatView");
            startDestroyTask(Constant.SECOND_3);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtils.logv(TAG, "onActivityCreated call  showFloat");
            showFloat();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtils.logv(TAG, "onActivityCreated call  onActivityStarted");
            showFloat();
        }
    };

    /**
     * Each call starts a new thread that is never cancelled, so several checks may run. Each one
     * posts its check to the main thread when it wakes, so the window and mIsFloatShow are only
     * touched there, and the check rechecks the top app.
     */
    private void startDestroyTask(final long time) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            destroyFloatView();
                        }
                    });
                } catch (InterruptedException e) {
                    LogUtils.loge(TAG, LogUtils.getFunctionName(), e);
                }
            }
        }).start();
    }

    private boolean isCurrentAppInTop() {
        if (null == mApplication) {
            return false;
        }

        // When the top package name is null it compares unequal here, so the removal goes ahead.
        return mApplication.getPackageName().equals(Utils.getTopActivityPkgName());
    }

    private void destroyFloatView() {
        if (isCurrentAppInTop()) {
            LogUtils.logv(TAG, "isCurrentAppInTop return");
            return;
        }

        LogUtils.logv(TAG, "not CurrentAppInTop removeFloatView");
        if (null != mFloatView) {
            // Cancels the pending edge timer so goEdge does not update a removed view.
            mFloatView.removeGoEdgeRunnable();
        }

        // mFloatView is kept after removal for showFloat to reuse.
        if (mIsFloatShow) {
            mWindowHelper.removeView(mFloatView);
            mIsFloatShow = false;
        }
    }
}
