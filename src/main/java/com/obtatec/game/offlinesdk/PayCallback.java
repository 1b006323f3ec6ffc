package com.obtatec.game.offlinesdk;

/**
 * Both methods are invoked through GamePlatformImpl.post, on the looper thread of its shared
 * Handler.
 */
public interface PayCallback {
    void onSuccess();

    /**
     * callback返回动作
     * 
     * @param stateCode 返回游戏状态码
     * @param description 返回错误描述
     */
    void onFail(String stateCode, String description);

}
