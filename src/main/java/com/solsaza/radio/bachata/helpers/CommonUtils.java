/*
 * Fetches a URL on the calling thread and parses the whole response body as one JSON object,
 * turning every failure into null.
 */
package com.solsaza.radio.bachata.helpers;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * Blocking GET. Returns null when the request fails or the body is not a JSON object.
     */
    @Nullable
    public static JSONObject getJSONObjectFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream stream = connection.getInputStream();
                 Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A")) {
                // An empty body becomes "", which JSONObject rejects with an exception, so an
                // empty response also ends in null.
                return new JSONObject(scanner.hasNext() ? scanner.next() : "");
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
