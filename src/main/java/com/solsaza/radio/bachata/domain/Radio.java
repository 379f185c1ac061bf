/*
 * A station value object filled through its Builder, which writes the fields of one instance that
 * build then hands out; afterwards only the thumb can change, through setThumb.
 */
package com.solsaza.radio.bachata.domain;

import java.io.Serializable;

/**
 * A radio station. Travels as the "radio" extra and is stored as Gson JSON by PlayerState.
 */
public class Radio implements Serializable {
    private String id;
    private String name;
    private String url;
    /**
     * An image URL, or "drawable://" followed by a drawable id.
     */
    private String thumb;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public static final class Builder {
        /**
         * The builder writes into this single instance, so build returns the same object on every
         * call, and setter calls made after build also change radios already returned.
         */
        private final Radio radio = new Radio();

        public Builder id(String id) {
            radio.id = id;
            return this;
        }

        public Builder name(String name) {
            radio.name = name;
            return this;
        }

        public Builder url(String url) {
            radio.url = url;
            return this;
        }

        public Builder thumb(String thumb) {
            radio.thumb = thumb;
            return this;
        }

        public Radio build() {
            return radio;
        }
    }
}
