/*
 * A single Robolectric test follows the dashboard's contact menu into the contact screen and
 * checks the hotel's name and phone, the phone call that waits for permission, the email intent
 * and the map's centre and marker. The next helper returns the intent a screen started, so each
 * tap's result is read from it.
 */
package com.alnorel.mobileconcierge.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.airbnb.android.airmapview.AirMapMarker;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.fragments.AirMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.alnorel.mobileconcierge.TestSupport.next;
import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    @Test
    public void j12_contactTheHotelByCallEmailAndMap() {
        TestSupport.signIn();
        DashboardActivity dashboard = TestSupport.dashboard();
        dashboard.findViewById(R.id.menu_contact_us).performClick();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, next(dashboard)).setup().get();
        assertEquals("The Aravali Grand, 14 Barakhamba Road, Connaught Place, New Delhi 110001", text(contact, R.id.hotel_name));
        assertEquals("+91 11 4000 1234", text(contact, R.id.hotel_phone));

        // Calling needs the phone permission: the guest is asked for it first, then the tap dials.
        contact.findViewById(R.id.call_container).performClick();
        // Without the CALL_PHONE permission, the first tap starts a permission request instead of
        // a call.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(contact).getAction());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(contact).getLastRequestedPermission().requestedPermissions);
        shadowOf(contact.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.call_container).performClick();
        // Once the permission is granted, the same tap starts ACTION_CALL with a tel: URI of the
        // shown number.
        Intent call = next(contact);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+91 11 4000 1234", call.getDataString());

        contact.findViewById(R.id.email_container).performClick();
        // The email intent is wrapped, so the intent with the address is read from EXTRA_INTENT.
        Intent email = next(contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{"stay@aravaligrand.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        AirMapFragment map = (AirMapFragment) contact.getSupportFragmentManager().findFragmentById(R.id.map_container);
        // Idling lets the map settle before its centre is read.
        HotelInfoActivityTest.idle();
        assertEquals(28.6304, map.airMapView.getCenter().latitude, 1e-6);
        AirMapMarker<?> marker = map.airMapView.getMarkers().get(0);
        assertEquals("The Aravali Grand, 14 Barakhamba Road, Connaught Place, New Delhi 110001", marker.getTitle());
    }
}
