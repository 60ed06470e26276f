// 替代 android-async-http (com.loopj.android.http) 的 FileAsyncHttpResponseHandler: 本项目用的是改过的版本
// (构造时记下下载地址, getUrl()), 只有本项目调用的成员.
package com.loopj.android.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;

/**
 * 把成功响应的内容写到文件, 写的同时通过 onProgress 报告进度.
 */
public abstract class FileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    protected final File file;
    private final String url;

    /**
     * @param file 下载到的文件
     * @param url  下载地址
     */
    public FileAsyncHttpResponseHandler(File file, String url) {
        this.file = file;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, File file);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, File file);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, file);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, error, file);
    }

    @Override
    protected byte[] getResponseData(InputStream in, int totalSize) throws IOException {
        // Only 2xx responses reach this method, so an error body is never written to the file. In
        // the library, the file receives the body of every response.
        try (OutputStream out = new FileOutputStream(file)) {
            if (in != null) {
                copy(in, out, totalSize);
            }
        }
        return null;
    }
}
