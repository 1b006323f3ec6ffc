package com.obtatec.gsp.standalone;

import static com.obtatec.pay.PayFixture.PAY_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.obtatec.gsp.AmigoPayer;
import com.obtatec.gsp.GnECustomChannel;
import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.GnException;
import com.obtatec.gsp.GnOrderInfo;
import com.obtatec.gsp.service.account.sdk.listener.IGnCreateOrderListener;
import com.obtatec.gsp.standalone.customchannel.GnCommplatformForCustomChannelStandalone;
import com.obtatec.pay.PayFixture;
import com.obtatec.pay.gsp.IGnPay;
import com.obtatec.pay.gsp.PayCallback;
import com.obtatec.pay.util.GNPayUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

import standin.OrderServer;
import standin.PluginApp;
import standin.StandInHttp;

/** P6: createOrder and pay of the standalone and the custom-channel classes, and GNPayUtil.pay. */
@RunWith(RobolectricTestRunner.class)
public class GnCommplatformStandalonePayTest {
    private OrderServer mOrderServer;
    private Activity mActivity;
    private GnCommplatformForStandalone mStandalone;
    private GnCommplatformForCustomChannelStandalone mCustomChannel;

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        mStandalone = GnCommplatformForStandalone.getInstance(application);
        // Orders are signed with this private key and checked by the order server against KEYS'
        // public key, which startPlugin hands it.
        mStandalone.init(application, GnEType.GAME, "p6-key", PayFixture.PRIVATE_KEY);
        mCustomChannel = GnCommplatformForCustomChannelStandalone.getInstance(application);
        mCustomChannel.init(application, GnEType.GAME, "p6-key", PayFixture.PRIVATE_KEY);
        mOrderServer = PayFixture.startPlugin(application);
        // setup() drives the activity through create, start and resume, so it can start the pay
        // screen.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInHttp.stop();
    }

    /** Creates an order, through the custom-channel class if {@code custom}; gives the GnOrderInfo or the error. */
    private Object createOrder(boolean custom, String orderNo) throws Exception {
        CreateOrderForStandalone order = new CreateOrderForStandalone();
        order.setOutOrderNo(orderNo);
        order.setSubject("礼包");
        order.setTotalFee("1.00");
        // A one-slot array lets the anonymous listener store its answer, either the GnOrderInfo or
        // the exception; the caller casts it to whichever type the test expects.
        final Object[] result = new Object[1];
        IGnCreateOrderListener listener = new IGnCreateOrderListener(order) {
            @Override
            public void onComplete(GnOrderInfo gnOrderInfo) {
                result[0] = gnOrderInfo;
            }

            @Override
            public void onError(Exception e) {
                result[0] = e;
            }
        };
        if (custom) {
            mCustomChannel.createOrder(mActivity, order, listener);
        } else {
            mStandalone.createOrder(mActivity, order, listener);
        }
        // Waits, for up to PayFixture's 10 s, until either callback has run.
        PayFixture.await(() -> result[0] != null);
        return result[0];
    }

    private static String awaitPayEnd(String[] code) throws Exception {
        PayFixture.await(() -> code[0] != null);
        return code[0];
    }

    private AmigoPayer.MyPayCallback payEndInto(final String[] code) {
        // MyPayCallback is an inner class of AmigoPayer, so it needs an enclosing AmigoPayer; a
        // fresh one on the test's activity serves.
        return new AmigoPayer(mActivity).new MyPayCallback() {
            @Override
            public void payEnd(String stateCode) {
                code[0] = stateCode;
            }
        };
    }

    @Test
    public void standaloneCreatesTheOrderAndPays() throws Exception {
        GnOrderInfo orderInfo = (GnOrderInfo) createOrder(false, "p6-1");
        assertEquals("p6-1", orderInfo.getOutOrderNo());
        // The order info's submit_time must be the one recorded by the server for the first order
        // it received.
        assertEquals(mOrderServer.orders().get(0).get("submit_time"), orderInfo.getSubmitTime());

        PAY_SERVICE.setPays(true);
        String[] code = new String[1];
        mStandalone.pay(mActivity, orderInfo, payEndInto(code));
        assertEquals("9000", awaitPayEnd(code));
        // The pay screen's order extra is JSON built from the order info, carrying the api key
        // given to init.
        JSONObject order = new JSONObject(PayFixture.payScreen().getStringExtra("order"));
        assertEquals("p6-key", order.getString("api_key"));
        assertEquals("p6-1", order.getString("out_order_no"));
        assertEquals(orderInfo.getSubmitTime(), order.getString("submit_time"));
    }

    @Test
    public void aRefusedOrderReachesOnErrorWithTheServersAnswer() throws Exception {
        // Starts an order server that checks against a fresh public key, so the signature made
        // with PayFixture's private key fails. The server's JSON answer, with STATUS_BAD_SIGN,
        // comes back as the GnException's message.
        OrderServer.start(PayFixture.newKeyPair().getPublic());
        GnException error = (GnException) createOrder(false, "p6-2");
        assertEquals(OrderServer.STATUS_BAD_SIGN, new JSONObject(error.getMessage()).getString("status"));
    }

    @Test
    public void customChannelPaysWithTheChannelAndTheUserAndRefusesNoChannel() throws Exception {
        final GnOrderInfo orderInfo = (GnOrderInfo) createOrder(true, "p6-3");
        PAY_SERVICE.setPays(false);
        String[] code = new String[1];
        mCustomChannel.pay(mActivity, orderInfo, payEndInto(code), GnECustomChannel.WECHAT, "cp-user");
        assertEquals("4006", awaitPayEnd(code));
        Intent payScreen = PayFixture.payScreen();
        assertEquals("WECHAT", payScreen.getStringExtra("custom_channel"));
        assertEquals("cp-user", payScreen.getStringExtra("cp_user_id"));

        // A null channel throws from pay itself, synchronously, before any service is reached; the
        // message is compared exactly.
        RuntimeException noChannel = assertThrows(RuntimeException.class,
                () -> mCustomChannel.pay(mActivity, orderInfo, payEndInto(code), null, "cp-user"));
        assertEquals("customChannel为空", noChannel.getMessage());
    }

    @Test
    public void gnPayUtilPaysDirectlyThroughThePluginsPayServiceOnly() throws Exception {
        // Adds a second app that also exposes a service for the IGnPay action. The extras checked
        // below show the payment still goes to the plugin, and the second half shows this other
        // service is never used as a fallback.
        ShadowPackageManager packages = shadowOf(mActivity.getPackageManager());
        ComponentName otherApp = new ComponentName("com.other.game", "com.other.game.PayService");
        packages.addServiceIfNotPresent(otherApp);
        packages.addIntentFilterForService(otherApp, new IntentFilter(IGnPay.class.getName()));
        PAY_SERVICE.setPays(true);
        final String[] code = new String[1];
        PayCallback callback = new PayCallback() {
            @Override
            public void payEnd(String stateCode) {
                code[0] = stateCode;
            }

            @Override
            public void onError(Exception e) {
                code[0] = e.getMessage();
            }
        };
        GNPayUtil.getInstance().pay(mActivity, "{\"out_order_no\":\"p6-4\"}", callback, 2, null);
        assertEquals("9000", awaitPayEnd(code));
        Intent payScreen = PayFixture.payScreen();
        assertEquals("{\"out_order_no\":\"p6-4\"}", payScreen.getStringExtra("order"));
        // The a extra carries the api key passed to init.
        assertEquals("p6-key", payScreen.getStringExtra("a"));
        assertEquals(mActivity.getPackageName(), payScreen.getStringExtra("packageName"));

        // With the plugin's pay service removed, only the other app's service matches the action;
        // the bind fails, and onError stores the error text in place of a code.
        packages.removeService(new ComponentName(PluginApp.PACKAGE, "com.obtatec.gsp.pay.PayService"));
        // Clears the slot so that awaitPayEnd waits for the new answer instead of returning the
        // last one.
        code[0] = null;
        GNPayUtil.getInstance().pay(mActivity, "{\"out_order_no\":\"p6-5\"}", callback, 2, null);
        assertEquals("支付服务绑定失败", awaitPayEnd(code));
    }
}
