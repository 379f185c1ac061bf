/*
 * Holds a stream's current track title as a serializable value, so it can travel as an intent
 * extra.
 */
package com.solsaza.radio.bachata.domain;

import java.io.Serializable;

/**
 * Metadata of a stream. Travels as the "meta" extra of META_LOADED.
 */
public class StreamMeta implements Serializable {
    /**
     * The ICY StreamTitle, or null when the stream sent none.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
