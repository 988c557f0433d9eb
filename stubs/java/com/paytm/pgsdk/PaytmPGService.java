// Stand-in for the Paytm payment SDK's PaytmPGService. Billing is not rebuilt: no payment can be
// taken, so every transaction ends unpaid, answered (on the main thread) with a response whose
// STATUS is TXN_FAILURE. Only a test may make it answer otherwise: it sets testService to a
// subclass whose answer() gives the response it wants; the app leaves it null.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    public static PaytmPGService testService;

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return testService != null ? testService : new PaytmPGService();
    }

    public static PaytmPGService getStagingService() {
        return testService != null ? testService : new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final PaytmOrder order = this.order;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(answer(order));
            }
        });
    }

    /** The gateway's response to the order. */
    protected Bundle answer(PaytmOrder order) {
        Bundle response = new Bundle();
        response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.getRequestParamMap().get("TXN_AMOUNT"));
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Payment not taken");
        return response;
    }
}
