// 替代 android-async-http (com.loopj.android.http) 的 RequestParams: 本项目用的是改过的版本
// (getOrderParamString(), 公开的 getParamString()), 只有本项目调用的成员.
package com.loopj.android.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数: 字符串参数和文件参数. 有文件参数时 POST 以 multipart/form-data 发送.
 */
public class RequestParams {

    /** 按参数名排序 */
    private final Map<String, String> urlParams = new TreeMap<>();
    private final Map<String, StreamWrapper> streamParams = new TreeMap<>();

    /** key 或 value 为 null 时不加入 */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * @throws FileNotFoundException 文件不存在
     */
    public void put(String key, File file) throws FileNotFoundException {
        // The file is opened here, and its stream stays open until writeMultipart reads and closes
        // it. The library keeps the File itself and opens it only when the request body is
        // written.
        put(key, new FileInputStream(file), file.getName());
    }

    /**
     * @param name 上传的文件名
     */
    public void put(String key, InputStream stream, String name) {
        if (key != null && stream != null) {
            streamParams.put(key, new StreamWrapper(stream, name));
        }
    }

    /**
     * 按参数名排序的字符串参数, 不编码: k1=v1&amp;k2=v2. 这是签名用的字符串.
     */
    public String getOrderParamString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return result.toString();
    }

    /**
     * URL编码 (UTF-8) 的字符串参数, 用作 GET 的查询串和 POST 的表单.
     */
    public String getParamString() {
        StringBuilder result = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (result.length() > 0) {
                    result.append('&');
                }
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return result.toString();
    }

    boolean hasStreams() {
        return !streamParams.isEmpty();
    }

    /**
     * 写出 multipart/form-data 请求体: 每个字符串参数一个文本部分, 每个文件一个 application/octet-stream 部分.
     */
    void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + entry.getValue() + "\r\n");
        }
        for (Map.Entry<String, StreamWrapper> entry : streamParams.entrySet()) {
            StreamWrapper wrapper = entry.getValue();
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + wrapper.name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            try (InputStream in = wrapper.stream) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static class StreamWrapper {
        final InputStream stream;
        final String name;

        StreamWrapper(InputStream stream, String name) {
            this.stream = stream;
            this.name = name;
        }
    }
}
