package com.alnorel.mobileconcierge.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.alnorel.mobileconcierge.model.RoomService;

/**
 * Gson exclusion strategy that leaves RoomService's icon, quantity and item fields out of a
 * housekeeping request, which carries the chosen times only.
 */
public class HouseKeepingExclusion implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return (fieldAttributes.getDeclaringClass() == RoomService.class && fieldAttributes.getName().equals("serviceIcon") ||
                fieldAttributes.getDeclaringClass() == RoomService.class && fieldAttributes.getName().equals("quantity") ||
                fieldAttributes.getDeclaringClass() == RoomService.class && fieldAttributes.getName().equals("isGroupItem") ||
                fieldAttributes.getDeclaringClass() == RoomService.class && fieldAttributes.getName().equals("groupItems")
        );
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        return false;
    }
}
