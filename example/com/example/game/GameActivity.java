/*
 * Drives one purchase from the activity's creation. onCreate asks GamePlatform to prepare the pay
 * plugin, and that callback starts buyGems. The pay callbacks then store the outcome in payResult,
 * which RunExample polls. Each step is also reported as a ZaltaViaAgent event, and onResume and
 * onPause bracket the activity's statistics session.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.obtatec.game.offlinesdk.GamePlatform;
import com.obtatec.game.offlinesdk.InitPluginCallback;
import com.obtatec.game.offlinesdk.OrderInfo;
import com.obtatec.game.offlinesdk.PayCallback;
import com.zaltavia.statistics.ZaltaViaAgent;

/**
 * A game's screen: it prepares the pay plugin, then sells an item, and reports its statistics.
 */
public class GameActivity extends Activity {
    /** What the last payment gave, as the game shows it to the player. */
    public volatile String payResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation of the activity, so a recreated activity starts another plugin
        // check and, after it, another purchase.
        GamePlatform.getInstance().initPlugin(this, new InitPluginCallback() {
            @Override
            public void onEvent(int event) {
                System.out.println("plugin ready: event " + event);
                ZaltaViaAgent.onEvent(GameActivity.this, "plugin_ready");
                // The purchase starts whatever the check's outcome, since the callback receives
                // the same event value in every case.
                buyGems();
            }
        });
    }

    private void buyGems() {
        OrderInfo orderInfo = new OrderInfo();
        // The time suffix gives each purchase its own order number: the prefix gems- followed by
        // the call's millisecond count.
        orderInfo.setCpOrderNum("gems-" + System.currentTimeMillis());
        orderInfo.setProductName("100 gems");
        orderInfo.setTotalFee("6.00");
        GamePlatform.getInstance().pay(this, orderInfo, new PayCallback() {
            @Override
            public void onSuccess() {
                // volatile because RunExample reads the field from its polling loop, while this
                // callback may run on a thread the pay SDK chooses.
                payResult = "success";
                System.out.println("pay result: " + payResult);
                ZaltaViaAgent.onEvent(GameActivity.this, "pay", "success");
            }

            @Override
            public void onFail(String code, String description) {
                // A failure with code E1 and description timeout gives payResult "E1 timeout".
                payResult = code + " " + description;
                System.out.println("pay result: " + payResult);
                ZaltaViaAgent.onEvent(GameActivity.this, "pay", code);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZaltaViaAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZaltaViaAgent.onPause(this);
    }
}
