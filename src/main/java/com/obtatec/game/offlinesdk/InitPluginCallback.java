package com.obtatec.game.offlinesdk;

/**
 * Told once per initPlugin run, on the looper thread of GamePlatformImpl's Handler, when the
 * plugin check has ended, whatever its outcome.
 */
public interface InitPluginCallback {
    /**
     * @param event always 0
     */
    void onEvent(int event);
}
