/*
 * Parses the offers JSON extra with Gson into OffersPromotion objects. They are shown in a
 * vertical list on a shared recycler layout, or a "no offers" message appears when there are none.
 * Nothing is fetched, so the layout's loading and retry views are hidden at once. The action bar
 * title comes from the title extra, with a fallback string.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.OffersAdapter;
import com.alnorel.mobileconcierge.model.OffersPromotion;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the hotel's offers parsed from the JSON array passed as the "module_json" extra.
 */
public class OffersPromotionsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2f);
            String title = getIntent().getStringExtra(GlobalVar.MOD_TITLE);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this,
                    title != null ? title : getString(R.string.offers_and_promotions)));
        }
        setContentView(R.layout.activity_recycler_view);
        // The shared layout carries loading and retry views meant for fetched lists; both are
        // hidden here.
        findViewById(R.id.loading_container).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.GONE);

        List<OffersPromotion> offers = null;
        try {
            // Gson returns null for a null extra. Malformed JSON throws, is caught and logged, and
            // leaves offers null.
            offers = new Gson().fromJson(getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY),
                    new TypeToken<List<OffersPromotion>>() {}.getType());
        } catch (Exception e) {
            Logger.logErrorException("OffersPromotions", e.toString());
        }

        // A null list and an empty list both show the "no offers" message in place of the list.
        if (offers == null || offers.isEmpty()) {
            findViewById(R.id.error_container).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.error_message)).setText(getString(R.string.no_offers));
        } else {
            findViewById(R.id.error_container).setVisibility(View.GONE);
            RecyclerView offersList = findViewById(R.id.recycler_view_list);
            offersList.setHasFixedSize(true);
            offersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            offersList.setAdapter(new OffersAdapter(this, offers));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, acts as back.
        onBackPressed();
        return true;
    }
}
