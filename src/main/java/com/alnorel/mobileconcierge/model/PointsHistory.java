/*
 * Holds a points balance summary (total, current, used, after upgrade) together with its list of
 * History entries, and passes it through a Parcel. It has getters only, so values come from the
 * Parcel constructor or from outside deserialization.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PointsHistory implements Parcelable {

    /**
     * Elements are History objects, parcelled through History.CREATOR, so History must stay
     * Parcelable.
     */
    private List<History> history;
    private long currentPoints;
    private long totalPoints;
    private long usedPoints;
    private long pointsAfterUpgrade;

    public static final Creator<PointsHistory> CREATOR = new Creator<PointsHistory>() {
        @Override
        public PointsHistory createFromParcel(Parcel in) {
            return new PointsHistory(in);
        }

        @Override
        public PointsHistory[] newArray(int size) {
            return new PointsHistory[size];
        }
    };

    /**
     * Reads the four longs in the order total, current, used, after-upgrade, then the list. This
     * mirrors writeToParcel and not the field order.
     */
    private PointsHistory(Parcel in) {
        totalPoints = in.readLong();
        currentPoints = in.readLong();
        usedPoints = in.readLong();
        pointsAfterUpgrade = in.readLong();
        // createTypedArrayList returns null when writeTypedList was given a null list, so
        // getHistory can return null after a round trip.
        history = in.createTypedArrayList(History.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getCurrentPoints() {
        return currentPoints;
    }

    public List<History> getHistory() {
        return history;
    }

    public long getPointsAfterUpgrade() {
        return pointsAfterUpgrade;
    }

    public long getTotalPoints() {
        return totalPoints;
    }

    public long getUsedPoints() {
        return usedPoints;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalPoints);
        dest.writeLong(currentPoints);
        dest.writeLong(usedPoints);
        dest.writeLong(pointsAfterUpgrade);
        dest.writeTypedList(history);
    }
}
