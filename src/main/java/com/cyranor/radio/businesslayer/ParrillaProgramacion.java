/*
 * Pairs a Country with a list of Day values named dayparting, the same shape as DayParting. The
 * list reference is stored and returned unchanged.
 */
package com.cyranor.radio.businesslayer;

import java.util.List;

public class ParrillaProgramacion {

    Country country;

    List<Day> dayparting;

    public ParrillaProgramacion() {
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public List<Day> getDayparting() {
        return dayparting;
    }

    public void setDayparting(List<Day> dayparting) {
        this.dayparting = dayparting;
    }
}
