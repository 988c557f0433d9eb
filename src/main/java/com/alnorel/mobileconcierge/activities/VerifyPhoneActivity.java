/*
 * Runs phone verification as two fragment steps in one container, under a toolbar and header
 * tinted with the theme color. The first step is placed on the first creation only.
 * showCodeConfirmationFragment swaps in the code step for a given phone and country code. The
 * toolbar's back icon leaves the screen from the first step, or slides back to the first step from
 * the code step. None of these transactions is added to the back stack, so the system back button
 * finishes the activity rather than stepping back.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.fragments.VerifyPhoneFragment1;
import com.alnorel.mobileconcierge.fragments.VerifyPhoneFragment2;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VerifyPhoneActivity extends AppCompatActivity{

    /**
     * The first-step instance that the toolbar handler swaps back in when leaving the code step.
     */
    private VerifyPhoneFragment1 verifyPhoneFragment1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        // Setting toolbar
        Drawable newBack = ContextCompat.getDrawable(this, R.drawable.back_icon).mutate();
        newBack.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(newBack);
        setSupportActionBar(toolbar);

        final TextView iconContainer = findViewById(R.id.icon_container);
        final LinearLayout circleLayout  = findViewById(R.id.circle_drawable);
        final View sceneBg = findViewById(R.id.scene_bg);

        int themeColor = Color.parseColor(Helper.getThemeColor());
        sceneBg.setBackgroundColor(Color.parseColor(Helper.getThemeColor()));
        iconContainer.setBackgroundColor(themeColor);
        GradientDrawable gradientDrawable = (GradientDrawable) ((LayerDrawable) circleLayout.getBackground()).findDrawableByLayerId(R.id.circle_color);
        gradientDrawable.setColor(themeColor);

        // showing verify phone fragment, unless the fragment manager restored the step on screen
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Reuses the restored fragment if it is the first step. If the code step was restored
        // instead, a new, detached first step is created for the toolbar to return to.
        verifyPhoneFragment1 = restored instanceof VerifyPhoneFragment1 ? (VerifyPhoneFragment1) restored : new VerifyPhoneFragment1();

        // The container is filled only when nothing was restored, so recreating the activity does
        // not stack a second fragment on the one the manager brought back.
        if (restored == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, verifyPhoneFragment1);
            // commitAllowingStateLoss commits even after the state has been saved; the change is
            // then lost if the activity is later restored from that state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // isVisible() is false once the code step has replaced this fragment, so the else branch
        // slides the first step back in from the left, mirroring the forward animation.
        if (verifyPhoneFragment1 != null && verifyPhoneFragment1.isVisible()) {
            onBackPressed();
        } else {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left,
                    R.anim.exit_to_right);

            fragmentTransaction.replace(R.id.fragment_container, verifyPhoneFragment1);
            fragmentTransaction.commitAllowingStateLoss();
        }

        return true;
    }

    /**
     * Builds a new code-step fragment from the phone and country code on each call, and slides it
     * in from the right in place of whatever the container holds.
     */
    public void showCodeConfirmationFragment(String phone, int countryCode) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment verifyPhone2Fragment = VerifyPhoneFragment2.newInstance
                (phone, countryCode);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                R.anim.exit_to_left);

        fragmentTransaction.replace(R.id.fragment_container, verifyPhone2Fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
