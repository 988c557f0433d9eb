/*
 * Shows the loyalty tiers passed in the launching intent as expanding cards in a pager. Each card
 * header is coloured and labelled from its tier, and its list holds the tier's benefit rows plus
 * rows built from the tier's point rules. Tapping a card toggles it. On opening, a shared header
 * row is added, and for higher tiers with membership enabled a pay bar slides up whose button tag
 * holds the tier. The bar's click, onStart's banner and the pager margin all branch on the same
 * two shared-preference flags: logged in, and phone verified. sendPaymentResponseToServer posts a
 * given JSON body; on a reply with a message it stores the new tier id and restarts the dashboard.
 */
package com.alnorel.mobileconcierge.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.adapters.ProgramBenefitAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.alnorel.mobileconcierge.model.Tier;
import com.alnorel.mobileconcierge.model.TierBenefit;
import com.alnorel.mobileconcierge.utils.PaymentHelper;
import com.ramotion.expandingcollection.ECBackgroundSwitcherView;
import com.ramotion.expandingcollection.ECCardData;
import com.ramotion.expandingcollection.ECPagerView;
import com.ramotion.expandingcollection.ECPagerViewAdapter;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RewardProgramActivity extends AppCompatActivity {

    /**
     * Pager with one card per tier; its collapse and toggle calls open and close cards, and
     * collapse's result decides whether back leaves the screen.
     */
    private ECPagerView ecPagerView;
    /**
     * Built in onCreate; onBackPressed reads its active card to take the benefits header out of
     * that card's list.
     */
    private ECPagerViewAdapter adapter;
    /**
     * Its tag holds the Tier of the last opened paid card, read by the bar's click handler and by
     * onRequestPermissionsResult. Its grandparent view is the bar that slides up and down and
     * receives the clicks.
     */
    private TextView programPayButton;
    private SharedPreferences sharedPreferences;
    /**
     * Banner whose second child is a TextView; onStart rewrites that text and the click target
     * according to login state.
     */
    private LinearLayout signUpVerifyContainer;
    /**
     * One header view, created once in onCreate and shared by every card; it is added to a card's
     * list on opening and removed on closing or back press.
     */
    private TextView benefitsHeader;


    /**
     * For each tier, adds generated rows to the list returned by getBenefits and appends a blank
     * row, then returns the tiers themselves as card data. Rows go in at index 0 in the order
     * anniversary, birthday, rupees, so the rupees row ends up first, then birthday, then
     * anniversary, then the tier's own items. For example, a tier with 500 birthday points,
     * birthday multiplier 1 and 100 rupees per point gets "Earn 1 point on every 100…" and then
     * "Receive 500 bonus points…" above its own benefits. An empty tier list returns an empty
     * list.
     */
    public static List<ECCardData> convertTierToCardDataList(List<Tier> tiers) {
        List<ECCardData> cardDataList = new ArrayList<>();
        for (Tier tier : tiers) {

            List<TierBenefit> tierBenefits = tier.getBenefits();
            // Three-way choice: points above 0 and multiplier above 1 give the combined text;
            // otherwise whichever one applies alone gets its own text; neither adds no row. A
            // multiplier of exactly 1 counts as no multiplier.
            if (tier.getAnniversaryPoints() > 0 && tier.getAnniversaryMultiplier() > 1) {
                String text = "Double the joy with " + tier.getAnniversaryPoints() + " bonus points on your wedding anniversary and multiply your points by " + Helper.formatDoubleValue(tier.getAnniversaryMultiplier()) + " on every point you get by making transaction at the hotel";
                TierBenefit tierBenefit = new TierBenefit(text);
                tierBenefits.add(0, tierBenefit);
            } else if (tier.getAnniversaryPoints() > 0) {
                String text = "Double the joy with " + tier.getAnniversaryPoints() + " bonus points on your wedding anniversary";
                TierBenefit tierBenefit = new TierBenefit(text);
                tierBenefits.add(0, tierBenefit);
            } else if (tier.getAnniversaryMultiplier() > 1) {
                String text = "Double the joy by celebrating your special occasion with us and multiply your points by " + Helper.formatDoubleValue(tier.getAnniversaryMultiplier()) + " on every point you get by making transaction at the hotel";
                TierBenefit tierBenefit = new TierBenefit(text);
                tierBenefits.add(0, tierBenefit);
            }

            // Same pattern for birthdays; inserted after the anniversary row, so it sits above it
            // in the card.
            if (tier.getBirthdayPoints() > 0 && tier.getBirthdayMultiplier() > 1) {
                String text = "Receive " + tier.getBirthdayPoints() + " bonus points and multiply your points by " + Helper.formatDoubleValue(tier.getBirthdayMultiplier()) + " on every point you receive by celebrating your birthday with us";
                TierBenefit tierBenefit = new TierBenefit(text);
                tierBenefits.add(0, tierBenefit);
            } else if (tier.getBirthdayPoints() > 0) {
                String text = "Receive " + tier.getBirthdayPoints() + " bonus points on your special occasion of birthday";
                TierBenefit tierBenefit = new TierBenefit(text);
                tierBenefits.add(0, tierBenefit);
            } else if (tier.getBirthdayMultiplier() > 1) {
                String text = "Multiply your points by " + Helper.formatDoubleValue(tier.getBirthdayMultiplier()) + " on every point you receive by celebrating your birthday with us";
                TierBenefit tierBenefit = new TierBenefit(text);
                tierBenefits.add(0, tierBenefit);
            }

            // A rate of 0 or less adds no earning row. Inserted last, so when present it is always
            // the first row.
            if (tier.getRupeesForAPoint() > 0) {

                TierBenefit tierBenefit = new TierBenefit("Earn 1 point on every " + tier.getRupeesForAPoint() + " indian rupees spent in the hotel");
                tierBenefits.add(0, tierBenefit);
            }

            // Blank row appended after every benefit, adding empty space at the bottom of the
            // card's list.
            TierBenefit tierBenefit = new TierBenefit("\n\n\n\n");
            tierBenefits.add(tierBenefit);

        }

        // Tier objects are themselves ECCardData, so the result holds the same objects in the same
        // order. This lets the index found in onCreate from the intent list also address the
        // pager.
        cardDataList.addAll(tiers);
        return cardDataList;
    }


    /**
     * Paints the pay button's parent with a rounded rectangle in the tier's text colour and makes
     * the label white. -1 is the ARGB value of opaque white (0xFFFFFFFF), so a white tier text
     * colour falls back to grey_black and the white label stays readable.
     */
    private void createGradientButton(int tierTextColor) {

        GradientDrawable tagGradient = new GradientDrawable();
        tagGradient.setShape(GradientDrawable.RECTANGLE);
        tagGradient.setCornerRadius(getResources().getDimension(R.dimen.dimen5));
        tagGradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        tagGradient.setColor(tierTextColor == -1 ? ContextCompat.getColor(this, R.color.grey_black) : tierTextColor);
        programPayButton.setTextColor(Color.WHITE);
        View payButtonLayout = (View) programPayButton.getParent();
        payButtonLayout.setBackground(tagGradient);
    }


    /**
     * Wraps the base context with Calligraphy so custom fonts apply to views inflated by this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Hides the pay bar first, then asks the pager to collapse. When collapse reports false,
     * default back handling runs and the activity closes. Otherwise the header is removed from the
     * active card's list, so the next open takes the "add header" path in the card click handler
     * again.
     */
    @Override
    public void onBackPressed() {

        slideDown((View) programPayButton.getParent().getParent());
        boolean isCollapsed = ecPagerView.collapse();
        if (!isCollapsed) {
            super.onBackPressed();
        } else {
            if (adapter != null && benefitsHeader != null) {
                ListView listView = adapter.getActiveCard().getEcPagerCardContentList();
                listView.removeHeaderView(benefitsHeader);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_program);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is a custom spannable built from an empty string.
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(RewardProgramActivity.this, ""));
        }

        sharedPreferences = ConciergeMobile.getInstance().getSharedPreference();

        programPayButton = findViewById(R.id.program_pay_button);

        String orgName = sharedPreferences.getString(GlobalVar.ORG_NAME, "");
        String orgAddress = sharedPreferences.getString(GlobalVar.ORG_ADDRESS, "");
        String orgLoyalty = sharedPreferences.getString(GlobalVar.ORG_LOYALTY_NAME, null);
        // -1 when no tier is stored; the card click compares it with tier ids to choose between
        // the renew and buy labels.
        final int userTierId = sharedPreferences.getInt(GlobalVar.USER_TIER_ID, -1);
        final boolean isMembershipEnabled = sharedPreferences.getBoolean(GlobalVar.ORG_IS_MEMBERSHIP_ENABLED, false);

        // The bar starts hidden and appears only after a paid card is opened. Before layout the
        // view's height is 0, so this call only fades it and sets it GONE.
        slideDown((View) programPayButton.getParent().getParent());

        // The name and address line is filled in only when a loyalty name is stored; otherwise the
        // layout's own text stays.
        if (orgLoyalty != null) {
            TextView mTextViewLoyalty = findViewById(R.id.loyalty_name);
            mTextViewLoyalty.setText(orgLoyalty);
            String orgNameAndLocation = orgName + " , " + orgAddress;
            TextView mTextViewOrgName = findViewById(R.id.organization_name);
            mTextViewOrgName.setText(orgNameAndLocation);
        }

        int pagerIndex = 0;
        List<Tier> cardData = new ArrayList<>();
        if (getIntent() != null) {

            // A requested tier id of 0 means none was requested, and the pager stays on the first
            // card. Otherwise indexOf compares the list with a Tier built from the id alone, using
            // Tier's equals, and gives -1 when nothing matches.
            cardData = getIntent().getParcelableArrayListExtra(GlobalVar.TIERS_LIST);
            int intentTierId = getIntent().getIntExtra(GlobalVar.TIER_ID, 0);
            if (intentTierId != 0) {
                pagerIndex = cardData.indexOf(new Tier(intentTierId));
            }
        }

        signUpVerifyContainer = findViewById(R.id.start_loyalty_container);

        ecPagerView = findViewById(R.id.reward_pager);
        // Header is built once here with fixed padding, font and colour, then reused for whichever
        // card is opened.
        benefitsHeader = new TextView(this);
        int padding = (int) this.getResources().getDimension(R.dimen.dimen20);
        int bottomPadding = (int) this.getResources().getDimension(R.dimen.dimen12);
        benefitsHeader.setPadding(padding, padding, padding, bottomPadding);
        benefitsHeader.setText(getString(R.string.benefits));
        benefitsHeader.setTypeface(Helper.getTypeface("fonts/montserratmedium.otf"));
        benefitsHeader.setTextColor(ContextCompat.getColor(this, R.color.points_color));
        benefitsHeader.setFocusableInTouchMode(true);
        benefitsHeader.setTextSize(15);
        benefitsHeader.setFocusable(true);
        adapter = new ECPagerViewAdapter(this, convertTierToCardDataList(cardData)) {
            @Override
            public void instantiateCard(LayoutInflater inflater, ViewGroup container, final ListView listView, ECCardData data) {

                final Tier tier = (Tier) data;

                // Clears earlier children so the container holds only the one inflated head
                // layout, on a transparent background.
                container.removeAllViews();
                container.setBackgroundColor(ContextCompat.getColor(RewardProgramActivity.this, android.R.color.transparent));
                inflater.inflate(R.layout.program_tier_card_head, container);

                // Color.parseColor throws IllegalArgumentException for a colour string it cannot
                // parse, so each tier needs valid colour strings.
                int tierLightColor = Color.parseColor(tier.getTierLightColor());
                int tierDarkColor = Color.parseColor(tier.getTierDarkColor());
                int tierTextColor = Color.parseColor(tier.getTierTextColor());

                List<TierBenefit> benefits = tier.getListItems();
                listView.setAdapter(new ProgramBenefitAdapter(getApplicationContext(), benefits, tierDarkColor));
                listView.setDividerHeight(0);
                listView.setBackgroundColor(Color.WHITE);
                listView.setVerticalScrollBarEnabled(false);
                // The tier is stored on the list so the click handler can read it back from the
                // view it toggles.
                listView.setTag(tier);

                RelativeLayout programContainer = container.findViewById(R.id.program_tier_name_container);
                LinearLayout pointsContainer = container.findViewById(R.id.program_points_container);
                LinearLayout priceContainer = container.findViewById(R.id.program_price_container);

                TextView priceHeading = programContainer.findViewById(R.id.price_heading);
                TextView programPrice = programContainer.findViewById(R.id.program_price);
                TextView pricePointsText = programContainer.findViewById(R.id.price_points_text);

                TextView programName = programContainer.findViewById(R.id.program_tier_name);
                TextView memberText = programContainer.findViewById(R.id.program_tier_member);
                TextView programTierRequired = programContainer.findViewById(R.id.program_tier_required_points);
                TextView programPoints = programContainer.findViewById(R.id.program_tier_points);
                View separator = programContainer.findViewById(R.id.program_name_separator);

                programName.setTextColor(tierTextColor);
                memberText.setTextColor(tierTextColor);
                programTierRequired.setTextColor(tierTextColor);
                programPoints.setTextColor(tierTextColor);
                pricePointsText.setTextColor(tierTextColor);
                separator.setVisibility(View.INVISIBLE);

                priceHeading.setTextColor(tierTextColor);
                programPrice.setTextColor(tierTextColor);


                // Tier number 1 shows the "just enroll" text instead of required points and never
                // shows a price.
                if (tier.getNumber() == 1) {
                    pointsContainer.setVisibility(View.VISIBLE);
                    priceContainer.setVisibility(View.GONE);
                    programName.setText(tier.getTier());
                    programPoints.setText(getString(R.string.just_enroll));
                    programTierRequired.setVisibility(View.GONE);

                } else {
                    programName.setText(tier.getTier());
                    // The price block shows only when membership is enabled and the tier has a
                    // positive price; otherwise the card shows the required points.
                    if (isMembershipEnabled && tier.getPrice() > 0) {
                        pointsContainer.setVisibility(View.GONE);
                        priceContainer.setVisibility(View.VISIBLE);
                        programPrice.setText(Helper.setPriceFormat(tier.getPrice()));
                        // The point count, truncated to int, picks the plural form that follows
                        // the formatted number.
                        String points = Helper.convertToCommaSeparatedValue(tier.getTierPoints()) + " " + getResources().getQuantityString(R.plurals.point_plural, (int) tier.getTierPoints());
                        String withPoints = getString(R.string.or_earn) + " " + points;
                        Spannable spannableString = new SpannableString(withPoints);
                        // The bold span starts one past the or_earn text, skipping the joining
                        // space, so only the points part is bold. With a 7-character or_earn
                        // string, the span covers index 8 to the end.
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), getString(R.string.or_earn).length() + 1, withPoints.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


                        pricePointsText.setText(spannableString);

                    } else {
                        pointsContainer.setVisibility(View.VISIBLE);
                        priceContainer.setVisibility(View.GONE);
                        programTierRequired.setText(getString(R.string.required_points));
                        programPoints.setText(Helper.convertToCommaSeparatedValue(tier.getTierPoints()));
                        programPoints.setVisibility(View.VISIBLE);
                    }
                }

                // Light and dark tier colours form the head's gradient, running from bottom-left
                // (light) to top-right (dark).
                int[] buttonColor = new int[]{tierLightColor, tierDarkColor};


                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, buttonColor);
                programContainer.setBackground(gradientDrawable);

                // Toggles the card. A list with at most one child is treated as just opened and
                // gets the header; otherwise the card is treated as closing.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ecPagerView.toggle();

                        if (listView.getChildCount() <= 1) {

                            listView.addHeaderView(benefitsHeader);
                            final Tier tag = (Tier) listView.getTag();
                            // The bar appears only for tiers above number 1, and only when
                            // membership is enabled.
                            if (tag.getNumber() > 1 && isMembershipEnabled) {

                                createGradientButton(Color.parseColor(tier.getTierTextColor()));

                                // If the opened tier is the user's stored tier, the label offers
                                // renewal; otherwise it offers purchase.
                                if (userTierId == tag.getId()) {

                                    programPayButton.setText(getString(R.string.renew_benefits));
                                } else {
                                    programPayButton.setText(getString(R.string.buy_now));

                                }

                                // After a 300 ms delay, the tier is put on the button and the bar
                                // slides up. The tag is therefore set only when the bar is shown.
                                programPayButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        programPayButton.setTag(tag);
                                        slideUp((View) programPayButton.getParent().getParent());
                                    }
                                }, 300);
                            }


                        } else {
                            // The closing path removes the shared header and hides the bar.
                            listView.removeHeaderView(benefitsHeader);
                            slideDown((View) programPayButton.getParent().getParent());
                        }

                    }
                });

            }
        };
        ecPagerView.setPagerViewAdapter(adapter);
        ecPagerView.setBackgroundSwitcherView((ECBackgroundSwitcherView) findViewById(R.id.reward_bg_switcher));
        // Jumps to the requested tier once the pager has been laid out. The listener removes
        // itself, so the jump happens once. Index 0 needs no jump because the pager already starts
        // there.
        ViewTreeObserver observer = ecPagerView.getViewTreeObserver();
        final int selectedIndex = pagerIndex;
        if (selectedIndex != 0) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    ecPagerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ecPagerView.getPager().setCurrentItem(selectedIndex, true);

                }
            });
        }


        // Places the pager using half of the second value from Helper.getScreenDimensions, applied
        // as the top margin. A logged-in, verified user gets new params with 50 subtracted; anyone
        // else keeps the existing params with 150 subtracted. For example, 1920 gives 910 or 810.
        RelativeLayout.LayoutParams rp = null;
        int bottomMargin;
        if (sharedPreferences.getBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN, false) && sharedPreferences.getBoolean(GlobalVar.USER_PHONE_VERIFIED, false)) {
            rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomMargin = Helper.getScreenDimensions().second / 2 - 50;
        } else {
            rp = (RelativeLayout.LayoutParams) ecPagerView.getLayoutParams();
            bottomMargin = Helper.getScreenDimensions().second / 2 - 150;

        }
        rp.setMargins(0, bottomMargin, 0, 0);
        ecPagerView.setLayoutParams(rp);


        ((View) programPayButton.getParent().getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = null;
                if (sharedPreferences.getBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN, false)) {
                    if (sharedPreferences.getBoolean(GlobalVar.USER_PHONE_VERIFIED, false)) {


                        Tier tag = (Tier) programPayButton.getTag();
                        PaymentHelper paymentHelper = new PaymentHelper(RewardProgramActivity.this);
                        paymentHelper.getCheckSumVolley("LOYALTY", tag);

                        // Returning here skips startActivity, since no intent is built on the
                        // payment path.
                        return;
                    } else {
                        intent = new Intent(RewardProgramActivity.this, VerifyPhoneActivity.class);
                    }

                } else {
                    intent = new Intent(RewardProgramActivity.this, LoginActivity.class);
                    intent.putExtra(GlobalVar.SOURCE, "LOYALTY");
                }

                startActivity(intent);
            }
        });

    }

    /**
     * Inflates the terms and FAQ menu and applies the app's font to its items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reward_program_menu, menu);
        Helper.changeFontOfContextMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Terms and FAQ open the web view with a matching source constant. Any other item, including
     * the up arrow enabled in onCreate, goes through onBackPressed, so an open card collapses
     * before the screen closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;

        switch (id) {
            case R.id.tandc:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(GlobalVar.SOURCE, WebViewActivity.WEBVIEW_TNC);
                break;
            case R.id.faqs:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(GlobalVar.SOURCE, WebViewActivity.WEBVIEW_FAQ);
                break;
            default:
                onBackPressed();
                return true;

        }
        startActivity(intent);
        return true;
    }

    /**
     * Repeats the checksum request for the tier in the pay button's tag, with the same arguments
     * the bar's click handler uses.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        Tier tag = (Tier) programPayButton.getTag();
        PaymentHelper paymentHelper = new PaymentHelper(RewardProgramActivity.this);
        paymentHelper.getCheckSumVolley("LOYALTY", tag);
    }

    /**
     * Runs every time the screen becomes visible, so the banner reflects a login or verification
     * finished in another screen. It is hidden for a verified user, prompts verification for a
     * logged-in but unverified user, and invites everyone else to log in.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (sharedPreferences.getBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN, false)) {
            if (sharedPreferences.getBoolean(GlobalVar.USER_PHONE_VERIFIED, false)) {

                signUpVerifyContainer.setVisibility(View.GONE);
            } else {
                // Relies on the banner layout putting its TextView at child index 1.
                TextView textView = (TextView) signUpVerifyContainer.getChildAt(1);
                textView.setText(getString(R.string.update_contact_info_loyalty));
                signUpVerifyContainer.setVisibility(View.VISIBLE);
                signUpVerifyContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(RewardProgramActivity.this, VerifyPhoneActivity.class);
                        startActivity(intent);
                    }
                });
            }
        } else {

            TextView textView = (TextView) signUpVerifyContainer.getChildAt(1);
            textView.setText(getString(R.string.join_program_for_benefits));
            signUpVerifyContainer.setVisibility(View.VISIBLE);
            signUpVerifyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(RewardProgramActivity.this, LoginActivity.class);
                    intent.putExtra(GlobalVar.SOURCE, "LOYALTY");
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Shows a progress dialog in the organisation colour, then POSTs body as JSON to the loyalty
     * payment verification URL, with the organisation and user tokens as headers. A reply carrying
     * a message stores tierId as the user's tier, marks the latest tier notification as "UPGRADE",
     * shows the message and restarts the dashboard. An error shows the server's message if the
     * body parses, or a connection message otherwise.
     */
    public void sendPaymentResponseToServer(final String body, final int tierId) {
        final SimpleArcDialog mArcDialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        // Black is the fallback when no organisation colour is stored.
        configuration.setColors(new int[]{Color.parseColor(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_COLOR, "#000000"))});
        configuration.setText(getString(R.string.please_wait));
        mArcDialog.setConfiguration(configuration);
        mArcDialog.setCanceledOnTouchOutside(false);
        // The user cannot dismiss the dialog; both the success and error listeners dismiss it
        // first thing.
        mArcDialog.setCancelable(false);
        mArcDialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlBuilder.verifyLoyaltyPayment(this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mArcDialog.dismiss();

                        try {
                            if (response != null) {
                                if (response != null) {
                                    Logger.logDebugInfo("RequestResponse", response);
                                    // A body Gson cannot parse throws here; the catch below only
                                    // prints it, and the dialog is already gone.
                                    RequestResponse requestResponse = new Gson().fromJson(response, RequestResponse.class);
                                    if (requestResponse != null) {
                                        // A reply without a message leaves the stored tier and the
                                        // screen unchanged.
                                        if (requestResponse.getMessage() != null) {

                                            SharedPreferences.Editor mEditor = ConciergeMobile.getInstance().getSharedPreference().edit();
                                            mEditor.putInt(GlobalVar.USER_TIER_ID, tierId);
                                            mEditor.putString(GlobalVar.USER_LATEST_TIER_NOTIFICATION, "UPGRADE");
                                            mEditor.apply();
                                            TastyToast.makeText(RewardProgramActivity.this, requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                                            Intent mIntent = new Intent(RewardProgramActivity.this, DashboardActivity.class);
                                            // New-task plus clear-task flags empty the back stack,
                                            // so back from the dashboard does not return here.
                                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(mIntent);
                                        }
                                    }

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logErrorException("ERROR", "error => " + error.toString());
                        mArcDialog.dismiss();

                        try {

                            // No network response means nothing came back from the server, so a
                            // connection message is shown.
                            if (error.networkResponse != null) {
                                String responseBody = null;
                                try {
                                    // Error body bytes are decoded as UTF-8 before Gson parses
                                    // them as the same RequestResponse shape used for success.
                                    responseBody = new String(error.networkResponse.data, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if (responseBody != null) {

                                    RequestResponse requestResponse = new Gson().fromJson(responseBody, RequestResponse.class);
                                    if (requestResponse != null) {
                                        if (requestResponse.getMessage() != null) {

                                            TastyToast.makeText(RewardProgramActivity.this, requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.ERROR);

                                        }
                                    }
                                } else {
                                    TastyToast.makeText(RewardProgramActivity.this, getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);

                                }
                            } else {
                                TastyToast.makeText(RewardProgramActivity.this, getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);

                            }


                        } catch (Exception e) {
                            Logger.logErrorException("RequestResponse", e.getMessage());
                        }

                    }
                }) {

            // Sends body as UTF-8 bytes; a null body sends no bytes.
            @Override
            public byte[] getBody() {

                try {
                    return body == null ? null : body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            // Both tokens are read from stored user info each time the request asks for its
            // headers.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                params.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                return params;


            }
        };

        // The arguments are initial timeout in ms (0), maximum retries (2) and backoff multiplier
        // (1).
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                2,
                1));
        // Queued on the application-wide Volley queue; both listeners above handle the outcome.
        ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Fades the view to transparent and moves it down by its height, with zero duration so this
     * happens at once. The end listener then sets it GONE so it takes no space or touches.
     */
    public void slideDown(final View view) {

        view.animate().alpha(0.0f).setDuration(0).translationY(view.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);

            }
        });

    }


    /**
     * Makes the view visible, then over 500 ms fades it in and slides it back to its resting
     * position. The end action sets it visible again once the animation ends.
     */
    public void slideUp(final View view) {
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1.0f).setDuration(500).translationY(0.0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        });
    }
}
