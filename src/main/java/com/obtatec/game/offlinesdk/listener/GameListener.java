/*
 * key names the event; params are its arguments, possibly none.
 */
package com.obtatec.game.offlinesdk.listener;

/**
 * Receives the events of GameListenerManager. May be called on any thread.
 */
public interface GameListener {
    void onEvent(int key, Object... params);
}
