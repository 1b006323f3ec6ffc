/*
 * Runs a callback once delayMs has passed since startMs, posting the remaining wait through
 * GamePlatformImpl.
 */
package com.obtatec.game.offlinesdk.utils;

import com.obtatec.game.offlinesdk.common.GamePlatformImpl;

public class TimeDelayUtils {
    public interface Callback {
        void onTimeOut();
    }

    public static void start(long startMs, final long delayMs,
            final Callback callback) {
        // Abs treats a future startMs as elapsed time too; with delayMs 3000 and 1200 elapsed the
        // wait is 1800, and it is 0 once 3000 has passed.
        long deltaTime = Math.abs(System.currentTimeMillis() - startMs);
        long remainTime = delayMs - deltaTime;
        remainTime = Math.max(remainTime, 0);
        remainTime = Math.min(remainTime, delayMs);

        GamePlatformImpl.postDelayed(new Runnable() {

            @Override
            public void run() {
                callback.onTimeOut();
            }
        }, remainTime);
    }
}
