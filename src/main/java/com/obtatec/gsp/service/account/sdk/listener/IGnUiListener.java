/*
 * Login screen callback with three outcomes: success with the JSON status, user cancel, or the
 * inherited onError.
 */
package com.obtatec.gsp.service.account.sdk.listener;

import org.json.JSONObject;

/**
 * 登录界面的回调
 */
public interface IGnUiListener extends GioneeAccountBaseListener {

    /**
     * 登录成功，参数是插件返回的accountStatus
     */
    void onComplete(JSONObject accountStatus);

    void onCancel();
}
