/*
 * Invisible helper activity that reads the "mode", "requestCode" and "pid" extras from its
 * launching intent and starts an external screen by action string for a result. A non-null pid
 * selects the account upgrade screen. Otherwise the configured GnEType chooses between a delayed
 * game login and a normal login that shields visitors. The outcome goes to GnCommplatform's
 * onActivityResult under the same request code, after which the activity closes itself.
 */
package com.obtatec.gsp.service.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obtatec.gsp.GnCommplatform;
import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.service.account.AccountImpl;

/**
 * Transparent helper activity: starts the account upgrade or login activity
 * and forwards its result to GnCommplatform.
 */
public class AssistActivity extends Activity {

    public static class ResultCode {
        public final static int LOGIN_SUCCESS = 1001;
        public final static int UPGRADE_USING_ACCOUNT_SUCCESS = 1007;
    }

    public final static int LOGIN_REQUEST_CODE = 111;
    public final static int UPGRADE_USING_ACCOUNT_CODE = 222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain empty View gives the activity content while drawing nothing visible.
        setContentView(new View(this));

        requestBussiness();
    }

    /**
     * Only null is rejected, so an empty pid string still takes the upgrade path.
     */
    private boolean pidIsNotNull(String pid) {
        if (pid != null){
            return true;
        }else {
            return false;
        }
    }

    private void requestBussiness() {
        final boolean isAutoLogin = getIntent().getBooleanExtra(
                "mode", false);
        // Defaults to 0 when the extra is absent. The same value is sent as an extra and used as
        // the request code, so onActivityResult sees it again.
        final int requestCode = getIntent().getIntExtra("requestCode", 0);
        final String pid = getIntent().getStringExtra("pid");

        // The pid check comes first, so a caller that supplies a pid gets the upgrade screen even
        // in game mode.
        if (pidIsNotNull(pid)) {
            try {
                Intent intent = new Intent(
                        "com.obtatec.pay.components.activities.UpgradeAccountActivity");
                intent.putExtra("app_id", GnCommonConfig.sAppId);
                intent.putExtra("packageName", getPackageName());
                intent.putExtra("playerId", pid);
                intent.putExtra("requestCode", requestCode);

                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isGameVersion()) {
            // Game version starts the login screen after a short delay
            new Thread() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        Intent intent = new Intent(
                                "com.obtatec.account.activity.GSPLoginActivity");
                        // The mode extra is added only for auto login. Otherwise the login screen
                        // receives no mode at all.
                        if (isAutoLogin) {
                            intent.putExtra("mode", AccountImpl.AUTO_LOGIN);
                        }
                        intent.putExtra("showNotice", false);
                        intent.putExtra("GnEType",
                                GnCommonConfig.sGnEType.toString());
                        // The app id travels under key "a" here, but under "app_id" in the upgrade
                        // branch.
                        intent.putExtra("a", GnCommonConfig.sAppId);
                        intent.putExtra("packageName", getPackageName());
                        intent.putExtra("requestCode", requestCode);

                        startActivityForResult(intent, requestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            try {
                Intent intent = new Intent(
                        "com.obtatec.account.activity.GSPLoginActivity");
                intent.putExtra("a", GnCommonConfig.sAppId);
                intent.putExtra("packageName", getPackageName());
                intent.putExtra("intent_goal", AccountImpl.IntentGoalConstants.GET_USING_NORMAL_ACCOUNTINFO);
                intent.putExtra("showNotice", true);
                intent.putExtra("GnEType",
                        GnCommonConfig.sGnEType.toString());
                intent.putExtra("requestCode", requestCode);
                // Here the mode is SHIELD_VISITOR, whereas the game branch uses AUTO_LOGIN.
                intent.putExtra("mode", AccountImpl.SHIELD_VISITOR);

                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isGameVersion() {
        boolean isGameVersion = false;
        // Compares the numeric values rather than the enum constants. If GnCommonConfig.sGnEType
        // is still null, getValue throws NullPointerException.
        if (GnCommonConfig.sGnEType.getValue() == GnEType.GAME.getValue()) {
            isGameVersion = true;
        }
        return isGameVersion;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, including a cancelled one with null data. finish then removes
        // this transparent activity.
        GnCommplatform.getInstance(this).onActivityResult(requestCode,
                resultCode, data);
        finish();
    }
}
