/*
 * Callback that receives a new total amount value as a double.
 */
package com.alnorel.mobileconcierge.interfaces;

public interface TotalAmountUpdateListener {
    void updateTotalAmount(double totalAmount);
}
