/*
 * Shows one notification passed as a Parcelable under GlobalVar.MODULE_OBJECT, using a single
 * layout for two kinds picked by getType(). For "voucher", the message is JSON that Gson decodes
 * into a Voucher, which fills the image, code, expiry line and description. For "info", the
 * message may be a JSON object with an "image" URL; the body text is shown, and the expiry,
 * separator and code views are hidden. The image URL is kept in the thumbnail's tag so that
 * tapping it lets openImageDialog load the same URL full screen. Any other type only sets the
 * title.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Notification;
import com.alnorel.mobileconcierge.model.Voucher;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationDetailActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView notificationTitle, messageSeparator, notificationMessage, voucherCode, voucherExpiry;
        ImageView voucherThumbnail;

        // The action bar is set up before setContentView; the title is set later, once the
        // notification has been read.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setElevation(2f);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_notification_detail);

        voucherThumbnail = findViewById(R.id.voucher_thumbnail);
        notificationTitle = findViewById(R.id.notification_title);
        voucherExpiry = findViewById(R.id.voucher_expiry);
        voucherCode = findViewById(R.id.voucher_code);
        notificationMessage = findViewById(R.id.notification_message);
        messageSeparator = findViewById(R.id.message_separator);


        if (getIntent() != null && getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT) != null) {
            Notification notification = getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, notification.getTitle()));
            // Below, first is used as the width and second as the height of the screen.
            Pair<Integer, Integer> screenSize = Helper.getScreenDimensions();
            switch (notification.getType()) {
                case "voucher":
                    voucherCode.setVisibility(View.VISIBLE);
                    Voucher voucher = new Gson().fromJson(notification.getMessage(), Voucher.class);

                    // The image is resized to full screen width by a third of the screen height
                    // plus 100 px, so a 1080 by 1920 screen gives 1080 by 740. Picasso needs this
                    // resize target before centerCrop can crop to it.
                    ConciergeMobile.getInstance().getPicasso()
                            .load(voucher.getImage())
                            .resize(screenSize.first, (screenSize.second / 3) + 100)
                            .centerCrop()
                            .placeholder(R.drawable.placeholder_image)
                            .error(R.drawable.placeholder_image)
                            .into(voucherThumbnail);
                    // openImageDialog reads this tag back as a String URL.
                    voucherThumbnail.setTag(voucher.getImage());
                    Date expiryDate = Helper.convertToDateFormat(voucher.getExpiry(), GlobalVar.DATE_TIME_FORMAT);
                    // The expiry is compared with the current time. A voucher already past it
                    // shows the expired text in red; otherwise the line reads valid_till and the
                    // date in the extensive format.
                    if (new Date().after(expiryDate)) {
                        voucherExpiry.setText(getString(R.string.voucher_expired));
                        voucherExpiry.setTextColor(Color.RED);
                    } else {
                        String voucherExpiryMsg = getString(R.string.valid_till) + " " + Helper.getDateInDesiredFormat(Helper.convertToDateFormat(voucher.getExpiry(), GlobalVar.DATE_TIME_FORMAT), GlobalVar.EXTENSIVE_DATE_TIME_FORMAT);
                        // Every "at " in the formatted line, trailing space included, is removed
                        // before display.
                        voucherExpiry.setText(voucherExpiryMsg.replace("at ", ""));
                    }
                    voucherCode.setText(voucher.getVoucher());
                    notificationMessage.setText(voucher.getDescription());
                    break;
                case "info":
                    // imageURL stays null when the message is null, is not valid JSON, or has no
                    // "image" key, since getString throws JSONException for a missing key. The
                    // catch only prints the error, so the thumbnail is hidden instead.
                    String imageURL = null;
                    try {
                        if (notification.getMessage() != null) {
                            JSONObject imageObject = new JSONObject(notification.getMessage());
                            imageURL = imageObject.getString("image");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (imageURL != null) {
                        voucherThumbnail.setVisibility(View.VISIBLE);
                        ConciergeMobile.getInstance().getPicasso()
                                .load(imageURL)
                                .resize(screenSize.first, (screenSize.second / 3) + 100)
                                .centerCrop()
                                .placeholder(R.drawable.placeholder_image)
                                .error(R.drawable.placeholder_image)
                                .into(voucherThumbnail);
                        voucherThumbnail.setTag(imageURL);
                    } else {
                        voucherThumbnail.setVisibility(View.GONE);
                    }
                    voucherExpiry.setVisibility(View.GONE);
                    messageSeparator.setVisibility(View.GONE);
                    voucherCode.setVisibility(View.GONE);
                    // The body is shown rather than the message, because for this type the message
                    // carries the JSON image data.
                    notificationMessage.setText(notification.getBody());
                    break;
            }


            // The listener is set for every type; an info notification without an image has its
            // thumbnail GONE, so it cannot be tapped.
            voucherThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageDialog(v);
                }
            });
            notificationTitle.setText(notification.getTitle());

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }


    /**
     * Opens a full-screen dialog with no title bar that loads the URL held in the tapped view's
     * tag, so the view's tag must be a String. The dialog closes from the close icon, the back key
     * or a touch outside the image.
     */
    public void openImageDialog(View view) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);

        ImageView dialogBanner = dialog.findViewById(R.id.dialogImage);
        ImageView closeIcon = dialog.findViewById(R.id.close_dialog);

        ConciergeMobile.getInstance().getPicasso()
                .load((String) view.getTag())
                .placeholder(R.drawable.placeholder_icon)
                .error(R.drawable.placeholder_icon)
                .into(dialogBanner);


        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
