/*
 * Callback that hands the chosen Destination to the implementing listener.
 */
package com.alnorel.mobileconcierge.interfaces;

import com.alnorel.mobileconcierge.model.Destination;

public interface DestinationChooseListener {
    void destinationSelected(Destination destinationSelected);
}
