package com.cyranor.radio.businesslayer;

/**
 * The live hangout read from hangout.txt. Dates use the pattern yyyy-MM-dd-HH-mm; the title comes
 * later from the video's oEmbed reply.
 */
public class Hangout {
    private String code;
    private String startDate;
    private String endDate;
    private String timezone;
    private String title;

    public Hangout(String code, String startDate, String endDate, String timezone) {
        this.code = code;
        this.startDate = startDate;
        this.endDate = endDate;
        this.timezone = timezone;
    }

    public String getCode() {
        return code;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
