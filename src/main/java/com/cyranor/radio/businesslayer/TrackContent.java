/*
 * Holds one track's data: three id strings, the track, artist and album titles, image URLs at
 * three sizes, short and long share text and a share URL. Every field, ids included, is a String
 * stored and returned exactly as given.
 */
package com.cyranor.radio.businesslayer;

public class TrackContent {
    /**
     * Fields are package-private, so code in this package can set them directly and bypass the
     * setters. The only constructor is Java's default, which leaves all twelve fields null.
     */
    String id_station;
    String id_catalog;
    String id_history;
    String track_title;
    String artist_name;
    String album_title;
    /**
     * image_url, image_url_md and image_url_hd are independent; none falls back to another when
     * null, so a caller choosing a size must supply its own fallback.
     */
    String image_url;
    String image_url_md;
    String image_url_hd;
    /**
     * The short and long share texts are set separately, and no length limit or relation between
     * them is enforced here.
     */
    String short_share_text;
    String long_share_text;
    /**
     * Kept apart from the share texts; nothing in this class inserts it into either of them.
     */
    String share_url;

    public String getId_station() {
        return id_station;
    }

    public void setId_station(String id_station) {
        this.id_station = id_station;
    }

    public String getId_catalog() {
        return id_catalog;
    }

    public void setId_catalog(String id_catalog) {
        this.id_catalog = id_catalog;
    }

    public String getId_history() {
        return id_history;
    }

    public void setId_history(String id_history) {
        this.id_history = id_history;
    }

    public String getTrack_title() {
        return track_title;
    }

    public void setTrack_title(String track_title) {
        this.track_title = track_title;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public void setAlbum_title(String album_title) {
        this.album_title = album_title;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_url_md() {
        return image_url_md;
    }

    public void setImage_url_md(String image_url_md) {
        this.image_url_md = image_url_md;
    }

    public String getImage_url_hd() {
        return image_url_hd;
    }

    public void setImage_url_hd(String image_url_hd) {
        this.image_url_hd = image_url_hd;
    }

    public String getShort_share_text() {
        return short_share_text;
    }

    public void setShort_share_text(String short_share_text) {
        this.short_share_text = short_share_text;
    }

    public String getLong_share_text() {
        return long_share_text;
    }

    public void setLong_share_text(String long_share_text) {
        this.long_share_text = long_share_text;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
