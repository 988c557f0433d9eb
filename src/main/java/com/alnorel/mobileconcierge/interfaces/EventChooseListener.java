/*
 * Callback that delivers the selected Events object to its implementer.
 */
package com.alnorel.mobileconcierge.interfaces;

import com.alnorel.mobileconcierge.model.Events;

public interface EventChooseListener {
    void eventSelected(Events event);
}
