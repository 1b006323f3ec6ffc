/*
 * Configures the offline SDK once per process, when the Application is created, from the fixed api
 * key and whatever private key sPrivateKey holds at that moment.
 */
package com.example.game;

import android.app.Application;

import com.obtatec.game.offlinesdk.AppInfo;
import com.obtatec.game.offlinesdk.GamePlatform;

/**
 * A game's Application: it inits the SDK once, with the api key and the private key that the
 * platform issued to the game.
 */
public class GameApplication extends Application {
    public static final String API_KEY = "example-game";
    /** Base64 PKCS#8 RSA private key; the example's runner makes its own key pair. */
    public static String sPrivateKey;

    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo appInfo = new AppInfo();
        appInfo.setApiKey(API_KEY);
        // sPrivateKey must already be set when this runs; RunExample assigns it in its
        // @BeforeClass method.
        appInfo.setPrivateKey(sPrivateKey);
        GamePlatform.init(this, appInfo);
    }
}
