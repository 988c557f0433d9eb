/*
 * Pairs a facility name with its timing text, both set once in the constructor and with no setters
 * to change them.
 */
package com.alnorel.mobileconcierge.model;

public class Facility {

    private String facility;
    private String timing;

    public Facility(String facility, String timing) {
        this.facility = facility;
        this.timing = timing;
    }

    public String getFacility() {
        return facility;
    }

    public String getTiming() {
        return timing;
    }

}
