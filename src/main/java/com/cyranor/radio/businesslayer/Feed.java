/*
 * Holds one comment's id, text and date together with its author as an Autor object, kept just as
 * received.
 */
package com.cyranor.radio.businesslayer;

/**
 * One comment of the social feed.
 */
public class Feed {
    private String id;
    private Autor author;
    private String message;
    /**
     * Kept as text; nothing here parses it into a date.
     */
    private String date;

    public Feed() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Autor getAuthor() {
        return author;
    }

    public void setAuthor(Autor author) {
        this.author = author;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
