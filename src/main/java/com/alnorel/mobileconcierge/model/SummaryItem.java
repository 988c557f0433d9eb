package com.alnorel.mobileconcierge.model;

/**
 * One heading and value row of a request summary dialog.
 */
public class SummaryItem {
    private String heading;
    private String value;

    public SummaryItem(String heading, String value) {
        this.heading = heading;
        this.value = value;
    }

    public String getHeading() {
        return heading;
    }

    public String getValue() {
        return value;
    }
}
