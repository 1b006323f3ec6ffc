/*
 * Static event bus keyed by int. Callers register a listener for some keys, either permanently or
 * once per key, and onEvent hands a key's params to every listener found for it. Both maps are
 * guarded by the class lock, which add and onEvent take, while the listeners themselves run on the
 * caller's thread.
 */
package com.obtatec.game.offlinesdk.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of listeners by event key. Keys 1 to 5 belong to the initPlugin run (1 show and 2
 * close the waiting dialog; 3, 4 or 5 ends the run), key 6 to the float view (redraw).
 */
public class GameListenerManager {
    private static final Map<Integer, List<GameListener>> sListeners = new HashMap<Integer, List<GameListener>>();
    private static final Map<Integer, List<GameListener>> sOnceListeners = new HashMap<Integer, List<GameListener>>();

    /**
     * The listener stays registered for each key for good.
     */
    public static void addListener(GameListener listener, int... keys) {
        add(sListeners, listener, keys);
    }

    /**
     * "Once" is per key: after a key has been delivered, the listener is dropped from that key
     * only, so one listener can follow 1, then 2, then 3, 4 or 5 of the same run.
     */
    public static void addOnceListener(GameListener listener, int... keys) {
        add(sOnceListeners, listener, keys);
    }

    private static synchronized void add(Map<Integer, List<GameListener>> map, GameListener listener, int... keys) {
        for (int key : keys) {
            List<GameListener> list = map.get(key);
            if (null == list) {
                list = new ArrayList<GameListener>();
                map.put(key, list);
            }
            // Duplicates are kept: a listener added twice for key 1 is called twice for each event
            // 1.
            list.add(listener);
        }
    }

    /**
     * May be called from any thread. The listeners are taken under the lock and called outside it,
     * on the calling thread, so a listener may register others.
     */
    public static void onEvent(int key, Object... params) {
        // Taken as a snapshot, so a listener registered for a key while that key's event is being
        // delivered waits for the next event of that key.
        List<GameListener> targets = new ArrayList<GameListener>();
        synchronized (GameListenerManager.class) {
            List<GameListener> list = sListeners.get(key);
            if (null != list) {
                targets.addAll(list);
            }
            // remove drops every once-listener of this key in one step, and the other keys those
            // listeners were added for are left as they are.
            list = sOnceListeners.remove(key);
            if (null != list) {
                targets.addAll(list);
            }
        }
        for (GameListener listener : targets) {
            listener.onEvent(key, params);
        }
    }
}
