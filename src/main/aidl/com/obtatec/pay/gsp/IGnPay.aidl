package com.obtatec.pay.gsp;

import com.obtatec.pay.gsp.IGnPayCallback;

interface IGnPay {
    void registerCallback(IGnPayCallback callback, int type);
}
