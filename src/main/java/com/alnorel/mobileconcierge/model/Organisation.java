/*
 * Describes an organisation: contact details, coordinates, branding, social links, slider images,
 * loyalty settings and tiers, parsed from JSON with snake_case keys mapped through
 * @SerializedName. It moves between Android components as a Parcelable. The constructor reads 26
 * values in exactly the order writeToParcel writes them, with nested lists going through each
 * element type's CREATOR and the loyalty settings through writeParcelable. Three feature switches
 * arrive as ints: two are exposed as booleans and one as the raw int.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Organisation implements Parcelable {
    private int id;
    private String name;
    private String address;
    /**
     * The coordinates are floats, so they keep only about seven significant decimal digits.
     */
    private float latitude;
    private float longitude;
    private String email;
    private String phone;
    private String logo;
    private String token;
    private String documentName;
    private String document;
    private String color;
    private String description;
    private List<SliderImage> images;
    @SerializedName("brand_image")
    private String brandImage;
    /**
     * Stored and returned as an int, unlike the loyalty and membership switches, whose getters
     * convert them to booleans.
     */
    @SerializedName("shareable_token")
    private int isTokenShareable;
    private String facebook;
    private String twitter;
    private String instagram;
    private String website;
    @SerializedName("dashboard_type")
    private String dashboardType;
    /**
     * Enabled only when the value is 1; isLoyaltyEnabled compares with 1, so 0, 2 or any other
     * value counts as disabled, and isMembershipEnabled treats its field the same way.
     */
    @SerializedName("loyalty_enabled")
    private int isLoyaltyEnabled;
    @SerializedName("membership_enabled")
    private int isMembershipEnabled;
    @SerializedName("loyalty_settings")
    private Loyalty loyalty;
    private List<Tier> tiers;
    @SerializedName("shortcode")
    private String shortCode;

    public Organisation() {
    }

    protected Organisation(Parcel in) {
        id = in.readInt();
        name = in.readString();
        address = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
        email = in.readString();
        phone = in.readString();
        logo = in.readString();
        token = in.readString();
        documentName = in.readString();
        document = in.readString();
        color = in.readString();
        description = in.readString();
        // SliderImage.CREATOR rebuilds each image. If writeToParcel wrote a null list, this gives
        // null rather than an empty list, and the tiers list below behaves the same way.
        images = in.createTypedArrayList(SliderImage.CREATOR);
        brandImage = in.readString();
        isTokenShareable = in.readInt();
        facebook = in.readString();
        twitter = in.readString();
        instagram = in.readString();
        website = in.readString();
        dashboardType = in.readString();
        isLoyaltyEnabled = in.readInt();
        isMembershipEnabled = in.readInt();
        // The Loyalty class loader lets readParcelable resolve the class name that writeParcelable
        // stored. A null loyalty written there reads back as null.
        loyalty = in.readParcelable(Loyalty.class.getClassLoader());
        tiers = in.createTypedArrayList(Tier.CREATOR);
        shortCode = in.readString();
    }

    public static final Creator<Organisation> CREATOR = new Creator<Organisation>() {
        @Override
        public Organisation createFromParcel(Parcel in) {
            return new Organisation(in);
        }

        @Override
        public Organisation[] newArray(int size) {
            return new Organisation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public String getBrandImage() {
        return brandImage;
    }

    public String getColor() {
        return color;
    }

    public String getDashboardType() {
        return dashboardType;
    }

    public String getDescription() {
        return description;
    }

    public String getDocument() {
        return document;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebook() {
        return facebook;
    }

    public int getId() {
        return id;
    }

    public List<SliderImage> getImages() {
        return images;
    }

    public String getInstagram() {
        return instagram;
    }

    public float getLatitude() {
        return latitude;
    }

    public String getLogo() {
        return logo;
    }

    public float getLongitude() {
        return longitude;
    }

    public Loyalty getLoyalty() {
        return loyalty;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getShortCode() {
        return shortCode;
    }

    public List<Tier> getTiers() {
        return tiers;
    }

    public String getToken() {
        return token;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isLoyaltyEnabled() {
        // Only exactly 1 gives true; for example, a stored 2 returns false.
        return isLoyaltyEnabled == 1;
    }

    public boolean isMembershipEnabled() {
        return isMembershipEnabled == 1;
    }

    public int isTokenShareable() {
        return isTokenShareable;
    }

    /**
     * Any change to the fields must be made at the same position here and in the Parcel
     * constructor. The parcel holds no field names, and each read takes the next value in turn.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(logo);
        dest.writeString(token);
        dest.writeString(documentName);
        dest.writeString(document);
        dest.writeString(color);
        dest.writeString(description);
        dest.writeTypedList(images);
        dest.writeString(brandImage);
        dest.writeInt(isTokenShareable);
        dest.writeString(facebook);
        dest.writeString(twitter);
        dest.writeString(instagram);
        dest.writeString(website);
        dest.writeString(dashboardType);
        dest.writeInt(isLoyaltyEnabled);
        dest.writeInt(isMembershipEnabled);
        dest.writeParcelable(loyalty, flags);
        dest.writeTypedList(tiers);
        dest.writeString(shortCode);
    }
}
