/*
 * Holds gym details read from JSON by Gson: the name, email, description, location, facility list
 * with timings, a brochure name and download URL, and slider images. The constructor or Gson sets
 * all values at once, and they are read through getters only. There are no setters, and the class
 * is not Parcelable.
 */
package com.alnorel.mobileconcierge.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Gym {

    /**
     * The four text fields default to empty strings, but the constructor replaces them with its
     * arguments, null included.
     */
    @SerializedName("name") private String gymTitle = "";
    @SerializedName("email") private String gymEmail = "";
    @SerializedName("description") private String gymDescription = "";
    @SerializedName("location") private String gymLocation = "";
    /**
     * Stays null when no list is supplied.
     */
    @SerializedName("facilities") private List<Facility> facilities;
    @SerializedName("brochure") private String brochureName;
    @SerializedName("brochure_url") private String brochureDownloadUrl;
    @SerializedName("images") private List<SliderImage> sliderImages;

    public Gym(String gymTitle, String gymEmail, String gymDescription, String gymLocation, List<Facility> facilities, String brochureName, String brochureDownloadUrl, List<SliderImage> sliderImages) {
        this.gymTitle = gymTitle;
        this.gymEmail = gymEmail;
        this.gymDescription = gymDescription;
        this.gymLocation = gymLocation;
        this.facilities = facilities;
        this.brochureName = brochureName;
        this.brochureDownloadUrl = brochureDownloadUrl;
        this.sliderImages = sliderImages;
    }

    public String getBrochureDownloadUrl() {
        return brochureDownloadUrl;
    }

    public String getBrochureName() {
        return brochureName;
    }

    public List<Facility> getFacilities() {
        return facilities;
    }

    public String getGymDescription() {
        return gymDescription;
    }

    public String getGymEmail() {
        return gymEmail;
    }

    public String getGymLocation() {
        return gymLocation;
    }

    public String getGymTitle() {
        return gymTitle;
    }

    public List<SliderImage> getSliderImages() {
        return sliderImages;
    }

}
