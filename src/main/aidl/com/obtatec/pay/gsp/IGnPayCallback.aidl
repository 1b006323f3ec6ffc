package com.obtatec.pay.gsp;

interface IGnPayCallback {
    void startActivity(int iCallingPid, String action);
    void payEnd(String stateCode);
}
