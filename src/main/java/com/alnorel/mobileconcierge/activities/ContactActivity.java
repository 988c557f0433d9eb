/*
 * Shows the hotel's contact screen from organisation JSON read from local storage: the logo, the
 * name with address, the phone, the email and a map. Tapping the call row dials the number once
 * CALL_PHONE is granted. Tapping the email row opens a chooser addressed to the hotel. The map
 * fragment is given the coordinates and the same name-and-address label.
 */
package com.alnorel.mobileconcierge.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.fragments.AirMapFragment;
import com.alnorel.mobileconcierge.model.Organisation;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ContactActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that Calligraphy fonts apply here as well.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar may be absent depending on the theme, so it is configured only when
        // present; the title is upper-cased before styling.
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2.0F);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.contact_us).toUpperCase()));
        }
        setContentView(R.layout.activity_contact_us);
        Gson gson = new Gson();
        String jsonStr =  Helper.readJsonFromFile(GlobalVar.ORGANIZATION_JSON);
        // The screen is filled only when the file could be read and Gson produced an object;
        // otherwise the layout stays as inflated, with no listeners or map.
        if(jsonStr != null){
            final Organisation organisation = gson.fromJson(jsonStr , Organisation.class);
            ImageView hotelLogo = findViewById(R.id.hotel_logo);
            TextView hotelName = findViewById(R.id.hotel_name);
            TextView hotelPhone = findViewById(R.id.hotel_phone);
            TextView hotelEmail = findViewById(R.id.hotel_email);
            LinearLayout callContainer = findViewById(R.id.call_container);
            LinearLayout emailContainer = findViewById(R.id.email_container);



            if(organisation!=null){

                SharedPreferences pref = ConciergeMobile.getInstance().getSharedPreference();

                // The logo path comes from shared preferences; the bitmap is set only when loading
                // returns one, and the layout's image stays otherwise.
                Bitmap image = Helper.loadImageFromStorage(pref.getString(GlobalVar.ORG_LOGO, ""));
                if(image!=null){
                    hotelLogo.setImageBitmap(image);
                }
                hotelName.setText(organisation.getName()+", "+organisation.getAddress());
                hotelPhone.setText(organisation.getPhone());
                hotelEmail.setText(organisation.getEmail());

                callContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials straight away and needs CALL_PHONE. Without that
                        // grant, the guest is asked for it and taps again once it is given.
                        if(organisation.getPhone()!=null){
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:"+organisation.getPhone()));

                            if (ActivityCompat.checkSelfPermission(ContactActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                // Uses request code 1, and the call itself is not placed on this
                                // tap.
                                ActivityCompat.requestPermissions(ContactActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                return;
                            }
                            startActivity(callIntent);
                        }

                    }
                });

                emailContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                        // EXTRA_EMAIL takes an array of addresses, here just the hotel's.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{organisation.getEmail()});

                        // The chooser lets the guest pick among the installed email apps each
                        // time.
                        startActivity(Intent.createChooser(emailIntent, "Select an Email Client:"));

                    }
                });

                AirMapFragment airMapFrag = AirMapFragment.newInstance(organisation.getLatitude(), organisation.getLongitude(), organisation.getName()+", "+organisation.getAddress());

                // commitAllowingStateLoss lets the add go through even if the activity state was
                // already saved, at the cost that the addition may not be restored with that
                // state.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.map_container, airMapFrag)
                        .commitAllowingStateLoss();



            }


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including up, simply goes back.
        onBackPressed();
        return true;
    }
}
