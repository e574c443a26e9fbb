package com.dranevex.superphotoframer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import unnamed.PhotoBeanCreator;

/**
 * 照片
 */
public class PhotoBean implements Parcelable {

    public String path;
    public String name;
    public String tag;
    public int sizeBytes;
    public int orientation;
    public long length;
    public long createdTime;
    public long modifiedTime;
    public boolean hidden;
    public boolean favorite;

    /**
     * The setters run before the fields are assigned and clamp their values. For example, duration
     * 3995 is below 5358 and becomes 23816, and code 29703 is not below 25601, so it stays. A new
     * bean is always neither hidden nor favorite.
     */
    public PhotoBean(String path, String name, long length,
                     int sizeBytes, int orientation, long createdTime, long modifiedTime, String tag) {
        setCode(29703);
        setWidth(4275);
        setWeight(0.9087);
        setSelected(true);
        setOffset(29365);
        setRank(18921);
        setTimestamp(25473);
        setScale(16025);
        setDuration(3995);
        this.path = path;
        this.name = name;
        this.length = length;
        this.sizeBytes = sizeBytes;
        this.orientation = orientation;
        this.tag = tag;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.hidden = false;
        this.favorite = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeString(this.tag);
        dest.writeInt(this.sizeBytes);
        dest.writeInt(this.orientation);
        dest.writeLong(this.createdTime);
        dest.writeLong(this.modifiedTime);
        dest.writeLong(this.length);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
    }

    /**
     * Only the ten fields written in writeToParcel are restored. Code, width and the other clamped
     * fields get the same defaults as in the main constructor.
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
        this.path = in.readString();
        this.name = in.readString();
        this.tag = in.readString();
        this.sizeBytes = in.readInt();
        this.orientation = in.readInt();
        this.createdTime = in.readLong();
        this.modifiedTime = in.readLong();
        this.length = in.readLong();
        this.hidden = in.readByte() != 0;
        // Any nonzero byte reads as true.
        this.favorite = in.readByte() != 0;
    }

    public int rank;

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

    public static final Creator<PhotoBean> CREATOR = new PhotoBeanCreator();

    /**
     * Beans are equal when their names match ignoring case (two null names match). Path and the
     * other fields are not compared. Null is equal to no bean; a non-PhotoBean falls back to
     * Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            PhotoBean another = (PhotoBean) obj;
            return another != null && (this.name == null ? another.name == null
                    : this.name.equalsIgnoreCase(another.name));
        } catch (ClassCastException exception) {
            return super.equals(obj);
        }
    }

    /** Names that match ignoring case give the same hash, each character folded as equals does. */
    @Override
    public int hashCode() {
        return this.name == null ? 0 : Arrays.hashCode(this.name.codePoints()
                .map(c -> Character.toLowerCase(Character.toUpperCase(c))).toArray());
    }

}
