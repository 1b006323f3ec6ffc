/*
 * Runs default-mode pay end to end for each outcome. setUp inits the platform, starts the pay
 * plugin and its order server through PayFixture and builds an Activity, and tearDown stops the
 * HTTP server. The pay helper sends one order and blocks on its callback text, so each test checks
 * the string a result callback produced. The success test also checks what the order server
 * recorded and what the pay screen received, and PAY_SERVICE decides whether the pay service
 * reports the order paid.
 */
package com.obtatec.game.offlinesdk;

import static com.obtatec.pay.PayFixture.PAY_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obtatec.gsp.dialog.GnInstallAimgoDialog;
import com.obtatec.gsp.ui.values.GnPublic;
import com.obtatec.pay.PayFixture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import standin.OrderServer;
import standin.PluginApp;
import standin.StandInHttp;

/** G2: pay in the default mode, through the order server and the pay service stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GamePlatformPayTest {
    private Application mApplication;
    private OrderServer mOrderServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mApplication = RuntimeEnvironment.getApplication();
        AppInfo appInfo = new AppInfo();
        appInfo.setApiKey("pay-test-key");
        appInfo.setPrivateKey(PayFixture.PRIVATE_KEY);
        // Init runs before each test and before the plugin starts, in the default pay mode because
        // setSpecificPayMode is not called.
        GamePlatform.init(mApplication, appInfo);
        // Returns the server that records accepted orders; the tests read its orders() afterwards.
        mOrderServer = PayFixture.startPlugin(mApplication);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs after every test, including ones that fail.
        StandInHttp.stop();
    }

    private String pay(String orderNo) throws Exception {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderNum(orderNo);
        orderInfo.setProductName("100金币");
        orderInfo.setTotalFee("6.00");
        PayFixture.Result result = new PayFixture.Result();
        GamePlatform.getInstance().pay(mActivity, orderInfo, result);
        // await blocks until the pay flow reports through result, and returns text such as
        // "onSuccess" or "onFail", a code and a message.
        return result.await();
    }

    @Test
    public void payCreatesTheSignedOrderAndPaysThroughTheService() throws Exception {
        PAY_SERVICE.setPays(true);
        assertEquals("onSuccess", pay("cp-1001"));

        // Index 0 assumes this is the only order sent to this server.
        Map<String, String> order = mOrderServer.orders().get(0);
        assertEquals("cp-1001", order.get("out_order_no"));
        assertEquals("100金币", order.get("subject"));
        assertEquals("6.00", order.get("total_fee"));
        assertEquals("pay-test-key", order.get("api_key"));
        // The pay screen's "order" extra must carry the same order, checked by its order number
        // and by the submit_time the server saw.
        Intent payScreen = PayFixture.payScreen();
        JSONObject orderExtra = new JSONObject(payScreen.getStringExtra("order"));
        assertEquals("cp-1001", orderExtra.getString("out_order_no"));
        assertEquals(order.get("submit_time"), orderExtra.getString("submit_time"));
    }

    @Test
    public void theUnpaidAnswerReachesOnFail() throws Exception {
        PAY_SERVICE.setPays(false);
        // With the service set not to pay, the flow ends in onFail with code 4006.
        assertEquals("onFail 4006 订单支付失败", pay("cp-1002"));
    }

    @Test
    public void anOrderTheServerRefusesReachesOnFailWithItsStatus() throws Exception {
        // This server checks signatures with the public key of a fresh key pair. That key does not
        // match PayFixture.PRIVATE_KEY, so the signed order is refused.
        mOrderServer = OrderServer.start(PayFixture.newKeyPair().getPublic());
        assertEquals("onFail " + OrderServer.STATUS_BAD_SIGN + " 签名验证失败", pay("cp-1003"));
        // A refused order is not recorded.
        assertTrue(mOrderServer.orders().isEmpty());
    }

    @Test
    public void aMissingPluginGives7000() throws Exception {
        // With the plugin removed, pay shows the install dialog instead of paying.
        PluginApp.uninstall(mApplication);
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderNum("cp-1004");
        orderInfo.setProductName("100金币");
        orderInfo.setTotalFee("6.00");
        PayFixture.Result result = new PayFixture.Result();
        GamePlatform.getInstance().pay(mActivity, orderInfo, result);
        // The test waits for the dialog to appear through its static field before touching it.
        PayFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GnInstallAimgoDialog.sGnInstallAimgoDialog != null
                        && GnInstallAimgoDialog.sGnInstallAimgoDialog.isShowing();
            }
        });
        // Declining the install ends the flow with code 7000.
        GnInstallAimgoDialog.sGnInstallAimgoDialog.findViewById(GnPublic.id.cancel_button).performClick();
        assertEquals("onFail 7000 未安装支付插件", result.await());
    }
}
