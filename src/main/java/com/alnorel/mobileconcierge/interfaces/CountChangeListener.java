/*
 * Callback interface receiving a single updated integer count from its caller.
 */
package com.alnorel.mobileconcierge.interfaces;

public interface CountChangeListener {
    void countChange(int count);
}
