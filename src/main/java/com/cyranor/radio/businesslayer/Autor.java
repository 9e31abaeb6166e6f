/*
 * Plain holder for a comment author's id, display name, network type and avatar, nested inside
 * each Feed.
 */
package com.cyranor.radio.businesslayer;

/**
 * The author of a comment. socialNetworkType is "FB", "TW", "GP" or null.
 */
public class Autor {
    private String id;
    private String displayName;
    private String socialNetworkType;
    /**
     * Starts empty rather than null, so getAvatar returns a non-null value until setAvatar is
     * given null.
     */
    private String avatar = "";

    public Autor() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSocialNetworkType() {
        return socialNetworkType;
    }

    public void setSocialNetworkType(String socialNetworkType) {
        this.socialNetworkType = socialNetworkType;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
