/*
 * An immutable value that pairs a mode key with its display name, a colour string and whether a
 * room number is required; the constructor sets all four once and they are only read afterwards.
 */
package com.alnorel.mobileconcierge.model;

public class Mode {
    private String color;
    private String mode;
    private String modeName;
    private boolean requiresRoomNum;

    public Mode(String mode, String modeName, String color, boolean requiresRoomNum) {
        this.mode = mode;
        this.modeName = modeName;
        this.color = color;
        this.requiresRoomNum = requiresRoomNum;
    }

    public String getColor() {
        return color;
    }

    public String getMode() {
        return mode;
    }

    public String getModeName() {
        return modeName;
    }

    public boolean isRequiresRoomNum() {
        return requiresRoomNum;
    }
}
