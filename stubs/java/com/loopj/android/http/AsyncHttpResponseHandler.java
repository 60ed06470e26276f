// 替代 android-async-http (com.loopj.android.http) 的 AsyncHttpResponseHandler: 只有本项目调用的成员.
package com.loopj.android.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;

/**
 * 请求结果的回调. AsyncHttpClient 在发起请求的线程的 Looper 上回调 (该线程没有 Looper 时在主线程上),
 * SyncHttpClient 在发起请求的线程上直接回调. 2xx 为成功, 其余状态码和 IOException (状态码 0) 为失败.
 */
public abstract class AsyncHttpResponseHandler {

    /** 回调所在线程的 Handler, null 表示直接回调 */
    private Handler handler;
    private volatile boolean cancelled;

    public void onStart() {
    }

    public void onFinish() {
    }

    /**
     * 已接收 bytesWritten 字节, totalSize 为响应长度 (未知时为 -1)
     */
    public void onProgress(int bytesWritten, int totalSize) {
    }

    /** 客户端不重试请求, 所以不会调用 */
    public void onRetry(int retryNo) {
    }

    /** 请求被取消, 之后不再有其他回调 */
    public void onCancel() {
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    /**
     * @param statusCode 0 表示没有收到响应 (网络错误)
     */
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    /**
     * 读取成功响应的内容, 在请求线程上调用.
     */
    protected byte[] getResponseData(InputStream in, int totalSize) throws IOException {
        return readBody(in, totalSize);
    }

    /**
     * 把响应内容写到 out, 并报告进度.
     */
    protected void copy(InputStream in, OutputStream out, int totalSize) throws IOException {
        byte[] buffer = new byte[4096];
        int count = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
            sendProgress(count, totalSize);
        }
    }

    private byte[] readBody(InputStream in, int totalSize) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, totalSize);
        return out.toByteArray();
    }

    void setCallbackHandler(Handler handler) {
        this.handler = handler;
    }

    void sendStart() {
        post(this::onStart);
    }

    void sendFinish() {
        post(this::onFinish);
    }

    private void sendProgress(final int count, final int totalSize) {
        post(() -> onProgress(count, totalSize));
    }

    /**
     * 读取响应 (在请求线程上), 然后回调 onSuccess 或 onFailure.
     */
    void sendResponse(final int statusCode, String reason, final Header[] headers, InputStream in, int totalSize)
            throws IOException {
        if (statusCode >= 200 && statusCode < 300) {
            final byte[] body = getResponseData(in, totalSize);
            post(() -> onSuccess(statusCode, headers, body));
        } else {
            // Bodies of non-2xx responses are read with readBody, so a subclass that overrides
            // getResponseData sees only success bodies. The library passes every response body
            // through getResponseData.
            final byte[] body = readBody(in, totalSize);
            // The error here is a plain IOException holding the status and reason. The library
            // passes an HttpResponseException, so an instanceof check for that type fails with
            // this class.
            final IOException error = new IOException(statusCode + " " + reason);
            post(() -> onFailure(statusCode, headers, body, error));
        }
    }

    void sendFailure(final Throwable error) {
        post(() -> onFailure(0, null, null, error));
    }

    void cancel() {
        cancelled = true;
        if (handler == null) {
            onCancel();
        } else {
            handler.post(this::onCancel);
        }
    }

    private void post(final Runnable callback) {
        Runnable guarded = () -> {
            if (!cancelled) {
                callback.run();
            }
        };
        if (handler == null) {
            guarded.run();
        } else {
            handler.post(guarded);
        }
    }
}
