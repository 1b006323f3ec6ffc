/*
 * Chooses the platform proxy implementation from AppInfo's specific-pay-mode flag.
 */
package com.obtatec.game.offlinesdk.common;

public class GamePlatformFactory {
    public static GamePlatformProxy createGamePlatform(boolean isSpecificPayMode) {
        if (isSpecificPayMode) {
            return new GamePlatformSpecific();
        } else {
            return new GamePlatformPopular();
        }
    }
}
