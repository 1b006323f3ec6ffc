/*
 * Lazy singleton that forwards an event id and a label to ZaltaViaAgent, using the application
 * context that GamePlatformImpl returns.
 */
package com.obtatec.game.offlinesdk.statis;

import com.obtatec.game.offlinesdk.common.GamePlatformImpl;
import com.zaltavia.statistics.ZaltaViaAgent;

/**
 * Sends the SDK's custom events through the statistics SDK. The platform layer's init starts the
 * statistics SDK; until it has, the events are dropped there.
 */
public class StatisHelper {
    private static StatisHelper sInstance;

    private StatisHelper() {
    }

    /**
     * synchronized so that two first calls on different threads still share one instance.
     */
    public static synchronized StatisHelper getInstance() {
        if (null == sInstance) {
            sInstance = new StatisHelper();
        }
        return sInstance;
    }

    /**
     * Never inits the statistics SDK: a first init here would leave it with empty ids.
     */
    public void send(String eventId, String label) {
        ZaltaViaAgent.onEvent(GamePlatformImpl.getAppContext(), eventId, label);
    }
}
