package com.obtatec.account.aidl;

interface GSPAccountInterface {
    boolean isAccountLogin(String appId);
    Map getBIInfo(String appId);
    String getGoldCoin(String appId);
    String getPresentEvent(String appId, String timestamp);
    String getAmigoToken(String appId);
}
