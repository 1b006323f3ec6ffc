package standin;

import android.os.Binder;
import android.os.RemoteException;

import com.obtatec.pay.gsp.IGnPay;
import com.obtatec.pay.gsp.IGnPayCallback;

/**
 * Stand-in for the pay service of the plugin app com.obtatec.gsp (billing, not rebuilt): the one
 * service answering com.obtatec.pay.gsp.IGnPay. Asked to pay, it has the SDK start its pay screen
 * and answers the unpaid code "4006", or "9000" once the test's own call has set it to pay.
 */
public final class PayService extends IGnPay.Stub {
    public static final String PAY_SCREEN_ACTION = "com.obtatec.gsp.action.PAY";
    public static final String UNPAID = "4006";

    private volatile boolean mPays;

    /** Whether the next payments go through ("9000") or stay unpaid. */
    public void setPays(boolean pays) {
        mPays = pays;
    }

    @Override
    public void registerCallback(IGnPayCallback callback, int type) throws RemoteException {
        callback.startActivity(Binder.getCallingPid(), PAY_SCREEN_ACTION);
        callback.payEnd(mPays ? "9000" : UNPAID);
    }
}
