package com.cyranor.radio.businesslayer;

/**
 * One line of webapp.txt that is valid now.
 */
public class Webapp {
    private String url;
    private String title;

    public Webapp() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
