package com.obsavel.videoeditor.control;

/**
 * 网络请求回调
 */
public interface HttpCallback {
    /**
     * 网络请求的返回结果
     * @param responseCode HTTP状态码，网络异常时为0
     * @param responseBody 响应的主体
     */
    void onResponse(int responseCode, byte[] responseBody);
}
