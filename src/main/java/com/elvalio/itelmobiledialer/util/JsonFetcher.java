/*
 * Performs a blocking HTTP GET that asks for JSON and returns the body as one string. The result
 * sits in a static field shared by all callers. That field is reset to null at the start of each
 * call and set only when the server answers 200.
 */
package com.elvalio.itelmobiledialer.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class JsonFetcher {
    static String response;
    static BufferedInputStream inputStream = null;

    /**
     * Concatenates the body lines without newlines. On a non-200 status or an exception, it
     * returns null.
     */
    public static String fetchJson(String jsonURL) {
        response = null;
        try {
            // The request runs on the calling thread. On the Android main thread the platform
            // throws, and the catch below turns that into a null result.
            URL url = new URL(jsonURL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/json");

            httpURLConnection.setRequestMethod("GET");

            int responseCode = httpURLConnection.getResponseCode();
            // Any other status, such as 404 or 500, leaves response null and the body unread.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                String result = "";

                // readLine strips line endings, so a body of two lines "{" and "}" comes back as
                // "{}".
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                inputStream.close();
                response = result;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return response;
    }
}
