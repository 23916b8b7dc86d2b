/*
 * Offers two static ways to fetch a response body as text. sendHttpsRequest opens an
 * HttpsURLConnection with a TLS socket factory, optionally writes a UTF-8 body, reads the reply
 * line by line and returns it, or "" on any exception. fetchUrl instead runs a blocking OkHttp GET
 * and returns the body string, or "" on IOException.
 */
package com.solmetec.mkz.common.utils.net;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class HttpsUtil {
    /**
     * 发送https请求
     *
     * @param requestUrl    请求地址
     * @param requestMethod 请求方式（GET、POST）
     * @param outputStr     提交的数据
     * @return 返回服务器响应的信息，出错时返回空字符串
     */
    public static String sendHttpsRequest(String requestUrl, String requestMethod, String outputStr) {
        StringBuffer buffer = new StringBuffer();
        try {
            // 创建SSLContext对象，并使用系统默认的信任管理器初始化
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            // 从上述SSLContext对象中得到SSLSocketFactory对象
            SSLSocketFactory ssf = sslContext.getSocketFactory();
            URL url = new URL(requestUrl);
            HttpsURLConnection httpUrlConn = (HttpsURLConnection) url.openConnection();
            httpUrlConn.setSSLSocketFactory(ssf);
            // Output is enabled when there is a body to send or the method is not GET: GET with a
            // null body gives false, and POST with a null body gives true.
            httpUrlConn.setDoOutput(null != outputStr || !"GET".equalsIgnoreCase(requestMethod));
            httpUrlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            httpUrlConn.setDoInput(true);
            httpUrlConn.setUseCaches(false);
            // 设置请求方式（GET/POST）
            httpUrlConn.setRequestMethod(requestMethod);
            // The body is written after connect() and before getInputStream, which sends the
            // request and waits for the reply.
            httpUrlConn.connect();
            // 当outputStr不为null时向输出流写数据
            if (null != outputStr) {
                OutputStream outputStream = httpUrlConn.getOutputStream();
                // 注意编码格式
                outputStream.write(outputStr.getBytes("UTF-8"));
                outputStream.close();
            }
            // 从输入流读取返回内容
            InputStream inputStream = httpUrlConn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String str = null;
            // Lines are appended without their terminators, since readLine strips them, so a
            // multi-line reply comes back joined into one line.
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }
            // 释放资源
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            httpUrlConn.disconnect();
            return buffer.toString();
        } catch (ConnectException ce) {
            Log.e("https", "Weixin server connection timed out.");
        } catch (Exception e) {
            Log.e("https", "https request error:{}", e);
        }
        // This is reached only after a caught exception, so callers cannot tell an error from an
        // empty reply.
        return "";
    }

    public static String fetchUrl(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        String result = "";
        try {
            // execute() blocks the calling thread until the response arrives, and a new client is
            // built on every call.
            result = client.newCall(request).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
