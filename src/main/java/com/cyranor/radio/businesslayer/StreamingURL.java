package com.cyranor.radio.businesslayer;

/**
 * One stream address from the select_url reply.
 */
public class StreamingURL {
    private String url;

    public StreamingURL() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
