/*
 * Holds a Country and a list of Day values through plain getters and setters; the list reference
 * is stored and returned unchanged.
 */
package com.cyranor.radio.businesslayer;

import java.util.List;

public class DayParting {

    Country country;
    List<Day> days;

    public DayParting() {
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }


    public List<Day> getDays() {
        return days;
    }

    public void setDays(List<Day> days) {
        this.days = days;
    }
}
