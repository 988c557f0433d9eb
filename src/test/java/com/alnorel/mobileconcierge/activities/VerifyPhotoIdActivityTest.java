/*
 * Uploads a photo ID picture from the profile screen. The ID type is picked from a dialog, and a
 * PNG written to the app's files directory is returned through the chooser result. A failed upload
 * must be reported and leave no status. After a successful upload, the screen shows Pending and
 * the server's guest record holds the chosen type and a file whose bytes match the picture. The
 * hotel then marks the document verified, and a new profile screen must show that.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import servers.Servers;

import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyPhotoIdActivityTest {

    @Test
    public void j34_uploadAPassportPicture() throws IOException {
        TestSupport.signIn();
        LoyaltyProfileActivity profile = Robolectric.buildActivity(LoyaltyProfileActivity.class).setup().get();
        profile.findViewById(R.id.profile_photo_id).performClick();
        VerifyPhotoIdActivity activity = Robolectric.buildActivity(VerifyPhotoIdActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        View upload = activity.findViewById(R.id.upload_button);
        // Upload is disabled, and no status is shown, until a picture has been chosen.
        assertFalse(upload.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.photo_id_status).getVisibility());

        activity.findViewById(R.id.photo_id_type).performClick();
        MaterialDialog types = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is filled on the main looper, so it is run before the first row is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = types.getRecyclerView();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        types.getActionButton(DialogAction.POSITIVE).performClick();
        // The first entry in the type list is Passport, and it shows on the screen once OK is
        // pressed.
        assertEquals("Passport", text(activity, R.id.photo_id_type));

        // The picker answers with a picture on the device.
        Bitmap picture = Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(activity.getFilesDir(), "passport.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.choose_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's result is delivered as OK with the file's URI, as the system picker would
        // return it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(upload.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_id_container).getVisibility());

        // A failed upload, here a gateway's error page, is told.
        TestSupport.gateway("down=profile/document");
        upload.performClick();
        TestSupport.waitFor(() -> "Could not upload the file".equals(ShadowToast.getTextOfLatestToast()));
        // The failed upload leaves the status hidden, so no Pending state is shown for a file the
        // server lacks.
        assertEquals(View.GONE, activity.findViewById(R.id.photo_id_status).getVisibility());
        TestSupport.gateway("down=");

        upload.performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.photo_id_status).getVisibility() == View.VISIBLE);
        assertEquals("Pending", text(activity, R.id.photo_id_status));
        assertEquals("Your document is uploaded; the hotel will verify it shortly", ShadowToast.getTextOfLatestToast());
        JsonObject id = VerifyPhoneActivityTest.guest(TestSupport.GUEST_EMAIL).getAsJsonObject("photo_id");
        assertEquals("Passport", id.get("type").getAsString());
        // The bytes at the stored URL must equal the saved file, so the upload altered nothing.
        assertArrayEquals(Files.readAllBytes(file.toPath()), download(id.get("url").getAsString()));

        // The hotel checks the document; the guest's profile shows it verified.
        Servers.call("POST", "https://backend.example/hotel/document", "email=" + TestSupport.GUEST_EMAIL + "&status=VERIFIED");
        LoyaltyProfileActivity again = Robolectric.buildActivity(LoyaltyProfileActivity.class).setup().get();
        TestSupport.waitFor(() -> text(again, R.id.profile_photo_id).equals("Photo ID: Passport (Verified)"));
    }

    /**
     * Fetches a URL over HTTPS and returns the whole body. The try-with-resources block closes the
     * input stream.
     */
    private static byte[] download(String url) throws IOException {
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
