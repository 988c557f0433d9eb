/*
 * Gson exclusion rule that drops User's id, token, password, provider, both verification flags and
 * email when it converts a User, so only the remaining profile fields are written or read.
 */
package com.alnorel.mobileconcierge.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.alnorel.mobileconcierge.model.User;

public class ProfileExclusion implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {

        // Matching needs the declaring class to be exactly User, so fields with these names
        // declared in any other class, subclasses included, are kept.
        return (fieldAttributes.getDeclaringClass() == User.class && fieldAttributes.getName().equals("id") ||
                fieldAttributes.getDeclaringClass() == User.class && fieldAttributes.getName().equals("token") ||
                fieldAttributes.getDeclaringClass() == User.class && fieldAttributes.getName().equals("password") ||
                fieldAttributes.getDeclaringClass() == User.class && fieldAttributes.getName().equals("provider") ||
                fieldAttributes.getDeclaringClass() == User.class && fieldAttributes.getName().equals("isEmailVerified") ||
                fieldAttributes.getDeclaringClass() == User.class && fieldAttributes.getName().equals("isPhoneVerified") ||
                fieldAttributes.getDeclaringClass() == User.class && fieldAttributes.getName().equals("email")
        );
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        // No whole class is skipped; only the fields listed above are skipped.
        return false;
    }
}
