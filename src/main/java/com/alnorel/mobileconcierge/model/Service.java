package com.alnorel.mobileconcierge.model;

/**
 * A used service still waiting for the guest's rating: its request id and its module type
 * (CAB, TABLE, ORDER, SPA, CONFERENCE, or FEEDBACK for the whole stay).
 */
public class Service {
    private int id;
    private String type;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
