/*
 * Holds the path of one picture and carries it between Android components as a Parcelable.
 * writeToParcel writes the path as its only field, and CREATOR rebuilds an AlbumFile through the
 * Parcel constructor, which reads it back in the same order.
 */
package com.yx.basic.common.album.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture file chosen from the album or taken with the camera.
 */
public class AlbumFile implements Parcelable {
    private String path;

    public AlbumFile() {
    }

    protected AlbumFile(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
