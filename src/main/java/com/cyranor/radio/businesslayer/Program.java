/*
 * Holds one program's data: its id, country fields, host and name, six picture strings from small
 * to xxxbig, description, days and hours, a posts URL, a list of Schedual entries, texto_horario,
 * type and timezone. Every value is stored and returned exactly as given, with no parsing or
 * validation. backgroundID, AlarmActivated and Expanded sit beside this data, and no method here
 * derives them from it or changes them on its own.
 */
package com.cyranor.radio.businesslayer;

import java.util.List;

public class Program {
    /**
     * Read and written through getId and setId, not a getter named after the field; it starts at 0
     * until set.
     */
    private int program_id;
    private String country_id;
    private String country_name;
    private String country_code;
    private String host_name;
    private String program_name;
    private String program_picture_small;
    private String program_picture_medium;
    private String program_picture_big;
    private String program_picture_xbig;
    private String program_picture_xxbig;
    private String program_picture_xxxbig;
    private String program_description;
    /**
     * Days and hours are kept as strings and never parsed here, so any format check, comparison or
     * arithmetic on them is the caller's job.
     */
    private String program_days;
    /**
     * program_days and program_days_int are separate strings; neither setter updates the other, so
     * they can disagree if only one is set.
     */
    private String program_days_int;
    private String program_hour_start;
    private String program_hour_end;
    private String posts_url;


    /**
     * Default to 0 and false; they change only through their own setters.
     */
    private int backgroundID;
    private boolean AlarmActivated;
    private boolean Expanded;

    /**
     * Null until setSchedual is called. The reference is kept as passed, so later changes the
     * caller makes to that list are seen through getSchedual.
     */
    private List<Schedual> schedual;
    private String texto_horario;

    private String type;

    /**
     * Kept as a plain string; nothing here applies it to program_hour_start, program_hour_end or
     * the Schedual times.
     */
    private String timezone;


    public Program() {
    }

    /**
     * A lookup by the field's own name, such as getProgram_id, finds no method; only getId and
     * setId reach program_id.
     */
    public int getId() {
        return program_id;
    }

    public void setId(int id) {
        this.program_id = id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getProgram_name() {
        return program_name;
    }

    public void setProgram_name(String program_name) {
        this.program_name = program_name;
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public String getProgram_picture_small() {
        return program_picture_small;
    }

    public void setProgram_picture_small(String program_picture_small) {
        this.program_picture_small = program_picture_small;
    }

    public String getProgram_picture_medium() {
        return program_picture_medium;
    }

    public void setProgram_picture_medium(String program_picture_medium) {
        this.program_picture_medium = program_picture_medium;
    }

    public String getProgram_picture_big() {
        return program_picture_big;
    }

    public void setProgram_picture_big(String program_picture_big) {
        this.program_picture_big = program_picture_big;
    }

    public String getProgram_picture_xbig() {
        return program_picture_xbig;
    }

    public void setProgram_picture_xbig(String program_picture_xbig) {
        this.program_picture_xbig = program_picture_xbig;
    }

    public String getProgram_picture_xxbig() {
        return program_picture_xxbig;
    }

    public void setProgram_picture_xxbig(String program_picture_xxbig) {
        this.program_picture_xxbig = program_picture_xxbig;
    }

    public String getProgram_picture_xxxbig() {
        return program_picture_xxxbig;
    }

    public void setProgram_picture_xxxbig(String program_picture_xxxbig) {
        this.program_picture_xxxbig = program_picture_xxxbig;
    }

    public String getProgram_description() {
        return program_description;
    }

    public void setProgram_description(String program_description) {
        this.program_description = program_description;
    }

    public String getProgram_days() {
        return program_days;
    }

    public void setProgram_days(String program_days) {
        this.program_days = program_days;
    }

    public String getProgram_hour_start() {
        return program_hour_start;
    }

    public void setProgram_hour_start(String program_hour_start) {
        this.program_hour_start = program_hour_start;
    }

    public String getProgram_hour_end() {
        return program_hour_end;
    }

    public void setProgram_hour_end(String program_hour_end) {
        this.program_hour_end = program_hour_end;
    }

    public String getPosts_url() {
        return posts_url;
    }

    public void setPosts_url(String posts_url) {
        this.posts_url = posts_url;
    }

    public int getBackgroundID() {
        return backgroundID;
    }

    public void setBackgroundID(int backgroundID) {
        this.backgroundID = backgroundID;
    }

    public String getProgram_days_int() {
        return program_days_int;
    }

    public void setProgram_days_int(String program_days_int) {
        this.program_days_int = program_days_int;
    }

    /**
     * The flag changes only through setAlarmActivated; nothing in this class ties it to the
     * schedule or hours.
     */
    public boolean isAlarmActivated() {
        return AlarmActivated;
    }

    public void setAlarmActivated(boolean alarmActivated) {
        AlarmActivated = alarmActivated;
    }

    public boolean isExpanded() {
        return Expanded;
    }

    public void setExpanded(boolean expanded) {
        Expanded = expanded;
    }

    /**
     * Returns the same list instance given to setSchedual, or null if it was never set.
     */
    public List<Schedual> getSchedual() {
        return schedual;
    }

    public void setSchedual(List<Schedual> schedual) {
        this.schedual = schedual;
    }

    public String getTexto_horario() {
        return texto_horario;
    }

    public void setTexto_horario(String texto_horario) {
        this.texto_horario = texto_horario;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
