package com.cyranor.radio.businesslayer;

import java.util.List;

/**
 * One day of the programme grid: its number (the "day" key) and its programs.
 */
public class Day {
    private int day;
    private List<Program> programs;

    public Day() {
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }
}
