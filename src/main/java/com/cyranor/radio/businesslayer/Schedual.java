/*
 * Holds one schedule slot as three strings: a days value, a start and an end. They stay null until
 * set and are never parsed, so nothing here keeps the start before the end.
 */
package com.cyranor.radio.businesslayer;

public class Schedual {
    private String program_days_int;
    private String program_starts;
    private String program_ends;

    public String getProgram_days_int() {
        return program_days_int;
    }

    public void setProgram_days_int(String program_days_int) {
        this.program_days_int = program_days_int;
    }

    public String getProgram_starts() {
        return program_starts;
    }

    public void setProgram_starts(String program_starts) {
        this.program_starts = program_starts;
    }

    public String getProgram_ends() {
        return program_ends;
    }

    public void setProgram_ends(String program_ends) {
        this.program_ends = program_ends;
    }
}
