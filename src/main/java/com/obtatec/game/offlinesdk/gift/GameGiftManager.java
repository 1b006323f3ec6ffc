/*
 * Process-wide holder of a one-way flag: the float hint starts on, and nothing in this class turns
 * it back on once it is off.
 */
package com.obtatec.game.offlinesdk.gift;

/**
 * Holds whether the float button shows its gift hint. The hint is on until the first tap on the
 * float button, for the life of the process.
 */
public class GameGiftManager {
    private static GameGiftManager sInstance;
    /**
     * volatile so that a change made while handling a tap on one thread is seen by a redraw on
     * another.
     */
    private volatile boolean mShowFloatHint = true;

    private GameGiftManager() {
    }

    public static synchronized GameGiftManager getInstance() {
        if (null == sInstance) {
            sInstance = new GameGiftManager();
        }
        return sInstance;
    }

    /**
     * FloatView fires event 6 itself right after this call, so nothing is fired here.
     */
    public void setShowFLoatHintDisabled() {
        mShowFloatHint = false;
    }

    public boolean needShowFloatHint() {
        return mShowFloatHint;
    }
}
