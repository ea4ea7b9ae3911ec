/*
 * The update information from the version check (CheckUpgradeUtil), handed to the about page and
 * the update screen inside a Bundle or an Intent.
 */
package com.briretix.student.lib.mine.util;

import android.os.Parcel;
import android.os.Parcelable;

public class Version implements Parcelable {
    public String name;
    public String content;
    /** Download address of the package. */
    public String url;
    /** 0: nothing newer; otherwise an update is offered. */
    public int updateType;
    /** Hash of the package, checked after the download. */
    public String hash;
    public String updateVersion;

    public Version(String name, String content, String url, int updateType, String hash, String updateVersion) {
        this.name = name;
        this.content = content;
        this.url = url;
        this.updateType = updateType;
        this.hash = hash;
        this.updateVersion = updateVersion;
    }

    protected Version(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readInt(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeInt(updateType);
        dest.writeString(hash);
        dest.writeString(updateVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel in) {
            return new Version(in);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };
}
