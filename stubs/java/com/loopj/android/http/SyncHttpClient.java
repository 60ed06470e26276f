// 替代 android-async-http (com.loopj.android.http) 的 SyncHttpClient.
package com.loopj.android.http;

/**
 * 在调用的线程上发送请求, 返回前在这个线程上完成所有回调.
 */
public class SyncHttpClient extends AsyncHttpClient {

    @Override
    protected void sendRequest(String method, String url, RequestParams params,
                               AsyncHttpResponseHandler responseHandler) {
        responseHandler.setCallbackHandler(null);
        makeRequest(method, url, params, responseHandler);
    }
}
