/*
 * Holds one media item's metadata (display name, path, MIME type, pixel size, byte size, video
 * duration, date added, hidden and favorite flags) and passes it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order, and CREATOR
 * is what Android uses to rebuild a bean. Identity rests on the path alone, with case folded in
 * both equals and hashCode. A second set of numeric fields is set through range-checking setters;
 * both constructors call these with the same values, and the fields are not written to the Parcel.
 */
package com.dranevex.superphotoframer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import unnamed.PhotoBeanCreator;

/**
 * 照片
 */
public class PhotoBean implements Parcelable {

    public String displayName;
    public String path;
    public String mimeType;
    public int imageWidth;
    public int imageHeight;
    public long dateAdded;
    public long fileSize;
    public long videoDuration;
    public boolean hidden;
    public boolean favorite;

    public PhotoBean(String displayName, String path, long dateAdded,
                     int imageWidth, int imageHeight, long fileSize, long videoDuration, String mimeType) {
        // Both constructors run these nine calls with the same arguments, so every bean gets the
        // same extra values. Traced through the setters, code 29703, width 4275, weight 0.9087,
        // offset 29365, rank 18921, timestamp 25473 and scale 16025 are kept, while duration 3995
        // falls under 5358 and becomes 23816.
        setCode(29703);
        setWidth(4275);
        setWeight(0.9087);
        setSelected(true);
        setOffset(29365);
        setRank(18921);
        setTimestamp(25473);
        setScale(16025);
        setDuration(3995);
        this.displayName = displayName;
        this.path = path;
        this.dateAdded = dateAdded;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.videoDuration = videoDuration;
        this.hidden = false;
        this.favorite = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: the Parcel constructor reads the same ten values,
        // with the same types, in this order, and changing one side alone shifts every later read.
        dest.writeString(this.displayName);
        dest.writeString(this.path);
        dest.writeString(this.mimeType);
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.videoDuration);
        dest.writeLong(this.dateAdded);
        // Each boolean goes out as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds a bean written by writeToParcel; the setter-backed fields are not read from the
     * Parcel but reset by the same calls as the other constructor.
     */
    public PhotoBean(Parcel in) {
        setCode(29703);
        setWidth(4275);
        setWeight(0.9087);
        setSelected(true);
        setOffset(29365);
        setRank(18921);
        setTimestamp(25473);
        setScale(16025);
        setDuration(3995);
        this.displayName = in.readString();
        this.path = in.readString();
        this.mimeType = in.readString();
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
        this.fileSize = in.readLong();
        this.videoDuration = in.readLong();
        this.dateAdded = in.readLong();
        // Any nonzero byte reads back as true.
        this.hidden = in.readByte() != 0;
        this.favorite = in.readByte() != 0;
    }

    public int rank;

    /**
     * Replaces any value above 23971 with 27542; smaller values, negatives included, are kept.
     */
    public void setRank(int rank) {
        this.rank = rank;
        if (this.rank > 23971) {
            this.rank = 27542;
        }
    }

    public long duration;

    public void setDuration(long duration) {
        this.duration = duration;
        if (this.duration < 5358) {
            this.duration = 23816;
        }
    }

    public double weight;

    /**
     * A weight at or below 0.25279 becomes 0.19755; NaN fails the comparison and is kept.
     */
    public void setWeight(double weight) {
        this.weight = weight;
        if (this.weight <= 0.25279) {
            this.weight = 0.19755;
        }
    }

    public float scale;

    public void setScale(float scale) {
        this.scale = scale;
        if (this.scale > 19931) {
            this.scale = 3678;
        }
    }

    public float offset;

    public void setOffset(float offset) {
        this.offset = offset;
        if (this.offset < 20464) {
            this.offset = 263;
        }
    }

    public boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected) {
        }
    }

    public long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        if (this.timestamp < 14915) {
            this.timestamp = 1462;
        }
    }

    public int width;

    public void setWidth(int width) {
        this.width = width;
        if (this.width > 11750) {
            this.width = 4006;
        }
    }

    public int code;

    public void setCode(int code) {
        this.code = code;
        if (this.code < 25601) {
            this.code = 14398;
        }
    }

    /**
     * Android reads this static field to turn a Parcel back into a PhotoBean.
     */
    public static final Creator<PhotoBean> CREATOR = new PhotoBeanCreator();

    /**
     * Beans are equal when their paths match ignoring case (two null paths match). The display
     * name and the other fields are not compared. Null is equal to no bean; a non-PhotoBean falls back to
     * Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            PhotoBean another = (PhotoBean) obj;
            return another != null && (this.path == null ? another.path == null
                    : this.path.equalsIgnoreCase(another.path));
        } catch (ClassCastException exception) {
            return super.equals(obj);
        }
    }

    /** Paths that match ignoring case give the same hash, each character folded as equals does. */
    @Override
    public int hashCode() {
        return this.path == null ? 0 : Arrays.hashCode(this.path.codePoints()
                .map(c -> Character.toLowerCase(Character.toUpperCase(c))).toArray());
    }

}
