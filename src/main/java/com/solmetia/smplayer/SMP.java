package com.solmetia.smplayer;

import android.app.Application;

import com.solmetia.smplayer.models.VideoModel;

import java.util.ArrayList;

/**
 * The application. It holds the play list and position of the favorite being played. They are
 * static because VideoActivity clears them through a new SMP instance.
 */
public class SMP extends Application {
    private static ArrayList<VideoModel> playList;
    private static int playPosition;

    public void setPlayList(ArrayList<VideoModel> playList) {
        SMP.playList = playList;
    }

    public void setPlayPosition(int playPosition) {
        SMP.playPosition = playPosition;
    }

    public void emptyPlayListInfo() {
        playList = null;
        playPosition = 0;
    }
}
