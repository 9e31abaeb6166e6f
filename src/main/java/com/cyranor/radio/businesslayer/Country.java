/*
 * Plain holder of a country's id, code and name, kept in CCFMApplication as the current country.
 */
package com.cyranor.radio.businesslayer;

/**
 * The station's country. The field names are the JSON keys Gson reads and writes.
 */
public class Country {
    private String country_id;
    private String country_code;
    private String country_name;

    /**
     * The no-argument constructor lets Gson build an instance before it fills the fields.
     */
    public Country() {
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }
}
