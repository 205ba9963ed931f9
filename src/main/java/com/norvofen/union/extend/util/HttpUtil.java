package com.norvofen.union.extend.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * Http请求模块
 *
 *
 */
public class HttpUtil {
    /**
     * Milliseconds, used by every request that passes no timeouts of its own. The setters change
     * them for all later calls in the process.
     */
    public static int connectTimeout = 5000; // 连接超时
    public static int readTimeout = 15000; // 读取超时

    /**
     * 设置连接超时
     *
     * @param connectTimeout 超时数，毫秒
     */
    public static void setConnectTimeout(int connectTimeout) {
        HttpUtil.connectTimeout = connectTimeout;
    }

    /**
     * 设置读取超时
     *
     * @param readTimeout 超时数，毫秒
     */
    public static void setReadTimeout(int readTimeout) {
        HttpUtil.readTimeout = readTimeout;
    }

    /**
     * 请求Web API<br>
     * 不需关注连接参数，使用参数map自动拼字符串<br>
     * <p>default in UTF-8</p>
     *
     * @param urlString 请求地址
     * @param data      请求参数
     * @param type      请求类型（GET|POST）
     * @return 接口返回数据
     * @throws IOException 数据写入、读取失败
     */
    public static String request(String urlString, HashMap<String, String> data, String type) throws IOException {
        String encoding = "UTF-8";
        // The map overloads URL-encode values in the given encoding. The String overloads send
        // data unchanged, so it must already be encoded.
        return request(urlString, encodeParams(data, encoding), type, encoding);
    }

    /**
     * 请求Web API<br>
     * 不需关注连接参数，使用参数map自动拼字符串<br>
     *
     * @param urlString 请求地址
     * @param data      请求参数
     * @param type      请求类型（GET|POST）
     * @param encoding  请求参数编码（UTF-8,GBK,GB2312）
     * @return 接口返回数据
     * @throws IOException 数据写入、读取失败
     */
    public static String request(String urlString, HashMap<String, String> data, String type, String encoding) throws IOException {
        return request(urlString, encodeParams(data, encoding), type, encoding);
    }

    /**
     * 请求Web API<br>
     * <p>default in UTF-8</p>
     *
     * @param urlString 请求地址
     * @param data      请求参数（字符串格式，需要进行编码）
     * @param type      请求类型（GET|POST）
     * @return 接口返回数据
     * @throws IOException 数据写入、读取失败
     */
    public static String request(String urlString, String data, String type) throws IOException {
        String encoding = "UTF-8";
        return request(urlString, data, type, encoding);
    }

    /**
     * 请求Web API<br>
     *
     * @param urlString 请求地址
     * @param data      请求参数（字符串格式，需要进行编码）
     * @param type      请求类型（GET|POST）
     * @param encoding  请求参数匹配编码（UTF-8,GBK,GB2312）
     * @return 接口返回数据
     * @throws IOException 数据写入、读取失败
     */
    public static String request(String urlString, String data, String type, String encoding) throws IOException {
        return request(urlString, data, type, encoding, connectTimeout, readTimeout);
    }

    /**
     * 请求Web API<br>
     * 自设HTTP连接参数<br>
     *
     * @param urlString      请求地址
     * @param data           请求参数（字符串格式，需要进行编码）
     * @param type           请求类型（GET|POST）
     * @param encoding       请求参数匹配编码（UTF-8,GBK,GB2312）
     * @param connectTimeout 连接超时
     * @param readTimeout    读取超时
     * @return 接口返回数据
     * @throws IOException 数据写入、读取失败
     */
    public static String request(String urlString, String data, String type, String encoding, int connectTimeout, int readTimeout) throws IOException {
        // A null data is treated as no parameters: no query string and no body.
        if (data == null) {
            data = "";
        }

        // 兼容GET方式传递参数
        if ("GET".equalsIgnoreCase(type) && !"".equals(data)) {
            urlString += "?" + data;
            data = "";
        }

        // 普通http请求
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();

        // uses 'POST' or 'GET'.
        connection.setRequestMethod(type.toUpperCase(Locale.getDefault()));

        // DoOutput to true if you are using PostMethod
        if ("POST".equalsIgnoreCase(type)) {
            connection.setDoOutput(true);
        }

        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoInput(true);
        connection.connect();

        try {
            if (!"".equals(data)) {
                // 写入请求数据
                OutputStreamWriter outWriter = new OutputStreamWriter(connection.getOutputStream(), encoding);
                outWriter.write(data);
                outWriter.flush();
                outWriter.close();
            }

            // 写入响应数据
            StringBuffer resultBuffer = new StringBuffer();
            String tempLine;

            // Any status other than 200 returns an empty string instead of throwing, so an error looks
            // the same as an empty 200 body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The response is decoded with the same encoding used for the parameters.
                InputStreamReader isr = new InputStreamReader(connection.getInputStream(), encoding);
                char[] buffer = new char[1024];
                int len;
                while ((len = isr.read(buffer)) != -1) {
                    tempLine = new String(buffer, 0, len);
                    resultBuffer.append(tempLine);
                }
                isr.close();
            }

            return resultBuffer.toString();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 解析Hash请求参数成String格式
     *
     * @param data     哈希格式数据（{'key1':'value', 'key2':'value1,value2'}）
     * @param encoding 请求参数匹配编码（UTF-8,GBK,GB2312）
     * @return 连接字符串格式数据（key1=value&key2=value1,value2）
     * @throws UnsupportedEncodingException 不支持编码类型
     */
    public static String encodeParams(HashMap<String, String> data, String encoding) throws UnsupportedEncodingException {
        StringBuffer paramBuffer = new StringBuffer();
        // A null or empty map yields "". Keys that are null or empty are skipped, and only values
        // are encoded, so {a: "x y"} in UTF-8 gives "a=x+y". Pair order follows HashMap iteration,
        // not insertion.
        if (data != null && !data.isEmpty()) {
            String value;
            for (String key : data.keySet()) {
                if (key != null && !"".equals(key)) {
                    value = data.get(key);
                    paramBuffer.append("&").append(key).append("=").append(URLEncoder.encode(value, encoding));
                }
            }
        }
        String params = paramBuffer.toString();
        // Each pair is prefixed with "&", so the leading one is dropped: "&a=1&b=2" becomes
        // "a=1&b=2".
        params = !params.equals("") ? params.substring(1) : "";
        return params;
    }
}
