/*
 * Sends a JSON object's entries as a URL-encoded form in an HTTP POST and returns the response
 * body as text. postForm opens the connection and writes the body built by toFormBody in UTF-8. It
 * reads the reply only when the status is 200 and returns null for any other status.
 */
package com.calculator.cosine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFormClient
{
    /**
     * Performs an HTTP POST request to the specified url with the
     * specified parameters.
     *
     */
    public static String postForm(String urlString, JSONObject jsonParam) throws IOException, JSONException {

        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Both timeouts are in milliseconds, so 20000 allows 20 seconds to connect and 20 seconds
        // waiting for data before an exception reaches the caller.
        conn.setReadTimeout(20000);
        conn.setConnectTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(toFormBody(jsonParam));
        writer.flush();
        writer.close();
        os.close();

        // Reading the status waits for the server's reply, so the body must be fully written and
        // closed first.
        int responseCode=conn.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {

            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuffer sb = new StringBuffer("");
            String line="";

            // readLine drops line terminators, so a body sent over several lines comes back joined
            // with no separator.
            while((line = in.readLine()) != null) {
                sb.append(line);
            }

            in.close();
            return sb.toString();
        } else
            return null;
    }

    /**
     * Keys and values are each URL-encoded as UTF-8 and joined as key=value pairs with '&'. For
     * example, {"q":"a b","n":2} becomes q=a+b&n=2, with pair order following keys(). An empty
     * object gives an empty string.
     */
    private static String toFormBody(JSONObject jsonParam)
            throws UnsupportedEncodingException, JSONException {

        StringBuilder builder = new StringBuilder();
        boolean first = true;

        Iterator<String> it = jsonParam.keys();

        while (it.hasNext()) {
            String key = it.next();

            Object value = jsonParam.get(key);

            if (first) {
                first = false;
            } else {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(key, "UTF-8"));
            builder.append('=');
            builder.append(URLEncoder.encode(value.toString(),
                    "UTF-8"));
        }

        return builder.toString();
    }
}
