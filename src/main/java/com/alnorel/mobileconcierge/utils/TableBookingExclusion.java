/*
 * Gson exclusion rule that drops Buffet's daysValidList, days, startTime and endTime fields, so
 * serializing a table booking carries none of the buffet's schedule data.
 */
package com.alnorel.mobileconcierge.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.alnorel.mobileconcierge.model.Buffet;

public class TableBookingExclusion implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        // Only fields declared directly in Buffet match; fields with the same names in other
        // classes are still written.
        return (fieldAttributes.getDeclaringClass() == Buffet.class && fieldAttributes.getName().equals("daysValidList") ||
                fieldAttributes.getDeclaringClass() == Buffet.class && fieldAttributes.getName().equals("days") ||
                fieldAttributes.getDeclaringClass() == Buffet.class && fieldAttributes.getName().equals("startTime") ||
                fieldAttributes.getDeclaringClass() == Buffet.class && fieldAttributes.getName().equals("endTime")
        );
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        return false;
    }
}
