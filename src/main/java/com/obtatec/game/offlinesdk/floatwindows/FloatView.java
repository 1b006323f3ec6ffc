/*
 * A floating button drawn in an overlay window over the game. Tapping it opens a gift list screen,
 * and after three idle seconds it shrinks into an edge shape against the nearer side of the
 * screen. Touches go through a GestureDetector whose listener drags the window by asking
 * FloatWindowsManager to move it from the position captured on touch-down. Any drag restores the
 * normal shape and restarts the edge timer. The manager owns the window params and their position,
 * while the view owns mIsEdge and picks its image from that flag plus the gift manager's hint
 * flag.
 */
package com.obtatec.game.offlinesdk.floatwindows;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;

import com.obtatec.game.offlinesdk.common.GamePlatformImpl;
import com.obtatec.game.offlinesdk.gift.GameGiftManager;
import com.obtatec.game.offlinesdk.listener.GameListener;
import com.obtatec.game.offlinesdk.listener.GameListenerManager;
import com.obtatec.game.offlinesdk.statis.StatisHelper;
import com.obtatec.game.offlinesdk.utils.LogUtils;
import com.obtatec.game.offlinesdk.utils.R;
import com.obtatec.game.offlinesdk.utils.Utils;
import com.obtatec.gsp.common.GnCommonConfig;

public class FloatView extends Button {
    /**
     * Idle time in milliseconds before the edge shape; each reschedule restarts the full 3000 ms.
     */
    private static final long CHANGE_SHAPE_DELAY = 3000;
    private static final String TAG = "FloatView";

    private static final String ACTION_GIFT_LIST = "amigoplay.intent.action.GIFT_LIST";
    private static final String KEY_GAME_PACKAGE = "key_game_package";
    private static final String KEY_APP_ID = "app_id";
    private static final String SOURCE = "gameofflinesdk_floatview";

    private FloatWindowsManager mFloatManager;
    private GestureDetector mGestureDetector;

    private int mInitWindowX;
    private int mInitWindowY;

    private boolean mIsEdge = false; /*用于表示当前是否边缘状态*/

    /**
     * Kept in a field so the same instance can be both posted and removed, since removeCallbacks
     * matches by reference.
     */
    private Runnable mGoEdgeRunnable = new Runnable() {
        @Override
        public void run() {
            goEdge();
        }
    };

    /*让悬浮框进入边缘状态*/
    private void goEdge() {
        LogUtils.logv(TAG, "goEdge");
        mIsEdge = true;
        // The image is set before the manager shrinks and snaps the window; getEdgeDrawable picks
        // left or right from the window's current x sign, not from mIsEdge.
        setBackgroundDrawable(getEdgeDrawable());
        mFloatManager.setFloatEdging();
    }

    private GameListener mGameListener = new GameListener() {
        @Override
        public void onEvent(final int key, Object... params) {
            // The update is handed to GamePlatformImpl.post instead of running on whatever thread
            // delivered the event.
            GamePlatformImpl.post(new Runnable() {
                @Override
                public void run() {
                    switch (key) {
                        // Only key 6 is handled, the same key registered in init and fired by
                        // onSingleTapUp; any other key is ignored.
                        case 6:
                            onFloatWindowsStatusChanged();
                            break;
                    }
                }
            });
        }
    };

    private void onFloatWindowsStatusChanged() {
        // Re-picks the image for the current shape, so a change in the hint flag shows without
        // changing size or position.
        setBackgroundDrawable(getDrawable());
    }

    public FloatView(Application app, FloatWindowsManager manager) {
        super(app);
        // init runs while mFloatManager is still null, so it may only use helpers such as
        // getNormalDrawable that never read the manager.
        init(app);
        mFloatManager = manager;
    }

    private void init(Application app) {
        mGestureDetector = new GestureDetector(app, new FloatGestureListener());
        setBackgroundDrawable(getNormalDrawable());
        GameListenerManager.addListener(mGameListener, 6);
    }

    /*延迟让悬浮框进入边缘状态*/
    public void postGoEdgeRunnable() {
        // Removing first keeps at most one pending edge timer, so repeated taps or drags push the
        // deadline forward instead of stacking.
        removeGoEdgeRunnable();
        GamePlatformImpl.postDelayed(mGoEdgeRunnable, CHANGE_SHAPE_DELAY);
    }

    public void removeGoEdgeRunnable() {
        GamePlatformImpl.removeCallbacks(mGoEdgeRunnable);
    }

    private class FloatGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // If the view was at the edge, the tap only restores the normal image and clears
            // mIsEdge; only a tap in the normal state opens the gift list. Size and position are
            // restored by onTouchEvent, because this method returns true.
            setBackgroundDrawable(getNormalDrawable());
            postGoEdgeRunnable();
            if (!mIsEdge) {
                // The hint is disabled before key 6 fires, so the listener's refresh picks the
                // image without a hint.
                GameGiftManager.getInstance().setShowFLoatHintDisabled();
                GameListenerManager.onEvent(6);
                startGameGiftActivity();
                StatisHelper.getInstance().send("floatWindows", "点击悬浮窗");
            } else {
                mIsEdge = false;
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Raw screen offsets from the down event give the total movement, not the step; e.g.
            // window x 100 at down and the finger 40 px right gives x 140, which the manager then
            // clamps.
            int dx = (int) (e2.getRawX() - e1.getRawX());
            int dy = (int) (e2.getRawY() - e1.getRawY());
            int x = mInitWindowX + dx;
            int y = mInitWindowY + dy;
            mFloatManager.moveFloatView(x, y);
            resetStateIfNeed(dx, dy);
            // Returning false keeps a move from counting as consumed, so onTouchEvent does not
            // snap the view back mid-drag.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int dx = (int) (e2.getRawX() - e1.getRawX());
            int dy = (int) (e2.getRawY() - e1.getRawY());
            // A fling only resets the shape; the position was already set by the scrolls before
            // it.
            resetStateIfNeed(dx, dy);
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The window position at touch-down is the base for every scroll offset in this
            // gesture.
            mInitWindowX = mFloatManager.getFloatX();
            mInitWindowY = mFloatManager.getFloatY();
            return false;
        }

        private void resetStateIfNeed(int dx, int dy) {
            // A zero offset leaves the shape and the pending timer unchanged.
            if (dx != 0 || dy != 0) {
                resetFloatWindowsState();
                postGoEdgeRunnable();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == mGestureDetector || null == event) {
            return false;
        }

        // Of this listener's callbacks, only onSingleTapUp returns true, so a consumed event here
        // means a single tap.
        boolean isActionConsumed = mGestureDetector.onTouchEvent(event);
        if (isActionConsumed) {
            setFloatNormalState();
            return false;
        }

        boolean isActionUp = event.getAction() == MotionEvent.ACTION_UP;
        if (!isActionUp) {
            return false;
        }

        // Any ACTION_UP, including the end of a drag, restores full size at the margin from the
        // nearer side.
        setFloatNormalState();
        return false;
    }

    public void resetFloatWindowsState() {
        // Clears the edge flag and enlarges the window but keeps x unchanged, unlike
        // setFloatNormalState, which also moves x to the margin.
        mIsEdge = false;
        updateFloatNormalSize();
        setBackgroundDrawable(getNormalDrawable());
    }

    private void updateFloatNormalSize() {
        mFloatManager.updateFloatNormalSize();
    }

    private void startGameGiftActivity() {
        Intent intent = new Intent(ACTION_GIFT_LIST);
        intent.putExtras(createExtraIntent(SOURCE));
        // Needed because startActivity is called on the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launch is skipped when no installed activity handles the action, so startActivity
        // cannot throw ActivityNotFoundException.
        if(null == intent.resolveActivity(GamePlatformImpl.getAppContext().getPackageManager())) {
            LogUtils.logv(TAG, "resolveActivity null return");
            return;
        }
        GamePlatformImpl.getAppContext().startActivity(intent);
    }
    
    /**
     * Only the extras matter: this intent is a carrier whose extras putExtras copies into the
     * launch intent.
     */
    private Intent createExtraIntent(String source) {
        Intent intent = new Intent();
        intent.putExtra("source", source);
        intent.putExtra(KEY_APP_ID, GnCommonConfig.sAppId);
        intent.putExtra(KEY_GAME_PACKAGE, GamePlatformImpl.getAppContext().getPackageName());
        return intent;
    }

    private void setFloatNormalState() {
        mFloatManager.setFloatNormalState();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While shown, the current shape is re-applied because the screen width may have changed,
        // which moves x to the new edge value.
        if (!mFloatManager.mIsFloatShow) {
            return;
        }

        if (mIsEdge) {
            goEdge();
        } else {
            setFloatNormalState();
        }
    }

    private Drawable getDrawable() {
        if (mIsEdge) {
            return getEdgeDrawable();
        } else {
            return getNormalDrawable();
        }
    }

    private Drawable getNormalDrawable() {
        // The hint flag is checked on every call, so the image follows changes made by
        // GameGiftManager.
        if (GameGiftManager.getInstance().needShowFloatHint()) {
            return getDefaultWithHintDrawable();
        } else {
            return getDefaultDrawable();
        }
    }

    private Drawable getEdgeDrawable() {
        if (GameGiftManager.getInstance().needShowFloatHint()) {
            if (mFloatManager.isLeft()) {
                return getLeftWithHintDrawable();
            } else {
                return getRightWithHintDrawable();
            }
        } else {
            if (mFloatManager.isLeft()) {
                return getLeftDrawable();
            } else {
                return getRightDrawable();
            }
        }
    }

    private Drawable getDefaultWithHintDrawable() {
        return Utils.getDrawable(R.drawable.float_hint);
    }

    private Drawable getDefaultDrawable() {
        return Utils.getDrawable(R.drawable.float_normal);
    }

    private Drawable getLeftWithHintDrawable() {
        return Utils.getDrawable(R.drawable.float_hide_left_hint);
    }

    private Drawable getLeftDrawable() {
        return Utils.getDrawable(R.drawable.float_hide_left);
    }

    private Drawable getRightWithHintDrawable() {
        return Utils.getDrawable(R.drawable.float_hide_right_hint);
    }

    private Drawable getRightDrawable() {
        return Utils.getDrawable(R.drawable.float_hide_right);
    }
}
