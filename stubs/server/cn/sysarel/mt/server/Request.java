/*
 * 应用服务器的替代品（测试用）：一次请求的参数。
 * Part of the replacement of the app's server (the original server is not available).
 * Reads the GET query string, url-encoded POST bodies and multipart/form-data bodies
 * (the client's loopj RequestParams) into one parameter map plus the uploaded "file" part.
 */
package cn.sysarel.mt.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Request {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    final Map<String, String> params = new LinkedHashMap<>();
    /** 上传文件部分 "file" 的文件名与内容，没有则为 null */
    String fileName;
    byte[] file;
    /** X-Device 头：上传设备，写入事件的 device */
    final String device;
    /** 客户端访问服务器所用的地址（Host 头），用于拼出文件的绝对 URL */
    final String host;

    Request(HttpExchange ex) throws IOException {
        String device = ex.getRequestHeaders().getFirst("X-Device");
        this.device = device == null ? "" : device;
        this.host = ex.getRequestHeaders().getFirst("Host");
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = BOUNDARY.matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1));
            }
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    String get(String name) {
        return params.get(name);
    }

    /** 必填参数：缺失或为空时回答 1402 参数缺失 */
    String need(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(1402, "缺少参数：" + name);
        }
        return value;
    }

    private void parseUrlEncoded(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** 每一部分：头部、空行、内容、CRLF、下一个分隔符 */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int dataStart = indexOf(body, headEnd, start);
            if (next < 0 || dataStart < 0 || dataStart > next) {
                return;
            }
            String head = new String(body, start, dataStart - start, StandardCharsets.UTF_8);
            byte[] data = new byte[next - 2 - (dataStart + 4)];
            System.arraycopy(body, dataStart + 4, data, 0, data.length);
            Matcher name = NAME.matcher(head);
            Matcher fileName = FILENAME.matcher(head);
            if (fileName.find()) {
                this.fileName = fileName.group(1);
                this.file = data;
            } else if (name.find()) {
                params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** 业务错误：以 HTTP 200 和 {"code":0,"msg":...,"error":N} 回答 */
    static class ApiError extends RuntimeException {
        final int error;

        ApiError(int error, String msg) {
            super(msg);
            this.error = error;
        }
    }
}
