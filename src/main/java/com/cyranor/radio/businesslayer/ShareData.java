/*
 * Holds four share strings, a Facebook link, a Twitter link, a Twitter user and a hashtag. They
 * are set all at once through the four-argument constructor or one at a time through setters.
 */
package com.cyranor.radio.businesslayer;

public class ShareData {

    private String facebook_link;
    private String twitter_link;
    private String twitter_user;
    private String hashtag;

    /**
     * Leaves all four fields null, so code reading them must handle null until the setters have
     * run.
     */
    public ShareData() {

    }

    /**
     * All four parameters are Strings in fixed order, so passing two of them in swapped order
     * still compiles and stores each value in the wrong field.
     */
    public ShareData(String facebook_link, String twitter_link, String twitter_user, String hashtag) {
        this.facebook_link = facebook_link;
        this.twitter_link = twitter_link;
        this.twitter_user = twitter_user;
        this.hashtag = hashtag;
    }

    public String getFacebook_link() {
        return facebook_link;
    }

    public void setFacebook_link(String facebook_link) {
        this.facebook_link = facebook_link;
    }

    public String getTwitter_link() {
        return twitter_link;
    }

    public void setTwitter_link(String twitter_link) {
        this.twitter_link = twitter_link;
    }

    public String getTwitter_user() {
        return twitter_user;
    }

    public void setTwitter_user(String twitter_user) {
        this.twitter_user = twitter_user;
    }

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }
}
