/*
 * Holds eight string fields of a video and flattens them into a Parcel in one fixed order, which
 * the Parcel constructor reads back in that same order; CREATOR is what Android uses to rebuild
 * instances and arrays from a Parcel.
 */
package com.solmetia.smplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video as read from the media store by MediaRetrieverService. Cached as Gson JSON and passed
 * between screens as a Parcelable.
 */
public class VideoModel implements Parcelable {
    /**
     * Android requires this public static CREATOR field to unmarshal the type; without it, reading
     * a VideoModel from a Parcel fails.
     */
    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };
    /**
     * Every field is a String, including duration and date, which VideoModelTest fills with
     * millisecond digit strings; id, artist and date have setters but no getters, and Gson still
     * reads them through the fields.
     */
    String id;
    String path;
    String thumb;
    String folderName;
    String title;
    String artist;
    String duration;
    String date;

    /**
     * Leaves every field null; VideoModelTest builds such an empty model and expects it to survive
     * both round trips.
     */
    public VideoModel() {

    }

    /**
     * Read order must match writeToParcel.
     */
    protected VideoModel(Parcel in) {
        id = in.readString();
        path = in.readString();
        thumb = in.readString();
        folderName = in.readString();
        title = in.readString();
        artist = in.readString();
        duration = in.readString();
        date = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are allowed, since writeString and readString carry null; a new field must
        // be written here and read in the constructor at the same position.
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(thumb);
        dest.writeString(folderName);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(duration);
        dest.writeString(date);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
