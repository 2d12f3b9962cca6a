package com.obsavel.VsCommunity.Api;

public interface VSApiInterFace {
    /**
     * @param actionId 请求的接口
     * @param code     应答的retCode, 1 为成功
     * @param result   应答内容, 请求失败时为空
     */
    void VideoShowActionApiCallBake(String actionId, int code, String result);
}
