/*
 * Shows an organisation's dashboard: onCreate reads the organisation JSON from a file and the
 * stored org token, and finishes when either is missing. On API 21 and above the screen runs as
 * transition scenes (an optional welcome card for a checked-in guest, then a short colored
 * welcoming scene, then the dashboard), while older versions show the welcome card and the
 * dashboard in one layout and collapse the card. Both paths end in setUpDashboard, which binds the
 * view fields, colors them, builds the sliding drawer, caches the logo and, after 300 ms, loads
 * the module grid. For a logged-in user it first fetches pending feedback and shows one rating
 * dialog per service, with postFeedback advancing to the next, and then requests the modules. The
 * view fields, tierList, the dialog field and the visibility and back-press flags are shared by
 * these callbacks, and onRestart can rebind all of them by running the setup again.
 */
package com.alnorel.mobileconcierge.activities;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.ChangeBounds;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.adapters.CategoryGridAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Feedback;
import com.alnorel.mobileconcierge.model.Organisation;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.alnorel.mobileconcierge.model.Service;
import com.alnorel.mobileconcierge.model.Tier;
import com.alnorel.mobileconcierge.parsers.JsonParser;
import com.alnorel.mobileconcierge.utils.GridDividerItemDecoration;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code checked in onActivityResult: a result with this code and RESULT_OK finishes the
     * dashboard.
     */
    private static final int CLOSE_APP = 2001;
    /**
     * Parsed once in onCreate and passed again by onRestart when the setup is rebuilt.
     */
    private Organisation organisation;
    /**
     * True from onStart or onRestart until onStop. The delayed loyalty and tier dialogs read it
     * when their timers fire and stay hidden when it is false.
     */
    private boolean isActivityVisible;
    /**
     * Bound by setUpDashboard, from the activity layout or from the scene container, and rebound
     * on every setup because a scene inflates new views. The fetch callbacks switch among these
     * three so that one of loading, error or module grid is shown.
     */
    private LinearLayout moduleContainer, errorContainer, loadingContainer;
    /**
     * Rebuilt on every successful module fetch; the RecyclerView receives it wrapped in an alpha
     * animation adapter.
     */
    private CategoryGridAdapter categoryGridAdapter;
    /**
     * Created together by entryScenes; entering emptyScene moves on to dashboardScene after 600
     * ms, so both must exist before any transition to emptyScene.
     */
    private Scene emptyScene, dashboardScene;
    /**
     * Assigned only on the API 21 and above path; on older versions it stays null and the scene
     * code is not reached.
     */
    private FrameLayout sceneContainer;
    /**
     * Replaced with a newly injected drawer on each setUpDashboard call; onBackPressed, onRestart
     * and the close item all read the current one.
     */
    private SlidingRootNav navBuilder;
    /**
     * Holds the most recent loyalty or tier dialog so onBackPressed can dismiss it. The feedback
     * dialog is a local in askServiceFeedback and handles the back key itself.
     */
    private Dialog dialog;
    /**
     * Bound with the other views in setUpDashboard; updateDashboardViews skips its work while the
     * location views and the underline are unset.
     */
    private TextView hotelLocation, logoHotelLocation, logoCardUnderline, roomNum, bottomMessage;
    /**
     * Taken from the organisation when it has tiers; a later setup whose organisation has no tiers
     * keeps the previous list.
     */
    private List<Tier> tierList;
    /**
     * Last measured size of the welcome tap button, used to place the center of the circular
     * reveal in onClick.
     */
    private int mTapWidth, mTapHeight;
    /**
     * Armed by the first back press and cleared 2000 ms later; a second press inside that window
     * exits. Shared by onBackPressed and the feedback dialog's key listener.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Shows a rating dialog for the first service in the list, or calls Helper.enableAllChildViews
     * on the module grid when the list is null or empty. postFeedback removes the rated head and
     * calls back here, so for a list of three services the dialogs appear one after another and
     * the enabling call comes only after the third rating is sent.
     */
    private void askServiceFeedback(final List<Service> serviceList) {
        if (serviceList != null && !serviceList.isEmpty()) {
            String feedbackQuestion = "";
            // The question follows the first service's type; a type outside these six leaves the
            // question empty.
            switch (serviceList.get(0).getType()) {
                case "CAB":
                    feedbackQuestion = "How was your cab ride?";
                    break;
                case "TABLE":
                    feedbackQuestion = "How did you like your food";
                    break;
                case "ORDER":
                    feedbackQuestion = "How did you like your food?";
                    break;
                case "SPA":
                    feedbackQuestion = "Tell us about your spa experience";
                    break;
                case "CONFERENCE":
                    feedbackQuestion = "How was your meeting experience?";
                    break;
                case "FEEDBACK":
                    feedbackQuestion = "How was your overall stay experience?";
                    break;
            }
            // Helper.disableAllChildViews is applied to the module grid while a rating is owed;
            // only the empty-list branch below calls the enabling counterpart.
            Helper.disableAllChildViews(moduleContainer);
            final Dialog dialog = new Dialog(DashboardActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_feedback);
            // The dialog cannot be cancelled by touch or by default back handling; it closes on a
            // successful submit or through the double-back key listener below.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            final LikeButton rating1 = dialog.findViewById(R.id.rating1);
            final LikeButton rating2 = dialog.findViewById(R.id.rating2);
            final LikeButton rating3 = dialog.findViewById(R.id.rating3);
            final LikeButton rating4 = dialog.findViewById(R.id.rating4);
            final LikeButton rating5 = dialog.findViewById(R.id.rating5);
            final LinearLayout commentContainer = dialog.findViewById(R.id.comment_container);
            final EditText additionalComment = dialog.findViewById(R.id.additional_comment);
            final TextView submitFeedback = dialog.findViewById(R.id.submit_feedback);
            final TextView titleView = dialog.findViewById(R.id.title_view);
            final TextView feedbackQuestionView = dialog.findViewById(R.id.feedback_question);
            final LinearLayout contentView = dialog.findViewById(R.id.content_container);
            final ProgressBar loadingView = dialog.findViewById(R.id.dialog_loader);
            int orgColor = Color.parseColor(Helper.getThemeColor());
            submitFeedback.setBackground(new ActionButtonDrawable(DashboardActivity.this));
            titleView.setTextColor(orgColor);
            loadingView.getIndeterminateDrawable().setColorFilter(orgColor, PorterDuff.Mode.MULTIPLY);
            feedbackQuestionView.setText(feedbackQuestion);
            additionalComment.clearFocus();
            // Submit stays dimmed and disabled until a rating is chosen; setRatingClickListeners
            // switches it on and off.
            disableButton(submitFeedback);
            // The rating is sent against the first service's id. For the FEEDBACK type, matched
            // here without regard to case, the feedback is also flagged as stay feedback.
            final Feedback feedback = new Feedback();
            feedback.setId(serviceList.get(0).getId());
            if (serviceList.get(0).getType().equalsIgnoreCase("FEEDBACK")) {
                feedback.setStayFeedback(true);
            }
            setRatingClickListeners(rating1, rating2, rating3, rating4, rating5, feedback, submitFeedback, commentContainer);
            // The loader starts hidden; submit swaps it with the content while the request runs,
            // and postFeedback swaps them back when the request fails.
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // Handles back because the dialog is not cancelable. A first back press shows a toast
            // and arms the flag for 2000 ms; a second press inside that window dismisses the
            // dialog and finishes the activity. Returning true consumes every key event sent to
            // the dialog, back or not.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (doubleBackToExitPressedOnce) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            finish();
                        }
                        doubleBackToExitPressedOnce = true;
                        Toast.makeText(DashboardActivity.this, "Please click back again to exit", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce = false;
                            }
                        }, 2000);
                    }
                    return true;
                }
            });
            submitFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rating 0 means no button is liked, since every unlike resets it to 0; a tap
                    // on submit then does nothing.
                    if (feedback.getRating() != 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.INVISIBLE);
                        String comment = additionalComment.getText().toString();
                        // An empty comment leaves the feedback text unset, so only typed text is
                        // sent.
                        if (!comment.isEmpty()) {
                            feedback.setText(comment);
                        }
                        // The feedback goes out as JSON; postFeedback dismisses this dialog and
                        // moves to the next service only when the server replies.
                        final String feedbackJson = new Gson().toJson(feedback);
                        postFeedback(feedbackJson, serviceList, dialog, contentView, loadingView);
                    }
                }
            });
            dialog.show();
        } else {
            Helper.enableAllChildViews(moduleContainer);
        }
    }

    /**
     * Lets the user pick a default room from a single-choice list with the current default
     * preselected. The chosen room moves to the front and the list is saved comma-joined: with
     * rooms [101, 102, 103] and index 2 picked, the list becomes [103, 101, 102] and is stored as
     * "103,101,102", whose first entry setRoomNum shows.
     */
    private void changeDefaultRoom(final List<String> rooms) {
        int orgColor = Color.parseColor(Helper.getThemeColor());
        new MaterialDialog.Builder(DashboardActivity.this)
                .title(getString(R.string.select_default_room).toUpperCase())
                .titleGravity(GravityEnum.CENTER)
                .items(rooms)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Read before the removal so the index still points at the chosen room.
                        String selectedRoom = rooms.get(which);
                        roomNum.setText(selectedRoom);
                        rooms.remove(which);
                        rooms.add(0, selectedRoom);
                        // The list's toString gives "[a, b]"; dropping the brackets and turning ",
                        // " into "," yields the stored form "a,b".
                        getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, MODE_PRIVATE).edit().
                                putString(GlobalVar.VAR_USER_ROOM_NUM, rooms.toString().replace("[", "").
                                        replace("]", "").replace(", ", ",")).apply();
                        // Returning true accepts the choice.
                        return true;
                    }
                })
                .widgetColor(orgColor)
                .positiveText(R.string.choose)
                .positiveColor(orgColor)
                .show();
    }

    /**
     * Dims the view to 20% opacity and stops it taking clicks; enableButton restores full opacity
     * and clicks.
     */
    private void disableButton(View button) {
        button.setAlpha(0.2f);
        button.setEnabled(false);
    }

    private void enableButton(View button) {
        button.setAlpha(1);
        button.setEnabled(true);
    }

    /**
     * Builds the two scenes that follow the welcome card and chains them: entering emptyScene
     * paints its background in the theme color and, 600 ms later, moves to dashboardScene with a
     * 500 ms bounds change. Callers run this before any TransitionManager.go to emptyScene, which
     * is unset until then.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void entryScenes(final Organisation organisation) {
        // Entry scene for simple welcome
        emptyScene = Scene.getSceneForLayout(sceneContainer, R.layout.scene_welcoming, this);
        emptyScene.setEnterAction(new Runnable() {
            @Override
            public void run() {
                sceneContainer.findViewById(R.id.scene_bg).setBackgroundColor(Color.parseColor(Helper.getThemeColor()));
                sceneContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TransitionManager.go(dashboardScene, new ChangeBounds().setDuration(500).setInterpolator(new DecelerateInterpolator()));
                    }
                }, 600);
            }
        });

        // The scene that will hold the main dashboard
        dashboardScene = Scene.getSceneForLayout(sceneContainer, R.layout.scene_dashboard, this);
        // Entering the dashboard scene binds its freshly inflated views through setUpDashboard
        // with isActivity false, so the view fields then point into this scene.
        dashboardScene.setEnterAction(new Runnable() {
            @Override
            public void run() {
                setUpDashboard(organisation, false);
                sceneContainer.findViewById(R.id.scene_bg).setBackgroundColor(Color.parseColor(Helper.getThemeColor()));
                final FrameLayout layout = sceneContainer.findViewById(R.id.dashboard_container);
                // The dashboard container is shown 500 ms after entering, the same time the bounds
                // transition into the scene lasts.
                sceneContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        });
    }

    /**
     * Loads the organisation's modules into the grid. The org token header is always sent; the
     * user token is added only when the user is both logged in and checked in. A reply swaps the
     * loader for the grid, which appears 300 ms later; an error shows the error container instead.
     */
    private void fetchAllModulesForOrg(final RecyclerView recyclerView, final String orgToken, final String dashboardType) {
        final SharedPreferences userPreferences = getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, MODE_PRIVATE);
        StringRequest request = new StringRequest(Request.Method.GET, UrlBuilder.getModulesUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Logger.logDebugInfo("RequestResponse", response);
                            if (response != null) {
                                loadingContainer.setVisibility(View.GONE);
                                moduleContainer.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        moduleContainer.setVisibility(View.VISIBLE);
                                    }
                                }, 300);
                                errorContainer.setVisibility(View.GONE);
                                // Any exception thrown from here on is only printed, and the
                                // containers keep the states set above.
                                List<com.alnorel.mobileconcierge.model.Module> moduleList = JsonParser.parseModuleJson(response);
                                // Each module load resets the cab booking flag to false before the
                                // adapter is built.
                                ConciergeMobile.getInstance().getSharedPreference().edit().putBoolean(GlobalVar.ORG_CAB_BOOKING, false).apply();
                                categoryGridAdapter = new CategoryGridAdapter(DashboardActivity.this, moduleList, dashboardType);
                                // Stable ids let the RecyclerView match items across updates; the
                                // alpha wrapper fades items in.
                                categoryGridAdapter.setHasStableIds(true);
                                AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(categoryGridAdapter);
                                recyclerView.setAdapter(alphaAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any error the grid and loader are hidden and the error layout's second child,
                // cast to a TextView, shows the connection message. The retry button set in
                // setUpDashboard repeats the request.
                Logger.logErrorException("ERROR", "error => " + error.toString());
                loadingContainer.setVisibility(View.GONE);
                moduleContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                ((TextView) errorContainer.getChildAt(1)).setText(getString(R.string.please_check_your_internet_connection));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(GlobalVar.ORG_TOKEN, orgToken);
                if (ConciergeMobile.getInstance().getSharedPreference().getBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN, false) &&
                        userPreferences.getBoolean(GlobalVar.VAR_IS_USER_CHECKED_IN, false)) {
                    params.put(GlobalVar.USER_TOKEN, userPreferences.getString(GlobalVar.USER_TOKEN, ""));
                }
                return params;
            }
        };
        // A maximum retry count of -1 allows one attempt only: after the first timeout Volley's
        // count becomes 1, which is not at most -1, so the error listener runs. The other requests
        // here use the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ConciergeMobile.getInstance().getRequestQueue().add(request);
    }

    /**
     * Asks the server which services still await a rating, then shows their dialogs and requests
     * the modules, in that order, so a logged-in user's grid is requested only after this reply.
     * The headers carry the org token, the token and the user token, the last read from the
     * check-in preferences with an empty default.
     */
    private void fetchAnyFeedbackToTake(final RecyclerView recyclerView, final String orgToken, final String dashboardType) {
        StringRequest requestFeedback = new StringRequest(Request.Method.GET, UrlBuilder.requestFeedbackUrl(this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                Logger.logDebugInfo("Feedback Json", response);
                                final List<Service> pendingFeedbackList = JsonParser.parseServiceFeedback(response);
                                askServiceFeedback(pendingFeedbackList);
                                // The module request is sent right after the first dialog is
                                // shown, not after the ratings are done.
                                fetchAllModulesForOrg(recyclerView, orgToken, dashboardType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors show the same error layout as the module fetch, and the module request is
                // not sent.
                Logger.logErrorException("ERROR", "error => " + error.toString());
                loadingContainer.setVisibility(View.GONE);
                moduleContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                ((TextView) errorContainer.getChildAt(1)).setText(getString(R.string.please_check_your_internet_connection));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                params.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                SharedPreferences pref = getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, MODE_PRIVATE);
                params.put(GlobalVar.USER_TOKEN, pref.getString(GlobalVar.USER_TOKEN, ""));
                return params;
            }
        };
        requestFeedback.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ConciergeMobile.getInstance().getRequestQueue().add(requestFeedback);
    }


    /**
     * Runs only for a positive tier id that tierList holds, after 1000 ms. The pending notification
     * is removed only if the activity is visible at that moment, so one missed in the background is
     * offered again on the next dashboard setup.
     */
    private void notifyTierChangeDialog(final String latestNotifyText, final int tierId) {
        // A stored tier id of 0, the default when none is saved, fails the first test and nothing
        // is scheduled.
        if (tierId > 0 && tierList != null && tierList.contains(new Tier(tierId))) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stored in the field so onBackPressed can dismiss it; it replaces any loyalty
                    // dialog held there.
                    dialog = new Dialog(DashboardActivity.this, R.style.AppDialogTheme);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                        dialog.getWindow().setDimAmount(0.8f);
                    }
                    dialog.setContentView(R.layout.dialog_notify_tier_change);
                    TextView tierName = dialog.findViewById(R.id.tier_name);
                    TextView tierMember = dialog.findViewById(R.id.tier_member);
                    TextView header = dialog.findViewById(R.id.notify_header);
                    TextView notificationText = dialog.findViewById(R.id.notify_msg);
                    TextView notifyExpiry = dialog.findViewById(R.id.notify_expiry);
                    RelativeLayout knowMore = dialog.findViewById(R.id.notify_know_more);
                    // The tier is found by Tier equality against new Tier(tierId). tierList is set
                    // and holds that id, as checked above, since a miss gives index -1.
                    final Tier tier = tierList.get(tierList.indexOf(new Tier(tierId)));
                    // Each tier supplies its own light, dark and text colors as strings for
                    // Color.parseColor, which throws on a malformed value.
                    int tierLightColor = Color.parseColor(tier.getTierLightColor());
                    int tierDarkColor = Color.parseColor(tier.getTierDarkColor());
                    int tierTextColor = Color.parseColor(tier.getTierTextColor());
                    tierName.setText(tier.getTier());
                    tierName.setTextColor(tierTextColor);
                    tierMember.setTextColor(tierTextColor);
                    // The expiry comes from the app preferences at the moment the dialog is built.
                    notifyExpiry.setText(getString(R.string.valid_till) + ": " +
                            ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.USER_TIER_EXPIRY, ""));
                    // The background of the tier name's parent is cast to GradientDrawable and
                    // recolored as a bottom-left to top-right gradient from the light to the dark
                    // tier color, with a zero-width stroke.
                    GradientDrawable gradientDrawable = ((GradientDrawable) ((LinearLayout) tierName.getParent()).getBackground());
                    gradientDrawable.setStroke(0, tierDarkColor);
                    gradientDrawable.setColors(new int[]{tierLightColor, tierDarkColor});
                    gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
                    String notifyMessage = "";
                    // Header and message follow the notification kind; any other value keeps the
                    // layout's header and sets an empty message.
                    switch (latestNotifyText) {
                        case "UPGRADE":
                            header.setText(getString(R.string.congratulations));
                            notifyMessage = "You’ve been been upgraded to " + tier.getTier() + " membership.";
                            break;
                        case "DOWNGRADE":
                            header.setText(getString(R.string.bummer));
                            notifyMessage = "Your old membership has expired. Now you are a " + tier.getTier() + " member.";
                            break;
                        case "RETAIN":
                            header.setText(getString(R.string.awesome));
                            notifyMessage = "Your " + tier.getTier() + " membership bas been renewed.";
                            break;
                    }
                    notificationText.setText(notifyMessage);
                    knowMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Know more opens the reward program with the notified tier's id and a
                            // copy of the tier list, then closes the dialog.
                            if (tierList != null) {
                                Intent intent = new Intent(DashboardActivity.this, RewardProgramActivity.class);
                                intent.putExtra(GlobalVar.TIER_ID, tierId);
                                intent.putParcelableArrayListExtra(GlobalVar.TIERS_LIST, new ArrayList<>(tierList));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    });
                    // When the activity is stopped the built dialog is left unshown in the field,
                    // and onBackPressed passes over it because it is not showing.
                    if (isActivityVisible) {
                        ConciergeMobile.getInstance().getSharedPreference().edit().remove(GlobalVar.USER_LATEST_TIER_NOTIFICATION).apply();
                        dialog.show();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Makes the five like buttons act as one rating. Liking a button unlikes the other four,
     * stores its value from 1 to 5 and enables submit; unliking the liked one sets the rating to
     * 0, disables submit and collapses the comment box. Example: liking 3 stores 3 and opens the
     * comment box; liking 5 next unlikes 3, stores 5 and collapses the box.
     */
    private void setRatingClickListeners(final LikeButton rating1, final LikeButton rating2, final LikeButton rating3, final LikeButton rating4, final LikeButton rating5, final Feedback feedback, final View button, final LinearLayout commentContainer) {
        rating1.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                rating2.setLiked(false);
                rating3.setLiked(false);
                rating4.setLiked(false);
                rating5.setLiked(false);
                feedback.setRating(1);
                enableButton(button);
                // The comment box is expanded only when it is not already visible, so moving
                // between ratings 1 to 4 keeps it open.
                if (commentContainer.getVisibility() != View.VISIBLE) {
                    Helper.expand(commentContainer);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                feedback.setRating(0);
                disableButton(button);
                Helper.collapse(commentContainer);
            }
        });
        rating2.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                rating1.setLiked(false);
                rating3.setLiked(false);
                rating4.setLiked(false);
                rating5.setLiked(false);
                feedback.setRating(2);
                enableButton(button);
                if (commentContainer.getVisibility() != View.VISIBLE) {
                    Helper.expand(commentContainer);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                feedback.setRating(0);
                disableButton(button);
                Helper.collapse(commentContainer);
            }
        });
        rating3.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                rating2.setLiked(false);
                rating1.setLiked(false);
                rating4.setLiked(false);
                rating5.setLiked(false);
                feedback.setRating(3);
                enableButton(button);
                if (commentContainer.getVisibility() != View.VISIBLE) {
                    Helper.expand(commentContainer);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                feedback.setRating(0);
                disableButton(button);
                Helper.collapse(commentContainer);
            }
        });
        rating4.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                rating2.setLiked(false);
                rating3.setLiked(false);
                rating1.setLiked(false);
                rating5.setLiked(false);
                feedback.setRating(4);
                enableButton(button);
                if (commentContainer.getVisibility() != View.VISIBLE) {
                    Helper.expand(commentContainer);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                feedback.setRating(0);
                disableButton(button);
                Helper.collapse(commentContainer);
            }
        });
        rating5.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                rating2.setLiked(false);
                rating3.setLiked(false);
                rating4.setLiked(false);
                rating1.setLiked(false);
                feedback.setRating(5);
                enableButton(button);
                // A top rating of 5 collapses the comment box instead of opening it.
                Helper.collapse(commentContainer);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                feedback.setRating(0);
                disableButton(button);
                Helper.collapse(commentContainer);
            }
        });
    }

    /**
     * Shows the default room, the first entry of the stored comma-separated list. Only when there
     * is more than one room does a tap on the room row open changeDefaultRoom; nothing changes
     * when no rooms are stored.
     */
    private void setRoomNum() {
        String roomNumString = getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, MODE_PRIVATE).getString(GlobalVar.VAR_USER_ROOM_NUM, null);
        if (roomNumString != null) {
            final List<String> rooms = Helper.stringToList(roomNumString);
            if (rooms != null) {
                roomNum.setText(rooms.get(0));
                if (rooms.size() > 1) {
                    ((View) roomNum.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeDefaultRoom(rooms);
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the tap button's measured size for the reveal in onClick.
     */
    private void setSize(int width, int height) {
        mTapWidth = width;
        mTapHeight = height;
    }

    /**
     * Sets up the scene-based screen for API 21 and above. A checked-in guest who has not yet been
     * welcomed first sees the welcome scene, whose tap button is handled in onClick; everyone else
     * goes straight to emptyScene, which leads on to the dashboard scene.
     */
    private void setUpAccToLollipopNAbove(final Organisation organisation) {
        sceneContainer = findViewById(R.id.scene_content);
        final SharedPreferences logInPreferences = ConciergeMobile.getInstance().getSharedPreference();
        // On this path IS_WELCOME is saved only when the welcome reveal ends, so a guest who
        // leaves before tapping sees the welcome card again.
        if (Helper.isGuestCheckedIn() && !logInPreferences.getBoolean(GlobalVar.IS_WELCOME, false)) {
            Scene entryScene = Scene.getSceneForLayout(sceneContainer, R.layout.scene_welcome, this);
            entryScene.setEnterAction(new Runnable() {
                @Override
                public void run() {
                    final TextView tapButton = sceneContainer.findViewById(R.id.tap_button);
                    ImageView welcomeImage = sceneContainer.findViewById(R.id.welcome_hotel_image);
                    TextView hotelName = sceneContainer.findViewById(R.id.welcome_hotel_name);
                    TextView guestName = sceneContainer.findViewById(R.id.guest_name);
                    TextView rooms = sceneContainer.findViewById(R.id.rooms);
                    TextView guests = sceneContainer.findViewById(R.id.guests);
                    TextView checkIn = sceneContainer.findViewById(R.id.check_in);
                    SharedPreferences checkInPreferences = getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, MODE_PRIVATE);
                    hotelName.setText(organisation.getName());
                    rooms.setText(getString(R.string.room_num) + " : " + checkInPreferences.getString(GlobalVar.VAR_USER_ROOM_NUM, ""));
                    Drawable drawable = getResources().getDrawable(R.drawable.light_grey_fully_rounded_button);
                    drawable.setColorFilter(ContextCompat.getColor(DashboardActivity.this, R.color.ten_percent_black_transparent), PorterDuff.Mode.OVERLAY);
                    rooms.setBackground(drawable);
                    // The stored check-in time is converted to a date and shown in the pattern
                    // "EEE, d MMM h:mm a": short day name, day, short month and 12-hour time.
                    checkIn.setText(Helper.getDateInDesiredFormat(Helper.convertStringToDate(checkInPreferences.getString(GlobalVar.USER_CHECK_IN_TIME, "")), "EEE, d MMM h:mm a"));
                    guestName.setText(logInPreferences.getString(GlobalVar.USER_NAME, ""));
                    // The guest count defaults to 1 when none is stored.
                    guests.setText(String.valueOf(checkInPreferences.getInt(GlobalVar.USER_GUESTS, 1)));
                    tapButton.setBackgroundColor(Color.parseColor(Helper.getThemeColor()));

                    // Width is the screen width less 200 px with height 0, which in Picasso keeps
                    // the aspect ratio: a 1080 px wide screen gives an 880 px wide image.
                    ConciergeMobile.getInstance().getPicasso()
                            .load(organisation.getBrandImage())
                            .resize(Helper.getScreenDimensions().first - 200, 0)
                            .error(R.drawable.placeholder_image)
                            .placeholder(R.drawable.placeholder_image)
                            .into(welcomeImage);
                    // The listener is not removed, so every layout pass refreshes the stored size
                    // with the latest measurement.
                    tapButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            setSize(tapButton.getMeasuredWidth(), tapButton.getMeasuredHeight());
                        }
                    });
                    tapButton.setOnClickListener(DashboardActivity.this);
                }
            });
            // entryScenes runs before the welcome scene is entered so emptyScene exists when the
            // tap in onClick transitions to it.
            entryScenes(organisation);
            TransitionManager.go(entryScene);
        } else {
            entryScenes(organisation);
            TransitionManager.go(emptyScene);
        }
    }

    /**
     * Sets up the single-layout screen for versions below API 21. The welcome card is filled from
     * the same preferences as the scene version and stays until its button is tapped; otherwise it
     * is hidden and the dashboard is set up at once.
     */
    private void setUpAccToPreLollipop(final Organisation organisation) {
        final View welcomeView = findViewById(R.id.welcome_view);
        final SharedPreferences logInPreferences = ConciergeMobile.getInstance().getSharedPreference();
        if (Helper.isGuestCheckedIn() && !logInPreferences.getBoolean(GlobalVar.IS_WELCOME, false)) {
            final TextView tapButton = findViewById(R.id.tap_button);
            ImageView welcomeImage = findViewById(R.id.welcome_hotel_image);
            TextView hotelName = findViewById(R.id.welcome_hotel_name);
            TextView guestName = findViewById(R.id.guest_name);
            TextView rooms = findViewById(R.id.rooms);
            TextView guests = findViewById(R.id.guests);
            TextView checkIn = findViewById(R.id.check_in);
            SharedPreferences checkInPreferences = getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, MODE_PRIVATE);
            hotelName.setText(organisation.getName());
            rooms.setText(getString(R.string.room_num) + " : " + checkInPreferences.getString(GlobalVar.VAR_USER_ROOM_NUM, ""));
            Drawable drawable = getResources().getDrawable(R.drawable.light_grey_fully_rounded_button);
            drawable.setColorFilter(ContextCompat.getColor(DashboardActivity.this, R.color.ten_percent_black_transparent), PorterDuff.Mode.OVERLAY);
            rooms.setBackground(drawable);
            checkIn.setText(Helper.getDateInDesiredFormat(Helper.convertStringToDate(checkInPreferences.getString(GlobalVar.USER_CHECK_IN_TIME, "")), "EEE, d MMM h:mm a"));
            guestName.setText(logInPreferences.getString(GlobalVar.USER_NAME, ""));
            guests.setText(String.valueOf(checkInPreferences.getInt(GlobalVar.USER_GUESTS, 1)));
            tapButton.setBackgroundColor(Color.parseColor(Helper.getThemeColor()));
            // Here the image width is the screen width less 160 px, again with the height left for
            // Picasso to scale.
            ConciergeMobile.getInstance().getPicasso()
                    .load(organisation.getBrandImage())
                    .resize(Helper.getScreenDimensions().first - 160, 0)
                    .error(R.drawable.placeholder_image)
                    .placeholder(R.drawable.placeholder_image)
                    .into(welcomeImage);
            // A tap marks the guest as welcomed, sets up the dashboard from the activity layout
            // and collapses the card.
            tapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logInPreferences.edit().putBoolean(GlobalVar.IS_WELCOME, true).apply();
                    setUpDashboard(organisation, true);
                    Helper.collapse(welcomeView);
                }
            });
            welcomeView.setVisibility(View.VISIBLE);
        } else {
            welcomeView.setVisibility(View.GONE);
            setUpDashboard(organisation, true);

        }
    }

    /**
     * Binds the dashboard views, applies the organisation's color, builds the drawer and starts
     * the module load. isActivity true reads the views from the activity layout; false reads them
     * from sceneContainer, as the dashboard scene's enter action does. Every call injects a new
     * drawer and schedules a new fetch, so onRestart's rebuild repeats all of it.
     */
    private void setUpDashboard(Organisation organisation, boolean isActivity) {
        ImageView hotelLogo;
        RecyclerView recyclerView;
        Toolbar toolbar;
        final SharedPreferences logInPreferences = ConciergeMobile.getInstance().getSharedPreference();
        if (isActivity) {
            moduleContainer = findViewById(R.id.module_container);
            errorContainer = findViewById(R.id.error_container);
            loadingContainer = findViewById(R.id.loading_container);
            hotelLocation = findViewById(R.id.hotel_location);
            logoHotelLocation = findViewById(R.id.logo_hotel_location);
            logoCardUnderline = findViewById(R.id.logo_card_underline);
            bottomMessage = findViewById(R.id.bottom_message);
            recyclerView = findViewById(R.id.recycler_view);
            hotelLogo = findViewById(R.id.hotel_logo);
            roomNum = findViewById(R.id.hotel_room_num);
            toolbar = findViewById(R.id.toolbar);
            // Only the activity layout shows its container here; the scene path reveals it 500 ms
            // after entering the scene.
            findViewById(R.id.dashboard_container).setVisibility(View.VISIBLE);
        } else {
            moduleContainer = sceneContainer.findViewById(R.id.module_container);
            errorContainer = sceneContainer.findViewById(R.id.error_container);
            loadingContainer = sceneContainer.findViewById(R.id.loading_container);
            hotelLocation = sceneContainer.findViewById(R.id.hotel_location);
            logoHotelLocation = sceneContainer.findViewById(R.id.logo_hotel_location);
            logoCardUnderline = sceneContainer.findViewById(R.id.logo_card_underline);
            bottomMessage = sceneContainer.findViewById(R.id.bottom_message);
            recyclerView = sceneContainer.findViewById(R.id.recycler_view);
            hotelLogo = sceneContainer.findViewById(R.id.hotel_logo);
            roomNum = sceneContainer.findViewById(R.id.hotel_room_num);
            toolbar = sceneContainer.findViewById(R.id.toolbar);
        }
        // Gives the room row a rounded background with a transparent black overlay filter.
        Drawable drawable = getResources().getDrawable(R.drawable.light_grey_fully_rounded_button);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.ten_percent_black_transparent), PorterDuff.Mode.OVERLAY);
        ((View) roomNum.getParent()).setBackground(drawable);
        // Runs after the fields are bound, since it does nothing while any of the checked ones is
        // null.
        updateDashboardViews();

        // The color comes from the stored org color, with black when none is saved.
        int orgColor = Color.parseColor(logInPreferences.getString(GlobalVar.ORG_COLOR, "#000000"));
        ((ProgressBar) loadingContainer.findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(orgColor, PorterDuff.Mode.MULTIPLY);
        // These are found through the activity, which also reaches views inside the scene
        // container.
        findViewById(R.id.below_layer).setBackgroundColor(orgColor);
        findViewById(R.id.info_card_underline).setBackgroundColor(orgColor);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(orgColor);
        // The drawer starts closed, uses the menu layout and is toggled from the toolbar.
        navBuilder = new SlidingRootNavBuilder(this)
                .withDragDistance(160)
                .withMenuOpened(false)
                .withToolbarMenuToggle(toolbar)
                .withMenuLayout(R.layout.menu_drawer)
                .inject();
        // Starts in the loading state; the fetch callbacks move it to grid or error.
        moduleContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);
        // Two columns, with vertical scrolling turned off in the grid itself.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        final int spaceBetweenGridItems = (int) getResources().getDimension(R.dimen.dimen10);
        recyclerView.setLayoutManager(layoutManager);
        // Read once here and captured by the retry button and the first fetch below.
        final String orgToken = logInPreferences.getString(GlobalVar.ORG_TOKEN, null);
        // setUpDrawer is posted so it runs on a later pass of the main thread, after the injected
        // layout is in place.
        if (navBuilder != null && navBuilder.getLayout() != null) {
            navBuilder.getLayout().post(new Runnable() {
                @Override
                public void run() {
                    setUpDrawer(navBuilder);
                }
            });
        }
        if (organisation != null) {
            // ICON dashboards get 1 dp grey dividers and equal padding of dimen10 on all sides;
            // any other type gets the background color and hides the services label.
            if (organisation.getDashboardType().equals("ICON")) {
                Drawable divider1 = ContextCompat.getDrawable(this, R.drawable.grey_line_divider_1dp);
                Drawable divider2 = ContextCompat.getDrawable(this, R.drawable.grey_line_divider_1dp);
                recyclerView.addItemDecoration(new GridDividerItemDecoration(divider1, divider2, 1));
                recyclerView.setPadding(spaceBetweenGridItems, spaceBetweenGridItems, spaceBetweenGridItems, spaceBetweenGridItems);
            } else {
                moduleContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color));
                findViewById(R.id.services_text).setVisibility(View.GONE);
            }
            // The toolbar shows the organisation name followed by the concierge string, and both
            // location views show the name, a comma and the address.
            final String toolbarTitle = organisation.getName() + " " + getString(R.string.concierge);
            final String address = organisation.getName() + ", " + organisation.getAddress();
            TextView toolbarTitleView = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitleView.setText(toolbarTitle);
            hotelLocation.setText(address);
            logoHotelLocation.setText(hotelLocation.getText());
            setRoomNum();
            if (navBuilder != null) {
                TextView hotelName = navBuilder.getLayout().findViewById(R.id.hotel_name);
                hotelName.setText(organisation.getName());
            }
            if (organisation.getTiers() != null) {
                tierList = organisation.getTiers();
            }
            // The cache key is the part of the logo URL after the last slash: "a/b/logo.png" gives
            // "logo.png", and a URL with no slash is used whole because lastIndexOf returns -1.
            final String logoUrl = organisation.getLogo();
            final int lastIndex = logoUrl.lastIndexOf("/");
            final String logoFileName = logoUrl.substring(lastIndex + 1);
            Bitmap bitmap = null;
            String storedLogo = logInPreferences.getString(GlobalVar.ORG_LOGO, null);
            // A stored name that matches loads the saved logo at once. A different stored name
            // marks a stale logo whose file is deleted, looked up as the name plus .webp on API 21
            // and above or .png below, and nothing is loaded from storage then.
            if (storedLogo != null && storedLogo.equals(logoFileName)) {
                bitmap = Helper.loadImageFromStorage(storedLogo);
            } else if (storedLogo != null && !storedLogo.equals(logoFileName)) {
                File savedLogo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    savedLogo = new File(getFilesDir(), storedLogo + ".webp");
                } else {
                    savedLogo = new File(getFilesDir(), storedLogo + ".png");
                }
                Helper.deleteFile(savedLogo);
            }
            if (bitmap != null) {
                hotelLogo.setImageBitmap(bitmap);
            }
            // The download always runs and re-saves the logo under the current name, but it sets
            // the image only when nothing was loaded from storage, so a logo already shown from
            // storage is not replaced.
            final Bitmap cachedBitmap = bitmap;
            Target logoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Helper.saveToInternalStorage(logoFileName, bitmap);
                    logInPreferences.edit().putString(GlobalVar.ORG_LOGO, logoFileName).apply();
                    if (cachedBitmap == null) {
                        hotelLogo.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Height is one ninth of the screen height with the width scaled to match: a 1920 px
            // tall screen gives a 213 px tall logo.
            ConciergeMobile.getInstance().getPicasso()
                    .load(organisation.getLogo())
                    .resize(0, (Helper.getScreenDimensions().second) / 9)
                    .into(logoTarget);
            // Keeps a strong reference to the target so Picasso does not lose it
            hotelLogo.setTag(logoTarget);
            // Retry repeats the first request: pending feedback first for a logged-in user,
            // otherwise the modules directly.
            findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN)) {
                        fetchAnyFeedbackToTake(recyclerView, orgToken, organisation.getDashboardType());
                    } else {
                        fetchAllModulesForOrg(recyclerView, orgToken, organisation.getDashboardType());
                    }
                }
            });
            // The first request starts 300 ms after setup and chooses its path the same way as
            // retry.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN)) {
                        fetchAnyFeedbackToTake(recyclerView, orgToken, organisation.getDashboardType());
                    } else {
                        fetchAllModulesForOrg(recyclerView, orgToken, organisation.getDashboardType());
                    }
                }
            }, 300);
            // With loyalty on, a user with no referral code gets the loyalty introduction when the
            // application's show-loyalty flag is set; a user with one gets the stored tier notice,
            // if any, with the tier id defaulting to 0.
            if (logInPreferences.getBoolean(GlobalVar.ORG_IS_LOYALTY_ENABLED, false)) {
                if (logInPreferences.getString(GlobalVar.USER_REFERRAL_CODE, null) == null) {
                    if (ConciergeMobile.getInstance().isShowLoyaltyDialog()) {
                        showLoyaltyDialog();
                    }
                } else {
                    if (logInPreferences.getString(GlobalVar.USER_LATEST_TIER_NOTIFICATION, null) != null) {
                        notifyTierChangeDialog(logInPreferences.getString(GlobalVar.USER_LATEST_TIER_NOTIFICATION, null),
                                logInPreferences.getInt(GlobalVar.USER_TIER_ID, 0));
                    }
                }
            }
        }
    }

    /**
     * Sets which drawer items show and routes their taps to onClick. Signed out: sign in shown,
     * profile and history hidden. Loyalty on: reward program shown, and for a signed-in user
     * vouchers shown and refer shown only with a verified phone. Loyalty off: reward program,
     * vouchers and refer hidden. Contact and notifications are always shown.
     */
    private void setUpDrawer(SlidingRootNav navBuilder) {
        if (navBuilder != null) {
            final SharedPreferences logInPreferences = ConciergeMobile.getInstance().getSharedPreference();
            final LinearLayout drawerContainer = navBuilder.getLayout().findViewById(R.id.drawer_container);
            TextView signIn = navBuilder.getLayout().findViewById(R.id.menu_sign_in);
            TextView myProfile = navBuilder.getLayout().findViewById(R.id.menu_profile);
            TextView myNotifications = navBuilder.getLayout().findViewById(R.id.menu_notifications);
            TextView myProgress = navBuilder.getLayout().findViewById(R.id.menu_history);
            TextView contact = navBuilder.getLayout().findViewById(R.id.menu_contact_us);
            LinearLayout rewardProgram = navBuilder.getLayout().findViewById(R.id.menu_reward_program);
            TextView vouchers = navBuilder.getLayout().findViewById(R.id.menu_gift_vouchers);
            TextView refer = navBuilder.getLayout().findViewById(R.id.menu_refer);
            LinearLayout close = navBuilder.getLayout().findViewById(R.id.menu_close);

            final boolean isLoggedIn = logInPreferences.getBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN, false);
            if (isLoggedIn) {
                signIn.setVisibility(View.GONE);
                myProfile.setVisibility(View.VISIBLE);
                myProgress.setVisibility(View.VISIBLE);
            } else {
                signIn.setVisibility(View.VISIBLE);
                myProfile.setVisibility(View.GONE);
                myProgress.setVisibility(View.GONE);
            }
            if (logInPreferences.getBoolean(GlobalVar.ORG_IS_LOYALTY_ENABLED, false)) {
                rewardProgram.setVisibility(View.VISIBLE);
                if (isLoggedIn) {
                    if (logInPreferences.getBoolean(GlobalVar.USER_PHONE_VERIFIED, false)) {
                        refer.setVisibility(View.VISIBLE);
                    } else {
                        refer.setVisibility(View.GONE);
                    }
                    vouchers.setVisibility(View.VISIBLE);
                } else {
                    refer.setVisibility(View.GONE);
                    vouchers.setVisibility(View.GONE);
                }
            } else {
                rewardProgram.setVisibility(View.GONE);
                vouchers.setVisibility(View.GONE);
                refer.setVisibility(View.GONE);
            }
            contact.setVisibility(View.VISIBLE);
            myNotifications.setVisibility(View.VISIBLE);

            // Every item shares this activity's onClick, which tells them apart by view id.
            close.setOnClickListener(this);
            signIn.setOnClickListener(this);
            myProfile.setOnClickListener(this);
            myNotifications.setOnClickListener(this);
            myProgress.setOnClickListener(this);
            rewardProgram.setOnClickListener(this);
            vouchers.setOnClickListener(this);
            contact.setOnClickListener(this);
            refer.setOnClickListener(this);
            // The drawer content appears 1500 ms later; onRestart hides it again before a rebuild.
            drawerContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerContainer.setVisibility(View.VISIBLE);
                }
            }, 1500);
        }
    }

    /**
     * Shows the loyalty introduction 2000 ms after the call, with the program name from the
     * preferences and a close button.
     */
    private void showLoyaltyDialog() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog = new Dialog(DashboardActivity.this, R.style.AppDialogTheme);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                    dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                    dialog.getWindow().setDimAmount(0.8f);
                }
                dialog.setContentView(R.layout.dialog_introducing_loyalty);
                RelativeLayout knowMore = dialog.findViewById(R.id.know_more);
                TextView programName = dialog.findViewById(R.id.reward_program_name);
                programName.setText(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_LOYALTY_NAME, ""));
                knowMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Know more does nothing until the organisation has at least one tier.
                        if (tierList != null && !tierList.isEmpty()) {
                            Intent intent = new Intent(DashboardActivity.this, RewardProgramActivity.class);
                            intent.putParcelableArrayListExtra(GlobalVar.TIERS_LIST, new ArrayList<>(tierList));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The application flag is cleared only when the dialog is shown, so one built
                // while the activity is stopped is offered again on the next setup.
                if (isActivityVisible) {
                    ConciergeMobile.getInstance().setShowLoyaltyDialog(false);
                    dialog.show();
                }
            }
        }, 2000);
    }

    /**
     * Arranges the location rows and footer for the user's state. Logged in and checked in: the
     * logo card's location and underline are hidden, the separate location row is shown and tagged
     * "sticky", and the room number refreshes. Otherwise the logo card keeps its location, its
     * parent is tagged "sticky" and spaced by dimen6 and dimen14, and the footer text depends on
     * login alone. Nothing happens before setUpDashboard binds the fields.
     */
    private void updateDashboardViews() {
        if (logoHotelLocation != null && hotelLocation != null && logoCardUnderline != null) {
            if (Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN) && Helper.isGuestCheckedIn()) {
                logoHotelLocation.setVisibility(View.GONE);
                logoCardUnderline.setVisibility(View.GONE);
                bottomMessage.setText(getString(R.string.after_check_in_footer_msg));
                ((View) hotelLocation.getParent()).setVisibility(View.VISIBLE);
                ((View) hotelLocation.getParent()).setTag("sticky");
                ((LinearLayout.LayoutParams) ((LinearLayout) logoHotelLocation.getParent()).getLayoutParams()).bottomMargin = 0;
                ((LinearLayout) logoHotelLocation.getParent()).setPadding(0, (int) getResources().getDimension(R.dimen.dimen6), 0, 0);
                setRoomNum();
            } else {
                logoHotelLocation.setVisibility(View.VISIBLE);
                logoCardUnderline.setVisibility(View.VISIBLE);
                bottomMessage.setText(
                        getString(Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN) ?
                                R.string.after_sign_in_footer_msg : R.string.before_sign_in_footer_msg));
                ((View) hotelLocation.getParent()).setVisibility(View.GONE);
                ((LinearLayout) logoHotelLocation.getParent()).setTag("sticky");
                ((LinearLayout.LayoutParams) ((LinearLayout) logoHotelLocation.getParent()).getLayoutParams()).bottomMargin = (int) getResources().getDimension(R.dimen.dimen6);
                ((LinearLayout) logoHotelLocation.getParent()).setPadding(0, (int) getResources().getDimension(R.dimen.dimen14), 0, 0);
            }
        }
    }

    /**
     * Wraps the base context with Calligraphy so its font handling applies to the views this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CLOSE_APP && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Back first closes an open drawer, then dismisses a showing tier or loyalty dialog, and only
     * then counts toward exit. Two presses within 2000 ms exit; a second press 2500 ms after the
     * first only shows the toast again and rearms the flag.
     */
    @Override
    public void onBackPressed() {
        if (navBuilder != null && !navBuilder.isMenuClosed()) {
            navBuilder.closeMenu();
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(DashboardActivity.this, "Please click back again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Handles the welcome tap button and every drawer item. Drawer items open their screens,
     * except that the reward program needs a non-empty tier list and close only shuts the menu.
     * The API 21 requirement comes from the circular reveal.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = null;
        switch (id) {
            case R.id.tap_button:
                // The final radius is the container's diagonal: 1080 by 1920 px gives about 2203
                // px, enough to cover the container from any point within it.
                final float finalRadius = (float) Math.hypot(sceneContainer.getWidth(), sceneContainer.getHeight());
                final int location[] = new int[2];
                view.getLocationOnScreen(location);
                final int cx = location[0];
                final int cy = location[1];
                // The center is the button's screen x plus half its width and its screen y less
                // half its height: an 880 by 120 px button at (100, 1700) gives (540, 1640). The
                // reveal grows from a 100 px radius over 500 ms.
                Animator reveal = ViewAnimationUtils.createCircularReveal(sceneContainer, cx + mTapWidth / 2, cy - mTapHeight / 2, 100, finalRadius);
                sceneContainer.setBackgroundColor(Color.parseColor(Helper.getThemeColor()));
                reveal.setDuration(500);
                reveal.setInterpolator(new AccelerateDecelerateInterpolator());
                reveal.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    // When the reveal ends the container turns transparent again and the guest is
                    // marked as welcomed.
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        sceneContainer.setBackgroundColor(Color.TRANSPARENT);
                        ConciergeMobile.getInstance().getSharedPreference().edit().putBoolean(GlobalVar.IS_WELCOME, true).apply();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                reveal.start();
                // The move to emptyScene starts together with the reveal; its enter action then
                // continues to the dashboard scene.
                TransitionManager.go(emptyScene, new ChangeBounds().setDuration(500).setInterpolator(new DecelerateInterpolator()));

                return;
            case R.id.menu_reward_program:
                if (tierList != null && !tierList.isEmpty()) {
                    intent = new Intent(DashboardActivity.this, RewardProgramActivity.class);
                    intent.putParcelableArrayListExtra(GlobalVar.TIERS_LIST, new ArrayList<>(tierList));
                } else {
                    return;
                }
                break;
            case R.id.menu_refer:
                intent = new Intent(DashboardActivity.this, ReferAppActivity.class);
                break;
            case R.id.menu_gift_vouchers:
                intent = new Intent(DashboardActivity.this, VoucherActivity.class);
                break;
            case R.id.menu_contact_us:
                intent = new Intent(DashboardActivity.this, ContactActivity.class);
                break;
            case R.id.menu_close:
                if (!navBuilder.isMenuClosed()) {
                    navBuilder.closeMenu();
                }
                return;
            case R.id.menu_history:
                intent = new Intent(DashboardActivity.this, RequestHistoryActivity.class);
                break;
            case R.id.menu_notifications:
                intent = new Intent(DashboardActivity.this, NotificationsActivity.class);
                break;
            // Sign in passes this class's simple name as the source extra.
            case R.id.menu_sign_in:
                intent = new Intent(DashboardActivity.this, LoginActivity.class);
                intent.putExtra(GlobalVar.SOURCE, DashboardActivity.class.getSimpleName());
                break;
            case R.id.menu_profile:
                intent = new Intent(DashboardActivity.this, LoyaltyProfileActivity.class);
                break;
            // Ids not listed start nothing.
            default:
                return;
        }
        // Every case that breaks has set the intent, so this one call starts the screen for all
        // menu items.
        startActivity(intent);
    }

    /**
     * Needs both the organisation JSON file and a stored org token; without either the activity
     * finishes with no content set. Otherwise the layout and setup path follow the API level, with
     * 21 and above using scenes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gson gson = new Gson();
        String organisationJson = Helper.readJsonFromFile(GlobalVar.ORGANIZATION_JSON);
        String storedOrgToken = ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_TOKEN, null);
        if (organisationJson != null && storedOrgToken != null) {
            organisation = gson.fromJson(organisationJson, Organisation.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setContentView(R.layout.activity_scene_dashboard);
                setUpAccToLollipopNAbove(organisation);
            } else {
                setContentView(R.layout.activity_dashboard);
                setUpAccToPreLollipop(organisation);
            }
        } else {
            finish();
        }
    }

    /**
     * When the user status flag is set, it is cleared, the current drawer is hidden, closed and
     * locked, and the whole setup runs again, which injects a fresh drawer and fetches again.
     * Otherwise only an open drawer is closed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isActivityVisible = true;
        if (Helper.getUserInfoFromPrefBoolean(GlobalVar.USER_STATUS_CHANGED)) {
            ConciergeMobile.getInstance().getSharedPreference().edit().putBoolean(GlobalVar.USER_STATUS_CHANGED, false).apply();
            if (navBuilder != null) {
                navBuilder.getLayout().findViewById(R.id.drawer_container).setVisibility(View.GONE);
                navBuilder.closeMenu();
                navBuilder.setMenuLocked(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setUpAccToLollipopNAbove(organisation);
            } else {
                setUpAccToPreLollipop(organisation);
            }
        } else if (navBuilder != null && !navBuilder.isMenuClosed()) {
            navBuilder.closeMenu();
        }
    }

    /**
     * Also runs after onRestart, so the visible flag is true on both paths back to the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isActivityVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityVisible = false;
    }

    /**
     * Posts one service's rating as JSON. On a reply it drops the rated service from the head of
     * the list, closes this dialog and asks about the next one, and shows the server's message
     * when the status equals the success string. On an error it returns to the rating content and
     * shows the server's message or a generic connection toast.
     */
    public void postFeedback(final String feedbackJson, final List<Service> serviceList, final Dialog dialog, final LinearLayout contentView, final ProgressBar loadingView) {
        StringRequest request = new StringRequest(Request.Method.POST, UrlBuilder.postServiceFeedbackUrl(this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                Logger.logDebugInfo("RequestResponse", response);
                                // The reply is parsed before anything changes, so a parse failure
                                // leaves the list and the dialog as they were.
                                final RequestResponse requestResponse = new Gson().fromJson(response, RequestResponse.class);
                                // Removal must come before the next askServiceFeedback call, which
                                // always reads index 0; an emptied list then ends the chain.
                                serviceList.remove(0);
                                dialog.dismiss();
                                askServiceFeedback(serviceList);
                                // The toast appears only for a success status with a message,
                                // after the next dialog has already been shown.
                                if (requestResponse != null && requestResponse.getStatus().equals(getString(R.string.success))) {
                                    if (requestResponse.getMessage() != null) {
                                        TastyToast.makeText(DashboardActivity.this, requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A reply that cannot be read brings the content back, as an error
                                // does, so the rating can be sent again.
                                contentView.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logErrorException("ERROR", "error => " + error.toString());
                contentView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                // A response body is decoded as UTF-8 and read as a RequestResponse.
                if (error.networkResponse != null) {
                    String result = null;
                    try {
                        result = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (result != null) {
                        try {
                            RequestResponse requestResponse = new Gson().fromJson(result, RequestResponse.class);
                            if (requestResponse != null && requestResponse.getMessage() != null) {
                                TastyToast.makeText(DashboardActivity.this, requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            }
                            // When the server sent a JSON body, only its message is shown, or
                            // nothing at all. The generic connection toast is used only when there
                            // is no body or it is not JSON, such as a gateway's error page.
                            return;
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
                TastyToast.makeText(DashboardActivity.this, getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        }) {
            // The body is the feedback JSON as UTF-8 bytes; a null JSON gives no body.
            @Override
            public byte[] getBody() {
                byte[] body = null;
                try {
                    body = feedbackJson == null ? null : feedbackJson.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            // Same three headers as the pending-feedback request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                params.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                SharedPreferences pref = getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, MODE_PRIVATE);
                params.put(GlobalVar.USER_TOKEN, pref.getString(GlobalVar.USER_TOKEN, ""));
                return params;
            }
        };
        // One attempt only, as with the other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ConciergeMobile.getInstance().getRequestQueue().add(request);
    }
}
