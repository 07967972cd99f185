/*
 * Checks that a folder of VideoModel objects survives a Parcel round trip and a Gson round trip
 * with every field, comparing the results as Gson JSON.
 */
package com.solmetia.smplayer.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoModelTest {

    @Test
    public void aFolderOfVideosSurvivesTheParcelAndTheGsonCacheWithEveryField() {
        VideoModel video = new VideoModel();
        video.setId("7");
        video.setPath("/sdcard/F/a.mp4");
        video.setThumb("/sdcard/F/a.jpg");
        video.setFolderName("F");
        video.setTitle("a");
        video.setArtist("Ann");
        video.setDuration("3000");
        video.setDate("1700000000000");
        // The second video has every field null, so null strings must survive too.
        VideoFolderModel folder = new VideoFolderModel("F", new ArrayList<>(Arrays.asList(video, new VideoModel())));
        Gson gson = new Gson();
        String json = gson.toJson(folder);
        // Gson writes id, artist and date even though the model has no getters for them.
        assertTrue(json.contains("\"7\"") && json.contains("Ann") && json.contains("1700000000000"));

        Parcel parcel = Parcel.obtain();
        folder.writeToParcel(parcel, 0);
        // Reading must start from the beginning, where writing began.
        parcel.setDataPosition(0);
        assertEquals(json, gson.toJson(VideoFolderModel.CREATOR.createFromParcel(parcel)));
        assertEquals(json, gson.toJson(gson.fromJson(json, VideoFolderModel.class)));
    }
}
