/*
 * A message header that can be stored as Serializable in the store files and also passed as
 * Parcelable in intents and bundles.
 */
package com.valravik.android.inapp.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The header of an in-app message: its ids, title and whether it has been read.
 */
public class Metadata implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public String cid;
    public String mid;
    public String title;
    public boolean isRead;

    public Metadata() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other shifts every field.
     */
    protected Metadata(Parcel in) {
        cid = in.readString();
        mid = in.readString();
        title = in.readString();
        // isRead is sent as a byte: true is written as 1, and any non-zero byte reads back as
        // true.
        isRead = in.readByte() != 0;
    }

    public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(mid);
        dest.writeString(title);
        dest.writeByte((byte) (isRead ? 1 : 0));
    }
}
