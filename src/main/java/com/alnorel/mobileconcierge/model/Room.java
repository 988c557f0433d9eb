package com.alnorel.mobileconcierge.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A room type of the hotel, shown in the room list; price is shown as given, per night.
 */
public class Room {
    private String name;
    private String price;
    private String description;
    @SerializedName("thumbnail")
    private String thumbnailPic;
    @SerializedName("images")
    private List<String> roomPics;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public List<String> getRoomPics() {
        return roomPics;
    }

    public String getThumbnailPic() {
        return thumbnailPic;
    }
}
