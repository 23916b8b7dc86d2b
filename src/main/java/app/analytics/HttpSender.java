/*
 * Fetches a URL with an HTTP GET under ten-second connect and read limits, reads the whole
 * response body into a UTF-8 string, and reports one outcome to the callback: onError for any
 * failure, or onSuccess with the body once the connection is closed.
 */
package app.analytics;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET request on the calling thread (the tracker's handler thread) and hands the body
 * to the callback.
 */
public class HttpSender
{
    public static void send(Context context, String url, ResultCallback callback, boolean useCaches)
    {
        HttpURLConnection conn = null;
        String result;
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setUseCaches(useCaches);
            // A response code of 300 or above, for example 404, goes to onError without reading
            // the body.
            if (conn.getResponseCode() >= 300)
            {
                throw new Exception("HTTP Request is not success, Response code is " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Appends chunks of up to 1024 bytes until read returns -1 at end of stream.
            while ((len = in.read(buffer)) != -1)
            {
                bos.write(buffer, 0, len);
            }
            in.close();
            result = new String(bos.toByteArray(), "UTF-8");
        }
        catch (Exception e)
        {
            callback.onError(e);
            return;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        // onSuccess is called outside the try, so an exception thrown by the callback does not
        // lead to an onError call.
        callback.onSuccess(result);
    }
}
