/*
 * Sends an HTTP request through HttpURLConnection and returns the response body as a string.
 * Parameters come either as a map, which praseMap joins into URL-encoded key=value pairs, or as a
 * ready string. For GET they go into the query; for POST they are written to the request body.
 * Connections use a 5 s connect timeout, a 15 s read timeout and UTF-8 in both directions.
 */
package com.obtalor.certification.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class NetUtils {
    private static final int connectTimeout = 5000;// 与服务器连接超时时间
    private static final int readTimeout = 15000;// 从服务器读取超时时间
    private static String charset = "UTF-8";// 编码

    public static String request(String http, HashMap<String, String> map, String method) throws IOException {
        return request(http, praseMap(map), method);
    }

    /**
     * 网络请求方法，GET和POST
     *
     * @param http URL
     * @param data 上传参数
     * @return 网络响应报文
     * @throws IOException 网络通讯异常
     */
    public static String request(String http, String data, String method)
            throws IOException {
        // A null data string is treated like an empty one, so no query is appended and no body is
        // written.
        if (null == data) {
            data = "";
        }
        // Upper-casing first lets "get" or "post" match the checks below.
        method = method.toUpperCase(Locale.getDefault());
        // For GET the data moves into the URL after "?" and is cleared, so the write step below is
        // skipped.
        if (("GET".equals(method)) && !("".equals(data))) {
            http += ("?" + data);
            data = "";
        }
        URL url = new URL(http);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        if ("POST".equals(method)) {
            conn.setDoOutput(true);
        }
        conn.setDoInput(true);
        conn.connect();
        try {
            // A body is written only for non-empty data; writing it needs the output enabled above
            // for POST.
            if (!("".equals(data))) {
                OutputStreamWriter writer = new OutputStreamWriter(
                        conn.getOutputStream(), charset);
                writer.write(data);
                writer.flush();
                writer.close();
            }
            StringBuffer sb = new StringBuffer();
            // Any status other than 200 returns an empty string rather than throwing, so a failed
            // request and an empty body look the same to callers.
            if (conn.getResponseCode() == 200) {
                InputStreamReader reader = new InputStreamReader(
                        conn.getInputStream(), charset);
                char[] buffer = new char[1024];
                int len;
                while ((len = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, len);
                }
                reader.close();
            }
            return sb.toString();
        } finally {
            // The connection is closed even when writing or reading throws; the IOException still
            // reaches the caller.
            conn.disconnect();
        }
    }

    /**
     * 将参数转为string
     *
     * @param map 请求参数
     * @return 参数字符串
     */
    private static String praseMap(HashMap<String, String> map) {
        StringBuffer sb = new StringBuffer();
        String ret = "";
        // A null or empty map gives ""; null or empty keys are skipped below.
        if (map == null || map.isEmpty()) {
            ret = "";
        } else {
            try {
                for (String key : map.keySet()) {
                    if (key == null || "".equals(key)) {
                        continue;
                    }
                    String value = map.get(key);
                    sb.append("&");
                    sb.append(key);
                    sb.append("=");
                    // Only values are URL-encoded, and keys go in as they are. Each pair gets a
                    // leading "&", and the first one is cut below: {a=1, b="x y"} gives
                    // "a=1&b=x+y", in HashMap iteration order.
                    sb.append(URLEncoder.encode(value, charset));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String temp = sb.toString();
            if (!temp.equals("")) {
                ret = temp.substring(1);
            }
        }

        return ret;
    }

}
