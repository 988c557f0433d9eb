package com.alnorel.mobileconcierge.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.alnorel.mobileconcierge.model.OffersPromotion;

/**
 * Gson exclusion strategy that leaves the offer's display fields (image and description) out of
 * a filled offer form; the id, type and the fields with their values are sent.
 */
public class OffersExclusion implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return (fieldAttributes.getDeclaringClass() == OffersPromotion.class && fieldAttributes.getName().equals("image") ||
                fieldAttributes.getDeclaringClass() == OffersPromotion.class && fieldAttributes.getName().equals("description")
        );
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        return false;
    }
}
