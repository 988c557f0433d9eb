/*
 * Shows one offer read from the Parcelable extra: its image, name, description, an optional end
 * date and a button whose behaviour depends on the offer type and the claimed flag. A missing
 * extra closes the screen at once. Form offers are handed to FormActivity. Other unclaimed offers
 * that are not info are sent as JSON to the hotel offers URL once
 * Helper.isConditionMetBeforeBooking returns true.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.OffersPromotion;
import com.alnorel.mobileconcierge.network.PostData;
import com.alnorel.mobileconcierge.utils.OffersExclusion;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one offer. A "form" offer opens FormActivity, an "action" offer is requested at once and
 * an "info" offer has no button.
 */
public class OfferDetailActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2f);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.details)));
        }

        final OffersPromotion offer = getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT);
        // Finishing and returning here keeps every line below from touching a null offer.
        if (offer == null) {
            finish();
            return;
        }
        // Picasso shows the placeholder while loading and again if loading fails.
        ConciergeMobile.getInstance().getPicasso().load(offer.getImage())
                .placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image)
                .into((ImageView) findViewById(R.id.offer_image));
        ((TextView) findViewById(R.id.offer_name)).setText(offer.getName());
        ((TextView) findViewById(R.id.offer_description)).setText(offer.getDescription());
        TextView validity = findViewById(R.id.offer_validity);
        if (offer.getEnd() != null) {
            // The end value is shown as received, for example "<valid till>: <end>". With no end
            // date, the line is hidden.
            validity.setText(getString(R.string.valid_till) + ": " + offer.getEnd());
        } else {
            validity.setVisibility(View.GONE);
        }

        TextView actionButton = findViewById(R.id.offer_action);
        actionButton.setBackground(new ActionButtonDrawable(this));
        // A null type is treated like info. Because this check comes before the claimed check, a
        // claimed info offer still shows no button.
        if (GlobalVar.OFFER_TYPE_INFO.equals(offer.getType()) || offer.getType() == null) {
            actionButton.setVisibility(View.GONE);
        } else if (offer.isClaimed()) {
            actionButton.setText(getString(R.string.offer_claimed));
            actionButton.setEnabled(false);
        } else {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is checked again at click time. Any type other than form reaches
                    // the posting branch, because info and null were already excluded above.
                    if (GlobalVar.OFFER_TYPE_FORM.equals(offer.getType())) {
                        Intent intent = new Intent(OfferDetailActivity.this, FormActivity.class);
                        intent.putExtra(GlobalVar.MODULE_OBJECT, offer);
                        startActivity(intent);
                    } else if (Helper.isConditionMetBeforeBooking(OfferDetailActivity.this)) {
                        // OffersExclusion decides which fields are left out of the posted JSON. A
                        // new Gson is built on each click.
                        String offerJson = new GsonBuilder().setExclusionStrategies(
                                new OffersExclusion()).create().toJson(offer);
                        PostData.postJson(OfferDetailActivity.this,
                                UrlBuilder.getHotelOffersUrl(OfferDetailActivity.this), offerJson, "OFFERS");
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
