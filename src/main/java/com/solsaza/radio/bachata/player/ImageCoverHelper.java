/*
 * Looks up album art for a free-text query on AsyncTask's thread pool. The cover URL, or null, is
 * passed to the callback on the main thread through onPostExecute.
 */
package com.solsaza.radio.bachata.player;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;

import com.solsaza.radio.bachata.helpers.CommonUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCoverHelper {
    public interface AlbumCallback {
        void finished(@Nullable String coverUrl);
    }

    public static void getImageArtist(final String query, final AlbumCallback albumCallback) {
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... voids) {
                if (query == null) return null;
                // The search.url system property can override the endpoint; limit=1 asks for only
                // the top match.
                String url = System.getProperty("search.url", "https://itunes.apple.com/search") + "?term=" + URLEncoder.encode(query) + "&limit=1";
                JSONObject json = CommonUtils.getJSONObjectFromUrl(url);
                try {
                    if(json != null) {
                        if (json.getInt("resultCount") == 0) {
                            return null;
                        }
                        // Rewrites the size token in the returned artwork URL so the service
                        // serves a 300x300 image instead of 100x100.
                        return json.getJSONArray("results").getJSONObject(0).getString("artworkUrl100").replace("100x100bb", "300x300bb");
                    }
                    Log.v("INFO", "Cover not found");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for a null JSON response, or after a JSON error such as a missing field.
                return null;
            }

            @Override
            protected void onPostExecute(String coverUrl) {
                albumCallback.finished(coverUrl);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
