package com.alnorel.mobileconcierge.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.alnorel.mobileconcierge.model.RoomService;

/**
 * Gson exclusion strategy that leaves RoomService's icon and housekeeping time out of an
 * amenities request, which carries quantities only.
 */
public class AmenitiesExclusion implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return (fieldAttributes.getDeclaringClass() == RoomService.class && fieldAttributes.getName().equals("serviceIcon") ||
                fieldAttributes.getDeclaringClass() == RoomService.class && fieldAttributes.getName().equals("serviceTime")
        );
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        return false;
    }
}
