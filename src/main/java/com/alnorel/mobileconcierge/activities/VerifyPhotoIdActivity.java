/*
 * Shows the user's stored photo ID and lets them replace it with an image or PDF picked from the
 * device, tagged with a chosen document type. onCreate calls setDataInFields, which reads the
 * saved ID from shared preferences, shows it and disables the upload button. choosePhotoId opens
 * the picker, and onActivityResult previews the chosen file, enables the button and attaches the
 * upload handler. uploadFileToServer sends the file and, on success, writes the returned record
 * back to the same preference keys that setDataInFields reads the next time the screen opens. The
 * one-element photoIdTypes array holds the document type and is shared between the saved state and
 * the type-picker callback.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.PhotoId;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.alnorel.mobileconcierge.widgets.VolleyMultipartRequest;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VerifyPhotoIdActivity extends AppCompatActivity {
    private TextView photoIdTypeDropDown;
    private TextView uploadButton;
    /**
     * Request code that onActivityResult matches to know a result came from the file picker
     * started in choosePhotoId; any other code goes to the superclass.
     */
    private static final int PICKFILE_RESULT_CODE = 6;
    private LinearLayout imageIdContainer, pdfIdContainer;
    private TextView pdfNameField;
    private ImageView imagePhotoId;
    private TextView photoIdStatus;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Dims the view to 20% opacity as well as disabling it, so a disabled button also looks
     * disabled; enableButton undoes both.
     */
    private void disableButton(View view) {
        view.setAlpha(0.2f);
        view.setEnabled(false);
    }

    private void enableButton(View view) {
        view.setAlpha(1.0f);
        view.setEnabled(true);
    }

    /**
     * Must run after setContentView, because every view here is looked up by id in the inflated
     * layout. It binds the fields used by the other methods, applies the theme color, shows the
     * saved photo ID and wires the type picker.
     */
    private void setDataInFields() {
        TextView chooseButton = findViewById(R.id.choose_button);
        LinearLayout circleLayout = findViewById(R.id.circle_drawable);
        photoIdTypeDropDown = findViewById(R.id.photo_id_type);
        uploadButton = findViewById(R.id.upload_button);
        imageIdContainer = findViewById(R.id.image_id_container);
        pdfIdContainer = findViewById(R.id.pdf_id_container);
        pdfNameField = findViewById(R.id.pdf_name);
        imagePhotoId = findViewById(R.id.image_photo_id);
        photoIdStatus = findViewById(R.id.photo_id_status);
        TextView iconContainer = findViewById(R.id.icon_container);
        View sceneBg = findViewById(R.id.scene_bg);
        // Color.parseColor throws IllegalArgumentException if the theme color string is not a
        // valid color, so a bad value stops the screen from building.
        int themeColor = Color.parseColor(Helper.getThemeColor());
        sceneBg.setBackgroundColor(Color.parseColor(Helper.getThemeColor()));
        iconContainer.setBackgroundColor(themeColor);
        // Assumes the circle layout's background is a LayerDrawable with a GradientDrawable layer
        // whose id is circle_color; any other background shape throws ClassCastException, and a
        // missing layer leaves a null to call setColor on.
        GradientDrawable gradientDrawable = (GradientDrawable) ((LayerDrawable) circleLayout.getBackground())
                .findDrawableByLayerId(R.id.circle_color);
        gradientDrawable.setColor(themeColor);
        // A single drawable instance is tinted with the theme color and set as the background of
        // both the choose and upload buttons.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.light_grey_fully_rounded_button);
        assert drawable != null;
        drawable.setColorFilter(themeColor, PorterDuff.Mode.OVERLAY);
        chooseButton.setBackground(drawable);
        uploadButton.setBackground(drawable);

        SharedPreferences prefs = ConciergeMobile.getInstance().getSharedPreference();
        // A one-element array lets the anonymous click listener below replace the type, since
        // locals it captures must be effectively final. It starts as the saved type (null if none)
        // and is overwritten by each dialog selection.
        final String[] photoIdTypes = {prefs.getString(GlobalVar.USER_PHOTO_ID_TYPE, null)};
        if (photoIdTypes[0] != null) {
            photoIdTypeDropDown.setText(photoIdTypes[0]);
            photoIdTypeDropDown.setTextColor(ContextCompat.getColor(this, R.color.grey_black));
            final String photoIdUrl = prefs.getString(GlobalVar.USER_PHOTO_ID, null);
            String photoIdFormat = prefs.getString(GlobalVar.USER_PHOTO_ID_FORMAT, "");
            // The format is matched without regard to case against "image" and "pdf". Any other
            // value, including the "" default, shows neither preview, but the status badge is
            // still shown.
            if (photoIdFormat.equalsIgnoreCase("image")) {
                imageIdContainer.setVisibility(View.VISIBLE);
                pdfIdContainer.setVisibility(View.GONE);
                if (photoIdUrl != null) {
                    // A width of 0 lets Picasso keep the aspect ratio while the height is a
                    // quarter of the screen height; on a 1920 px tall screen the preview is 480 px
                    // high.
                    ConciergeMobile.getInstance().getPicasso()
                            .load(photoIdUrl)
                            .resize(0, Helper.getScreenDimensions().second / 4)
                            .into(imagePhotoId);
                }
                imageIdContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // openImageDialog is given a null file, so it loads the URL stored in the
                        // view's tag; the URL can be null if only the type was saved.
                        view.setTag(photoIdUrl);
                        openImageDialog(view, null);
                    }
                });
            } else if (photoIdFormat.equalsIgnoreCase("pdf")) {
                imageIdContainer.setVisibility(View.GONE);
                pdfIdContainer.setVisibility(View.VISIBLE);
                // The label is built from the type alone, so a saved type "Passport" is shown as
                // "Passport.pdf" whatever the remote file is called.
                String pdfName = photoIdTypes[0] + ".pdf";
                pdfNameField.setText(pdfName);
                pdfIdContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the remote URL to whichever app handles ACTION_VIEW for it.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(photoIdUrl));
                        startActivity(i);
                    }
                });
            }
            photoIdStatus.setVisibility(View.VISIBLE);
            // Upper-casing lets a stored "pending" match "PENDING". The "" default matches no
            // case, so the badge keeps its layout text.
            setPhotoIdStatus(prefs.getString(GlobalVar.USER_PHOTO_ID_STATUS, "").toUpperCase());
        } else {
            imageIdContainer.setVisibility(View.GONE);
            pdfIdContainer.setVisibility(View.GONE);
            photoIdStatus.setVisibility(View.GONE);
        }
        // Uploading stays off until onActivityResult receives a picked file, even when an ID was
        // already saved.
        disableButton(uploadButton);
        photoIdTypeDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] photoIdArr = getResources().getStringArray(R.array.photo_id_documents);
                // Preselects the first entry when no type was saved; a saved type that is not in
                // the array gives indexOf's -1, which is passed through unchanged.
                int defaultSelectedIndex = 0;
                if (photoIdTypes[0] != null) {
                    List<String> photoIdList = Arrays.asList(photoIdArr);
                    defaultSelectedIndex = photoIdList.indexOf(photoIdTypes[0]);
                }
                new MaterialDialog.Builder(VerifyPhotoIdActivity.this)
                        .title(getString(R.string.id_document).toUpperCase())
                        .titleGravity(GravityEnum.CENTER)
                        .typeface("montserratmedium.otf", "montserratlight.otf")
                        .items(R.array.photo_id_documents)
                        .itemsCallbackSingleChoice(defaultSelectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The visible label is what the upload handler checks, so changing
                                // it here is what lets an upload go ahead.
                                photoIdTypeDropDown.setText(text);
                                photoIdTypeDropDown.setTextColor(ContextCompat.getColor(VerifyPhotoIdActivity.this, R.color.black));
                                photoIdTypes[0] = String.valueOf(text);
                                return true; // allow selection
                            }
                        })
                        .positiveText(R.string.choose)
                        .show();
            }
        });
    }

    /**
     * Sets the badge text and background color for the three known statuses. Any other string
     * leaves the badge's current text and color unchanged.
     */
    private void setPhotoIdStatus(String status) {
        switch (status) {
            case "PENDING":
                photoIdStatus.setText(getString(R.string.status_pending));
                photoIdStatus.setBackgroundColor(ContextCompat.getColor(VerifyPhotoIdActivity.this, R.color.book_event_color));
                break;
            case "VERIFIED":
                photoIdStatus.setText(getString(R.string.status_verified));
                photoIdStatus.setBackgroundColor(ContextCompat.getColor(VerifyPhotoIdActivity.this, R.color.dark_green));
                break;
            case "REJECTED":
                photoIdStatus.setText(getString(R.string.status_rejected));
                photoIdStatus.setBackgroundColor(ContextCompat.getColor(VerifyPhotoIdActivity.this, R.color.red));
                break;
        }
    }

    /**
     * Shows a blocking progress dialog, then queues a multipart request that carries the file as
     * the "document" part and the type as the "type" parameter, with the org and user tokens as
     * headers. Both listeners dismiss the dialog and show a toast.
     */
    private void uploadFileToServer(File file, String photoIdType) {
        final SimpleArcDialog progressDialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        // The spinner uses the organisation color from preferences, falling back to "#000000" when
        // none is stored.
        configuration.setColors(new int[]{Color.parseColor(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_COLOR, "#000000"))});
        configuration.setText(getString(R.string.please_wait));
        progressDialog.setConfiguration(configuration);
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by the user, so it stays up until one of the listeners
        // below closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(UrlBuilder.uploadIdUrl(VerifyPhotoIdActivity.this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        Logger.logDebugInfo("RequestResponse", res);
                        RequestResponse resData = null;
                        try {
                            resData = new Gson().fromJson(res, RequestResponse.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // Dismissed before the status branch, so it closes whether the response
                        // counts as a success or a failure.
                        progressDialog.dismiss();
                        // Gson returns null for an empty body, resData stays null for a body that is
                        // not JSON, and only the exact status "success" counts.
                        if (resData != null && "success".equals(resData.getStatus())) {
                            // The badge is set to PENDING locally, whatever status the server
                            // returns in its photo ID record.
                            photoIdStatus.setVisibility(View.VISIBLE);
                            setPhotoIdStatus("PENDING");
                            // store these values in shared pref
                            PhotoId photoId = resData.getPhotoId();
                            // Preferences change only when the response carries a photo ID record;
                            // apply() writes them in the background, and setDataInFields reads
                            // these four keys the next time it runs.
                            if (photoId != null) {
                                SharedPreferences.Editor prefsEditor = ConciergeMobile.getInstance().getSharedPreference().edit();
                                prefsEditor.putString(GlobalVar.USER_PHOTO_ID, photoId.getUrl());
                                prefsEditor.putString(GlobalVar.USER_PHOTO_ID_STATUS, photoId.getStatus());
                                prefsEditor.putString(GlobalVar.USER_PHOTO_ID_FORMAT, photoId.getFormat());
                                prefsEditor.putString(GlobalVar.USER_PHOTO_ID_TYPE, photoId.getType());
                                prefsEditor.apply();
                            }
                            TastyToast.makeText(VerifyPhotoIdActivity.this, resData.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                        } else {
                            TastyToast.makeText(VerifyPhotoIdActivity.this, getString(R.string.error_uploading_file), TastyToast.LENGTH_SHORT, TastyToast.DEFAULT);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Volley leaves networkResponse null when no HTTP response came back (for
                        // example no connection or a timeout), so the body is logged only when
                        // present, decoded as UTF-8.
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            try {
                                Logger.logErrorException("ERROR", "error => " + new String(response.data, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        progressDialog.dismiss();
                        TastyToast.makeText(VerifyPhotoIdActivity.this, getString(R.string.error_uploading_file), TastyToast.LENGTH_SHORT, TastyToast.DEFAULT);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Both tokens are read from preferences each time Volley asks for the headers.
                params.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                params.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                return params;
            }
        };
        volleyMultipartRequest.addFile("document", file.getPath());
        // Spaces in the type become underscores, so "Driving Licence" is sent as
        // "Driving_Licence".
        volleyMultipartRequest.addParam("type", photoIdType.replace(" ", "_"));
        // With a maximum of -1 retries, Volley's retry count of 1 after the first failure already
        // exceeds the maximum, so a failed upload is not retried.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ConciergeMobile.getInstance().getRequestQueue().add(volleyMultipartRequest);

    }

    /**
     * Builds a GET_CONTENT chooser limited to images and PDFs that are stored locally and can be
     * opened as streams; the result comes back to onActivityResult under PICKFILE_RESULT_CODE.
     */
    public void choosePhotoId(View view) {
        String[] mimeTypes = {"image/*", "application/pdf"};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            StringBuilder mimeTypesStr = new StringBuilder();
            for (String mimeType : mimeTypes) {
                mimeTypesStr.append(mimeType).append("|");
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent, "ChooseFile"), PICKFILE_RESULT_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                // A cancelled pick or a result with no data is ignored and leaves the screen as it
                // was.
                if (resultCode == RESULT_OK && data != null) {
                    String mimeType = Helper.getMimeType(data.getData());
                    String filePath = Helper.getPath(this, data.getData());
                    // The path and MIME type are resolved by Helper from the content URI. If
                    // either is null the user gets a warning and nothing on screen changes.
                    if (mimeType != null && filePath != null) {
                        final File file = new File(filePath);
                        // A substring match, so "image/png" takes the image branch and
                        // "application/pdf" the PDF branch.
                        if (mimeType.contains("image")) {
                            imageIdContainer.setVisibility(View.VISIBLE);
                            pdfIdContainer.setVisibility(View.GONE);
                            ConciergeMobile.getInstance().getPicasso()
                                    .load(file)
                                    .resize(0, Helper.getScreenDimensions().second / 4)
                                    .into(imagePhotoId);
                            // The badge is hidden because it describes the previously uploaded ID,
                            // not this file, which has not been sent yet.
                            photoIdStatus.setVisibility(View.GONE);
                            enableButton(uploadButton);
                            imageIdContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Passing the file makes openImageDialog load the local file
                                    // instead of reading a URL from the tag.
                                    view.setTag(file);
                                    openImageDialog(view, file);
                                }
                            });
                        } else if (mimeType.contains("pdf")) {
                            imageIdContainer.setVisibility(View.GONE);
                            pdfIdContainer.setVisibility(View.VISIBLE);
                            pdfNameField.setText(file.getName());
                            enableButton(uploadButton);
                            photoIdStatus.setVisibility(View.GONE);
                            pdfIdContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Helper.openDocument(VerifyPhotoIdActivity.this, file);
                                }
                            });
                        }
                        // Replaces any earlier upload handler, so the button always sends the most
                        // recently picked file.
                        uploadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A label that still shows the select_document prompt means no
                                // type has been chosen, so the user is warned instead of
                                // uploading.
                                if (!photoIdTypeDropDown.getText().equals(getString(R.string.select_document))) {
                                    uploadFileToServer(file, photoIdTypeDropDown.getText().toString());
                                } else {
                                    TastyToast.makeText(VerifyPhotoIdActivity.this, getString(R.string.please_select_document), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                                }
                            }
                        });
                    } else {
                        TastyToast.makeText(this, getString(R.string.you_can_upload_images_or_pdf), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_photo_id);
        // mutate() gives this drawable its own state, so tinting it white does not change other
        // uses of back_icon. requireNonNull throws at once if the drawable cannot be loaded.
        Drawable backArrowDrawable = Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.back_icon)).mutate();
        backArrowDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(backArrowDrawable);
        setSupportActionBar(toolbar);
        setDataInFields();
    }


    /**
     * Every menu item, including the toolbar's navigation icon, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Opens a full-screen dialog showing the photo ID, with a placeholder while it loads or if
     * loading fails. The source is the file when one is given, otherwise the URL string stored as
     * the clicked view's tag.
     */
    public void openImageDialog(View view, final File file) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        //setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        final ImageView dialogImage = dialog.findViewById(R.id.dialogImage);
        ImageView closeButton = dialog.findViewById(R.id.close_dialog);
        RequestCreator requestCreator;
        if (file == null) {
            // Casts the tag to String, so a caller must set a URL string (or null) as the tag
            // before calling with a null file.
            requestCreator = ConciergeMobile.getInstance().getPicasso().load((String) view.getTag());
        } else {
            requestCreator = ConciergeMobile.getInstance().getPicasso().load(file);
        }
        requestCreator.placeholder(R.drawable.placeholder_icon)
                .error(R.drawable.placeholder_icon)
                .into(dialogImage);
        // The dialog closes on a touch outside it, on back, or from the close button wired below.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
