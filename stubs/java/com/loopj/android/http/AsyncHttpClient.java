// 替代 android-async-http (com.loopj.android.http) 的 AsyncHttpClient: 只有本项目调用的成员,
// 请求通过 java.net.HttpURLConnection 发送.
package com.loopj.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 在后台线程上发送请求, 在发起请求的线程的 Looper 上回调 (该线程没有 Looper 时在主线程上).
 * GET 的参数放在查询串里; POST 的参数是表单, 有文件参数时是 multipart/form-data.
 */
public class AsyncHttpClient {

    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    private final Map<String, String> clientHeaderMap = java.util.Collections.synchronizedMap(new HashMap<String, String>());
    private boolean isUrlEncodingEnabled = true;
    /** 正在进行的请求 */
    private final Map<AsyncHttpResponseHandler, Future<?>> requestMap = new ConcurrentHashMap<>();
    private final ExecutorService threadPool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "AsyncHttpClient");
        thread.setDaemon(true);
        return thread;
    });

    /** 之后的每个请求都带这个请求头, 同名的替换 */
    public void addHeader(String header, String value) {
        clientHeaderMap.put(header, value);
    }

    private Map<String, String> copyHeaders() {
        synchronized (clientHeaderMap) {
            return new HashMap<>(clientHeaderMap);
        }
    }

    /** 开启时 (默认) 地址中的空格编码为 %20; 参数的值总是编码的 */
    public void setURLEncodingEnabled(boolean enabled) {
        isUrlEncodingEnabled = enabled;
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        sendRequest("GET", url, params, responseHandler);
    }

    public void get(String url, AsyncHttpResponseHandler responseHandler) {
        sendRequest("GET", url, null, responseHandler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        sendRequest("POST", url, params, responseHandler);
    }

    /**
     * 取消这个客户端正在进行的请求: 回调 onCancel, 之后不再有其他回调.
     * 本项目发请求时不带 Context, 所以取消所有请求.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        for (Map.Entry<AsyncHttpResponseHandler, Future<?>> entry : requestMap.entrySet()) {
            entry.getKey().cancel();
            entry.getValue().cancel(mayInterruptIfRunning);
            requestMap.remove(entry.getKey());
        }
    }

    protected void sendRequest(final String method, final String url, final RequestParams params,
                               final AsyncHttpResponseHandler responseHandler) {
        Looper looper = Looper.myLooper();
        responseHandler.setCallbackHandler(new Handler(looper != null ? looper : Looper.getMainLooper()));
        FutureTask<Void> task = new FutureTask<>(() -> {
            makeRequest(method, url, params, responseHandler);
            requestMap.remove(responseHandler);
        }, null);
        requestMap.put(responseHandler, task);
        threadPool.execute(task);
    }

    /**
     * 发送请求并回调 responseHandler, 在当前线程上执行.
     */
    void makeRequest(String method, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        responseHandler.sendStart();
        if (params == null) {
            params = new RequestParams();
        }
        if (isUrlEncodingEnabled) {
            url = url.replace(" ", "%20");
        }
        HttpURLConnection connection = null;
        try {
            String query = params.getParamString();
            if ("GET".equals(method) && !query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(DEFAULT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_TIMEOUT);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : copyHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                if (params.hasStreams()) {
                    String boundary = "----AsyncHttpClient" + System.currentTimeMillis();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    connection.setChunkedStreamingMode(0);
                    try (OutputStream out = connection.getOutputStream()) {
                        params.writeMultipart(out, boundary);
                    }
                } else {
                    byte[] body = query.getBytes(StandardCharsets.UTF_8);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    connection.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
            }
            int statusCode = connection.getResponseCode();
            List<Header> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        headers.add(new BasicHeader(field.getKey(), value));
                    }
                }
            }
            responseHandler.sendResponse(statusCode, connection.getResponseMessage(),
                    headers.toArray(new Header[0]),
                    statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream(),
                    connection.getContentLength());
        } catch (UnknownHostException e) {
            // 以 "UnknownHostException" 开头的信息表示没有网络
            responseHandler.sendFailure(new IOException("UnknownHostException: " + e.getMessage(), e));
        } catch (IOException e) {
            // Each request gets a single attempt, and an I/O error goes straight to onFailure. The
            // library's client retries such errors, up to five times by default.
            responseHandler.sendFailure(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        responseHandler.sendFinish();
    }
}
