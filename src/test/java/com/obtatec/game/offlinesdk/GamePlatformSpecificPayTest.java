/*
 * Drives specific-mode pay through its dialogs on Robolectric. Every pay opens a PayDialog whose
 * tiles are found by their text and clicked, and the main looper is then idled so posted work
 * runs. The tests cover paying through each custom channel, and the message-pay tile that hands
 * control to the game's callback instead of creating an order. They also cover the close button's
 * confirmation dialog, whose continue and exit choices are written as statistics events as well.
 * ShadowDialog.getLatestDialog tells which dialog is on screen, so the tests read state right
 * after each click.
 */
package com.obtatec.game.offlinesdk;

import static com.obtatec.pay.PayFixture.PAY_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtatec.game.offlinesdk.upgrade.MessageDialog;
import com.obtatec.game.offlinesdk.upgrade.PayDialog;
import com.obtatec.game.offlinesdk.utils.R;
import com.obtatec.pay.PayFixture;
import com.zaltavia.statistics.database.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.OrderServer;
import standin.StandInHttp;

/** G3: pay in the specific pay mode, through the pay-method dialog. */
@RunWith(RobolectricTestRunner.class)
public class GamePlatformSpecificPayTest {
    private Application mApplication;
    private OrderServer mOrderServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mApplication = RuntimeEnvironment.getApplication();
        AppInfo appInfo = new AppInfo();
        appInfo.setApiKey("specific-test-key");
        appInfo.setPrivateKey(PayFixture.PRIVATE_KEY);
        // Specific mode needs the private key set, which PayFixture.PRIVATE_KEY provides.
        appInfo.setSpecificPayMode();
        GamePlatform.init(mApplication, appInfo);
        mOrderServer = PayFixture.startPlugin(mApplication);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInHttp.stop();
    }

    private static OrderInfo order(String orderNo) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderNum(orderNo);
        orderInfo.setProductName("月卡");
        orderInfo.setTotalFee("30.00");
        // Set so the pay screen can be checked for it as cp_user_id.
        orderInfo.setUserId("player-9");
        return orderInfo;
    }

    /** The dialog shown last, which must be showing and of {@code type}. */
    private static <T extends Dialog> T shown(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when the dialog was dismissed or a newer dialog of another type has replaced it.
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return type.cast(dialog);
    }

    private static View viewWithText(View view, String text) {
        // Depth-first pre-order search: a matching TextView is returned before the subtrees of its
        // siblings are visited. It returns null when no TextView carries exactly this text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // A view that is not a ViewGroup ends the loop at once because of the instanceof test in
        // the condition.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(Dialog dialog, String text) {
        // A null from viewWithText makes this throw, failing the test when the text is not shown.
        viewWithText(dialog.getWindow().getDecorView(), text).performClick();
        // Runs work posted by the click handler, such as showing the next dialog, before the
        // caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alipayAndWechatPayThroughTheCustomChannel() throws Exception {
        PAY_SERVICE.setPays(true);
        // Each row pairs the tile text with the channel code the pay screen must receive; the
        // R.string values are used as text here, not as ids.
        String[][] tiles = { { R.string.ali_pay, "ALIPAY" }, { R.string.wechat_pay, "WECHAT" } };
        for (String[] tile : tiles) {
            PayFixture.Result result = new PayFixture.Result();
            // A distinct order number for each channel, so the server records two orders.
            GamePlatform.getInstance().pay(mActivity, order("cp-" + tile[1]), result);
            click(shown(PayDialog.class), tile[0]);
            assertEquals("onSuccess", result.await());
            Intent payScreen = PayFixture.payScreen();
            // The chosen tile decides the custom_channel extra.
            assertEquals(tile[1], payScreen.getStringExtra("custom_channel"));
            assertEquals("player-9", payScreen.getStringExtra("cp_user_id"));
        }
        // Both pays created an order on the server.
        assertEquals(2, mOrderServer.orders().size());
    }

    @Test
    public void messagePayCallsTheMessagePayCallbackOnly() throws Exception {
        final List<String> calls = new ArrayList<String>();
        OrderInfo orderInfo = order("cp-message");
        orderInfo.setMessagePayCallback(new MessagePayCallback() {
            @Override
            public void onCallback() {
                calls.add("onCallback");
            }
        });
        PayFixture.Result result = new PayFixture.Result();
        GamePlatform.getInstance().pay(mActivity, orderInfo, result);
        PayDialog dialog = shown(PayDialog.class);
        click(dialog, R.string.message_pay);

        // The callback ran exactly once.
        assertEquals("[onCallback]", calls.toString());
        // No order is being created: creating one would show its progress dialog at once.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The pay dialog was dismissed.
        assertFalse(dialog.isShowing());
        // Neither onSuccess nor onFail was called, so value stays null.
        assertNull(result.value);
    }

    @Test
    public void closingAsksToConfirmContinueShowsThePayMethodsAgainAndExitCancels() throws Exception {
        PayFixture.Result result = new PayFixture.Result();
        GamePlatform.getInstance().pay(mActivity, order("cp-close"), result);
        // Closing opens a confirmation dialog instead of cancelling at once.
        shown(PayDialog.class).findViewById(R.id.dialog_close_button).performClick();
        // Continue brings the PayDialog back.
        click(shown(MessageDialog.class), R.string.continue_pay);
        shown(PayDialog.class).findViewById(R.id.dialog_close_button).performClick();
        // Exit cancels. result.value is already set within this click's looper idle, so no await
        // is needed.
        click(shown(MessageDialog.class), R.string.exit_pay);
        assertEquals("onFail 6001 支付被取消", result.value);

        // The statistics SDK writes its events on its own handler thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "MainHandlerThread".equals(thread.getName())) {
                // Idling this thread's looper runs the queued event writes before the database is
                // read.
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        List<String> labels = new ArrayList<String>();
        // Rows for the confirmation-page event in insertion order by _id; their label column
        // records each step.
        Cursor cursor = DataStore.getInstance(mApplication).query("app_event", new String[] { "label" },
                "event_name = ?", new String[] { "2_退出支付二次确认页面" }, null, null, "_id");
        while (cursor.moveToNext()) {
            labels.add(cursor.getString(0));
        }
        cursor.close();
        // Four labels, one for each step above (each dialog showing and each button press), in
        // that order.
        assertEquals("[出现二次确认页面, 点击继续支付, 出现二次确认页面, 点击取消支付]", labels.toString());
    }
}
