/*
 * Holds a folder name and the videos in it, and flattens both into a Parcel so they can be passed
 * between Android components. writeToParcel writes the name and then the typed list. The Parcel
 * constructor reads them back in that same order, so the two must be changed together.
 */
package com.solmetia.smplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VideoFolderModel implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<VideoFolderModel> CREATOR = new Creator<VideoFolderModel>() {
        @Override
        public VideoFolderModel createFromParcel(Parcel in) {
            return new VideoFolderModel(in);
        }

        @Override
        public VideoFolderModel[] newArray(int size) {
            return new VideoFolderModel[size];
        }
    };
    String folderName;
    ArrayList<VideoModel> videos;

    public VideoFolderModel(String folderName, ArrayList<VideoModel> videos) {
        this.folderName = folderName;
        this.videos = videos;
    }

    protected VideoFolderModel(Parcel in) {
        folderName = in.readString();
        // Each element is rebuilt through VideoModel's own CREATOR, so VideoModel must stay
        // Parcelable.
        videos = in.createTypedArrayList(VideoModel.CREATOR);
    }

    public VideoFolderModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderName);
        dest.writeTypedList(videos);
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<VideoModel> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoModel> videos) {
        this.videos = videos;
    }
}
