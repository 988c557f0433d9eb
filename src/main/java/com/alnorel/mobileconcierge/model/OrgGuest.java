/*
 * Bundles an organisation, a user and a check-in into one Parcelable, with each part written and
 * read through writeParcelable and readParcelable. The parcel order is organisation, user, then
 * check-in, which differs from the field declaration order, and the constructor must follow it.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrgGuest implements Parcelable {
    private CheckIn checkin;
    private Organisation organisation;
    private User user;

    private OrgGuest(Parcel in) {
        // Each read passes that type's class loader so the class name stored by writeParcelable
        // can be resolved. A part written as null reads back as null.
        organisation = in.readParcelable(Organisation.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
        checkin = in.readParcelable(CheckIn.class.getClassLoader());
    }

    public static final Creator<OrgGuest> CREATOR = new Creator<OrgGuest>() {
        @Override
        public OrgGuest createFromParcel(Parcel in) {
            return new OrgGuest(in);
        }

        @Override
        public OrgGuest[] newArray(int size) {
            return new OrgGuest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public CheckIn getCheckIn() {
        return checkin;
    }

    public Organisation getOrganisation() {
        return organisation;
    }

    public User getUser() {
        return user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(organisation, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(checkin, flags);
    }
}
