/*
 * Shows the user's referral code and reward on a rewards screen, and lets them copy the code or
 * share an invitation. onCreate reads the code and the point value once from the app-wide shared
 * preferences. The click listeners capture those values, so the displayed, copied and shared
 * values all come from the same read. Sharing reads the loyalty program name and the organization
 * short code from the same preferences at click time, builds a plain-text message and hands it to
 * the system chooser.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.sdsmdg.tastytoast.TastyToast;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReferAppActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here, before any view is inflated, lets Calligraphy apply its fonts
        // to the views this activity creates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refer_app);

        Helper.removeFocus(this);

        // The action bar can be absent depending on the theme, so every setup call is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setElevation(1);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.rewards)));
        }

        // Missing keys fall back to an empty code and zero points, so the screen still renders for
        // a user with no stored referral data.
        final String referralCode = ConciergeMobile.getInstance().getSharedPreference().
                getString(GlobalVar.USER_REFERRAL_CODE, "");
        final long referralPoints = ConciergeMobile.getInstance().getSharedPreference().
                getLong(GlobalVar.ORG_LOYALTY_REFERRAL_POINTS, 0);

        TextView code = findViewById(R.id.referral_code);
        code.setText(referralCode);

        // With 50 stored points this reads "Refer a friend and earn 50 points when they sign up".
        String referralMessage = "Refer a friend and earn " + referralPoints + " points when they sign up";

        ((TextView)findViewById(R.id.referral_message)).setText(referralMessage);

        RelativeLayout shareButton = findViewById(R.id.referral_share);
        shareButton.setBackground(new ActionButtonDrawable(this));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApplication(referralCode, referralPoints);
            }
        });


        // Must run after setContentView, because it looks up the heading and two decorative images
        // by id.
        setThemeColor();

        findViewById(R.id.referral_copy_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip holds the code exactly as stored, not uppercased as in the share text.
                ClipData clip = ClipData.newPlainText(getString(R.string.referral_code), referralCode);
                clipboard.setPrimaryClip(clip);

                TastyToast.makeText(ReferAppActivity.this, getString(R.string.copied_to_clipboard),
                        TastyToast.LENGTH_SHORT, TastyToast.DEFAULT);
            }
        });

    }

    private void setThemeColor() {
        // Color.parseColor throws IllegalArgumentException for an unrecognized color string, which
        // would abort onCreate.
        int color = Color.parseColor(Helper.getThemeColor());
        ((TextView)findViewById(R.id.refer_text)).setTextColor(color);
        ((ImageView)findViewById(R.id.design_1)).setColorFilter(color);
        ((ImageView)findViewById(R.id.design_2)).setColorFilter(color);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, including the home-up arrow enabled in onCreate, navigates back and
        // is reported as handled.
        onBackPressed();
        return true;
    }

    private void shareApplication(String referralCode, long referralReward) {
        SharedPreferences prefs = ConciergeMobile.getInstance().getSharedPreference();

        // The code is uppercased for the message, so a stored "abc12" is shared as "ABC12". A
        // missing program name leaves a blank before " Program".
        String text = "I'm inviting you to join " + prefs.getString(GlobalVar.ORG_LOYALTY_NAME, "")
                + " Program. Use my code " + referralCode.toUpperCase() + " at the time of sign up "
                + "and get " + referralReward + " bonus points.\n"+ "\n" + getString(R.string.download_this_application) + " - " + "\n";

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The share link ends with the organization short code from preferences, followed by
            // two newlines.
            shareIntent.putExtra(Intent.EXTRA_TEXT, text + "https://loyalty-share.example/app/"
                    + prefs.getString(GlobalVar.ORG_SHORT_CODE, "") + "\n\n");
            startActivity(Intent.createChooser(shareIntent, "Choose one"));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
