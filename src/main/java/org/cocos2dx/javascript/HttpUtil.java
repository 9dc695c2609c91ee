/*
 * Sends a GET request on a new thread for each call and hands the response body, or the exception,
 * to a callback.
 */
package org.cocos2dx.javascript;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    public static void sendHttpRequest(final String address, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    // Connect and read each time out after 8 seconds; a timeout surfaces as an
                    // exception passed to onError.
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are joined without their line breaks, so a body of "a\nb" arrives as
                    // "ab".
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // Callbacks run on the worker thread, not the caller's. An HTTP error status
                    // makes getInputStream throw, which goes to onError.
                    if (listener != null) {
                        //回调onFinish()
                        listener.onFinish(response.toString());
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        //回调onError()
                        listener.onError(e);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * One of these is called per request when a listener is given; if onFinish itself throws, the
     * catch then calls onError as well.
     */
    public interface HttpCallbackListener {
        void onFinish(String response);
        void onError(Exception e);
    }

}
