/*
 * Fetches and caches the ICY stream title for each stream URL. A cache miss in getMetaData, or a
 * call to refreshMeta, starts a background thread. That thread opens the stream with the
 * Icy-MetaData request header, skips icy-metaint audio bytes, reads one metadata block and parses
 * it. The parsed result is broadcast as META_LOADED through PlayerEventManager and then stored in
 * the map keyed by URL, so callers learn of new data from the broadcast rather than from the
 * return value.
 */
package com.solsaza.radio.bachata.player;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solsaza.radio.bachata.BachataApp;
import com.solsaza.radio.bachata.domain.StreamMeta;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads ICY metadata of a radio stream
 */
public class IcyStreamMeta {
    private final static String TAG = "RP - IcyStreamMeta";
    private static IcyStreamMeta instance = null;
    private PlayerEventManager playerEventManager;
    /**
     * Synchronized because fetch threads write to it while other threads read it.
     */
    private Map<String, StreamMeta> metadata = Collections.synchronizedMap(new HashMap<>());

    private IcyStreamMeta() {
        playerEventManager = new PlayerEventManager(BachataApp.getContext());
    }

    public static IcyStreamMeta getInstance() {
        if (instance == null) {
            instance = new IcyStreamMeta();
        }
        return instance;
    }

    @Nullable
    public StreamMeta getMetaData(String streamUrl) {
        // On a miss this returns null at once; the value fetched in the background is seen only by
        // a later call.
        StreamMeta current = metadata.get(streamUrl);
        if (current == null) {
            retrieveMetadata(streamUrl);
        }
        return current;
    }

    public void insertMeta(@NonNull String url, @NonNull StreamMeta meta) {
        metadata.put(url, meta);
    }

    public void refreshMeta(String streamUrl) {
        // Until the new fetch stores its result, getMetaData sees a miss and starts a fetch of its
        // own.
        metadata.remove(streamUrl);
        retrieveMetadata(streamUrl);
    }

    /**
     * Runs on a new thread for each call, for the URL it is given. It reads only up to the end of
     * the first metadata block, then closes the stream.
     */
    private void retrieveMetadata(String streamUrl) {
        new Thread(() -> {
            try {
                URL url = new URL(streamUrl);
                URLConnection con = url.openConnection();
                con.setRequestProperty("Icy-MetaData", "1");
                con.setRequestProperty("Connection", "close");
                con.connect(); //Open a connection to that source
                //Get the appropriate header out of the servers response
                Map<String, List<String>> headers = con.getHeaderFields();
                int metaDataOffset = 0;
                InputStream stream = con.getInputStream();//Start streaming data

                if (headers.containsKey("icy-metaint")) {
                    // The header value is the number of audio bytes between metadata blocks. A
                    // missing header leaves 0 and returns early, and a non-numeric value throws
                    // into the catch below, so nothing is stored.
                    metaDataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));
                }
                if (metaDataOffset == 0) {
                    stream.close();
                    return;//No metadata
                }

                int b;
                int count = 0;
                // This placeholder keeps the loop running until the real length byte is read; 4080
                // is 255 × 16, the largest length one byte can encode.
                int metaDataLength = 4080; //4080 is the max length
                boolean inData = false;
                StringBuilder metaData = new StringBuilder();
                //Read until the end of the first metadata block
                do {
                    b = stream.read();
                    if (b == -1) {
                        break;
                    }
                    count++;

                    // The byte right after the audio run gives the metadata length in 16-byte
                    // units. Example: with icy-metaint 16000 and length byte 2 the length is 32,
                    // so metadata occupies counts 16002 to 16033, and the loop stops after count
                    // 16033 because it continues only while count <= 16032.
                    if (count == metaDataOffset + 1)
                        metaDataLength = b * 16;

                    // A length byte of 0 ends the loop right after it, with empty text, so a
                    // StreamMeta with no title is stored.
                    if (count > metaDataOffset + 1 && count <= (metaDataOffset + 1 + metaDataLength))
                        inData = true;
                    else
                        inData = false;
                    if (inData) {
                        // Zero bytes pad the block to a multiple of 16 and are dropped; every
                        // other byte becomes the char with the same code, 0 to 255.
                        if (b != 0) {
                            metaData.append((char) b);
                        }
                    }
                } while (count <= (metaDataOffset + metaDataLength));
                // If the stream ends early, the loop breaks and the partial text is still parsed
                // and stored.
                metadata.put(streamUrl, parseMetadata(metaData.toString(), streamUrl));
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    //Extracts the stream title from the raw metadata
    private StreamMeta parseMetadata(String meta, String streamUrl) {
        StreamMeta streamMeta = new StreamMeta();
        Log.v("IcyStreamMeta", meta);
        String[] values = meta.split(";");
        // Matches a whole segment of the form key='value', for example StreamTitle='Artist -
        // Song'; the greedy group lets the value contain quotes.
        Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");

        for (String line : values) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                String key = matcher.group(1).trim();
                String value = matcher.group(2).trim();
                // Only StreamTitle is kept; other keys are ignored, and if no segment matches, the
                // title stays unset.
                if (key.equals("StreamTitle")) {
                    streamMeta.setTitle(value);
                }
            }
        }
        // The broadcast is sent here on the fetch thread, before retrieveMetadata puts the result
        // into the map.
        playerEventManager.updateMeta(streamMeta, streamUrl);
        return streamMeta;
    }
}
