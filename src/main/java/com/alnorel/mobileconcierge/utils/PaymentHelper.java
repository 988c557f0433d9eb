/*
 * Fetches a signed payment order from the backend and runs it through the Paytm SDK, passing a
 * successful result on to RewardProgramActivity. getCheckSumVolley is the entry point: it shows a
 * blocking spinner and POSTs the payment type, plus tier details for "LOYALTY", with the user's
 * auth headers. On a reply it parses a Payment and, only when a checksum is present, calls
 * makePaymentPayTm. That method maps the Payment onto Paytm parameters, picks the production or
 * staging gateway by build type and starts the transaction, whose callbacks either forward the
 * result or show a toast. The single context field is shared by the spinner, the toasts, the SDK
 * call and the forwarding.
 */
package com.alnorel.mobileconcierge.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.BuildConfig;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.activities.RewardProgramActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Payment;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.alnorel.mobileconcierge.model.Tier;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHelper {

    /**
     * Tag for the debug log of the success payload that is forwarded to the server.
     */
    private static final String TAG = PaymentHelper.class.getSimpleName();
    /**
     * Used to build the dialog, show toasts and start the Paytm screen; results are forwarded only
     * when this is a RewardProgramActivity.
     */
    private Context context;

    public PaymentHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies each Payment value unchanged under its Paytm key, so what the gateway receives is
     * exactly what the backend returned, including the server-issued CHECKSUMHASH.
     */
    private HashMap<String, String> createParamMap(Payment payment) {
        //creating hashmap of request params
        HashMap<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("MID", payment.getmId());
        paramMap.put("ORDER_ID", payment.getOrderId());
        paramMap.put("CUST_ID", payment.getCustomerId());
        paramMap.put("MOBILE_NO", payment.getUserPhone());
        paramMap.put("EMAIL", payment.getUserEmail());
        paramMap.put("CHANNEL_ID", payment.getChannelId());
        paramMap.put("TXN_AMOUNT", payment.getAmount());
        paramMap.put("WEBSITE", payment.getSource());
        paramMap.put("INDUSTRY_TYPE_ID", payment.getIndustryId());
        paramMap.put("CALLBACK_URL", payment.getCallbackUrl());
        paramMap.put("CHECKSUMHASH", payment.getCheckSumHash());

        return paramMap;
    }

    /**
     * selected is cast to Tier on success, so only a Tier works as the selected object when the
     * context is a RewardProgramActivity.
     */
    private void makePaymentPayTm(final Payment payment, final Object selected) {
        final PaytmOrder Order = new PaytmOrder(createParamMap(payment));

        ///creating service reference according to environment
        PaytmPGService Service;
        // Only the "release" build type talks to the production gateway; every other build type,
        // such as debug, uses staging.
        if (BuildConfig.BUILD_TYPE.equals("release")) {
            Service = PaytmPGService.getProductionService();
        } else {
            Service = PaytmPGService.getStagingService();
        }

        //initializing the order in service
        Service.initialize(Order, null);

        //starting transaction
        Service.startPaymentTransaction(context, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                // A null bundle is ignored with no toast, so the user sees nothing.
                if (null != bundle) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = Helper.convertBundleToJson(bundle);
                        // getString throws JSONException when STATUS is absent; the catch below
                        // only prints it, so that case is also silent.
                        String status = jsonObject.getString("STATUS");
                        if (status.equals("TXN_SUCCESS")) {
                            // The request id from the Payment is added to the gateway payload
                            // before it is sent on.
                            jsonObject.put(GlobalVar.VAR_REQUEST_ID, payment.getRequestId());
                            // With any other context a successful payment is neither forwarded nor
                            // reported to the user.
                            if (context instanceof RewardProgramActivity) {
                                final String string = jsonObject.toString();
                                Logger.logDebugInfo(TAG, string);
                                ((RewardProgramActivity) context).sendPaymentResponseToServer(string, ((Tier) selected).getId());
                            }
                        } else {
                            // Every status other than TXN_SUCCESS, including pending ones, gets
                            // the same generic failure toast.
                            TastyToast.makeText(context, "Transaction Failed", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void networkNotAvailable() {
                TastyToast.makeText(context, "Network connection error: Check your internet connectivity", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
            }

            @Override
            public void clientAuthenticationFailed(String s) {
                TastyToast.makeText(context, "Authentication failed: Server error", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
            }

            @Override
            public void someUIErrorOccurred(String s) {
                TastyToast.makeText(context, "Unable to load. Please try later", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
            }

            // The error code and description from the SDK are dropped; the user sees the same text
            // as for a UI error.
            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                TastyToast.makeText(context, "Unable to load. Please try later", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                TastyToast.makeText(context, "Transaction Cancelled", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
            }

            @Override
            public void onTransactionCancel(String s, Bundle bundle) {
                // The back-press cancel and the SDK cancel both give the same toast, and the
                // bundle is not read.
                TastyToast.makeText(context, "Transaction Cancelled", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
            }
        });
    }

    /**
     * type chooses the extra form parameters; for "LOYALTY" selected must be a Tier, or the cast
     * in getParams fails.
     */
    public void getCheckSumVolley(final String type, final Object selected) {
        // showing the dialog
        final com.leo.simplearcloader.SimpleArcDialog dialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        // The org color is read from shared preferences and defaults to black; Color.parseColor
        // throws IllegalArgumentException if the stored string is not a valid color.
        int orgColorCode = Color.parseColor(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_COLOR, "#000000"));
        configuration.setColors(new int[]{orgColorCode});
        configuration.setText(context.getString(R.string.please_wait));
        dialog.setConfiguration(configuration);
        // The user cannot dismiss the dialog, so only the response and error handlers close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show(); // Get checksumHash Code
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, UrlBuilder.initiatePayment(context),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && response != null) {
                            try {
                                Logger.logDebugInfo("RequestResponse", response);
                                final Payment payment = new Gson().fromJson(response, Payment.class);
                                // A reply with no checksum starts no payment and shows no message;
                                // the dialog just closes.
                                if (payment != null && payment.getCheckSumHash() != null) {
                                    makePaymentPayTm(payment, selected);
                                }
                                // The dialog is dismissed after the Paytm transaction has been
                                // started.
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logErrorException("ERROR", "error => " + error.toString());
                        dialog.dismiss();
                        try {
                            // With no networkResponse (for example a timeout or no connectivity)
                            // only the generic connection toast is shown.
                            if (error.networkResponse != null) {
                                String body = null;
                                try {
                                    // Decodes the error body as UTF-8 so it can be read as the
                                    // server's JSON error.
                                    body = new String(error.networkResponse.data, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if (body != null) {
                                    // Gson throws on a body that is not JSON; the outer catch only
                                    // logs it, so no toast appears.
                                    RequestResponse response = new Gson().fromJson(body, RequestResponse.class);
                                    // A parsed body without a message also ends with no toast.
                                    if (response != null && response.getMessage() != null) {
                                        TastyToast.makeText(context, response.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                                    }
                                } else {
                                    // body is null here only when the UTF-8 decoding above failed.
                                    TastyToast.makeText(context, context.getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                                }
                            } else {
                                TastyToast.makeText(context, context.getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            }
                        } catch (Exception ex) {
                            Logger.logErrorException("RequestResponse", ex.getMessage());
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                headers.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(GlobalVar.VAR_TYPE, type);
                // Switching on a null type throws NullPointerException.
                switch (type) {
                    case "LOYALTY":
                        Tier tier = (Tier) selected;
                        // The tier id and price are sent as strings built with String.valueOf.
                        params.put(GlobalVar.TIER_ID, String.valueOf(tier.getId()));
                        params.put(GlobalVar.VAR_AMOUNT, String.valueOf(tier.getPrice()));
                }
                return params;
            }
        };
        // A 0 ms timeout means no time limit with HttpURLConnection, and with -1 retries Volley's
        // retry check fails on the first error, so this payment-creating POST is never resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the app-wide Volley queue, so the listeners run on the main thread.
        ConciergeMobile.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

}
