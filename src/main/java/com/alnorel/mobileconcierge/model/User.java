/*
 * Holds a guest's profile and session data: contact details, credentials and sign-in provider,
 * birth and anniversary dates, verification flags, photo ID, address, loyalty status and tiers. It
 * is filled by Gson from JSON or built from supplied values, and passed between components as a
 * Parcel. String fields start as empty strings, so they are non-null after any constructor, though
 * unparcelling a null string can still store null. writeToParcel and the Parcel constructor share
 * a seventeen-field order that must stay aligned.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User implements Parcelable {

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private int id;

    /**
     * Empty-string defaults keep getters from returning null for fields a constructor does not
     * set.
     */
    private String name = "";

    private String email = "";

    private String phone = "";

    private String token = "";

    private String password = "";

    private String dob = "";

    private String anniversary = "";

    @SerializedName("country_code")
    private int countryCode;

    @SerializedName("token_provider")
    private String provider = "";

    @SerializedName("image")
    private String picUrl = "";

    /**
     * Kept as an int from JSON; only the value 1 counts as verified, so 0, 2 or a missing key all
     * read as false.
     */
    @SerializedName("email_verified")
    private int isEmailVerified;

    @SerializedName("phone_verified")
    private int isPhoneVerified;

    @SerializedName("photo_id")
    private PhotoId photoId;

    private Location address;

    @SerializedName("guest_loyalty")
    private GuestLoyalty guestLoyalty;

    private List<Tier> tiers;

    public User () {

    }

    /**
     * Constructor for profile details; token, password and provider stay empty strings and id
     * stays 0.
     */
    public User (String name, String email, int countryCode, String phone,
                 String picUrl, String dob, String anniversary) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.countryCode = countryCode;
        this.dob = dob;
        this.picUrl = picUrl;
        this.anniversary = anniversary;
    }

    /**
     * Constructor for a provider-based sign-in; phone, dob and anniversary stay empty and
     * countryCode stays 0.
     */
    public User (String name, String email, String picUrl, String provider) {
        this.name = name;
        this.email = email;
        this.picUrl = picUrl;
        this.provider = provider;
    }


    /**
     * Same as the four-argument provider constructor, but also records the date of birth.
     */
    public User (String name, String email, String picUrl, String dob, String provider) {
        this.name = name;
        this.email = email;
        this.picUrl = picUrl;
        this.provider = provider;
        this.dob = dob;
    }

    protected User (Parcel in) {
        id = in.readInt();
        name = in.readString();
        email = in.readString();
        phone = in.readString();
        token = in.readString();
        password = in.readString();
        dob = in.readString();
        anniversary = in.readString();
        countryCode = in.readInt();
        provider = in.readString();
        picUrl = in.readString();
        isEmailVerified = in.readInt();
        isPhoneVerified = in.readInt();
        // readParcelable needs the concrete type's class loader to rebuild the object, and returns
        // null where writeParcelable wrote null.
        photoId = in.readParcelable(PhotoId.class.getClassLoader());
        address = in.readParcelable(Location.class.getClassLoader());
        guestLoyalty = in.readParcelable(GuestLoyalty.class.getClassLoader());
        // Each Tier is rebuilt through Tier.CREATOR, which in turn reads that tier's benefits.
        tiers = in.createTypedArrayList(Tier.CREATOR);
    }

    @Override
    public int describeContents () {
        return 0;
    }

    public Location getAddress () {
        return address;
    }

    public String getAnniversary () {
        return anniversary;
    }

    public int getCountryCode () {
        return countryCode;
    }

    public String getDob () {
        return dob;
    }

    public String getEmail () {
        return email;
    }

    public GuestLoyalty getGuestLoyalty () {
        return guestLoyalty;
    }

    public String getName () {
        return name;
    }

    public String getPassword () {
        return password;
    }

    public String getPhone () {
        return phone;
    }

    public PhotoId getPhotoId () {
        return photoId;
    }

    public String getPicUrl () {
        return picUrl;
    }

    public String getProvider () {
        return provider;
    }

    public List<Tier> getTiers () {
        return tiers;
    }

    public String getToken () {
        return token;
    }

    /**
     * Example: a stored 1 returns true, while 0 or any other number returns false; isPhoneVerified
     * follows the same rule.
     */
    public boolean isEmailVerified () {
        return isEmailVerified == 1;
    }

    public boolean isPhoneVerified () {
        return isPhoneVerified == 1;
    }

    public void setCountryCode (int countryCode) {
        this.countryCode = countryCode;
    }

    public void setEmail (String email) {
        this.email = email;
    }

    public void setName (String name) {
        this.name = name;
    }

    public void setPassword (String password) {
        this.password = password;
    }

    public void setPhone (String phone) {
        this.phone = phone;
    }

    public void setProvider (String provider) {
        this.provider = provider;
    }

    public void setToken (String token) {
        this.token = token;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(token);
        dest.writeString(password);
        dest.writeString(dob);
        dest.writeString(anniversary);
        dest.writeInt(countryCode);
        dest.writeString(provider);
        dest.writeString(picUrl);
        dest.writeInt(isEmailVerified);
        dest.writeInt(isPhoneVerified);
        // Passes the caller's flags down so nested parcelables are written under the same write
        // flags.
        dest.writeParcelable(photoId, flags);
        dest.writeParcelable(address, flags);
        dest.writeParcelable(guestLoyalty, flags);
        dest.writeTypedList(tiers);
    }
}
