/*
 * Reads every external video entry from MediaStore on the IntentService worker thread and turns
 * each row into a VideoModel. The results are cached as JSON in shared preferences through Config.
 * Two caches are written in order: first the flat list under ALL_VIDEO_CACHE_KEY, then the same
 * videos grouped by bucket name under FOLDER_VIDEO_CACHE_KEY. After each write a broadcast is sent
 * so listeners know to reload that cache.
 */
package com.solmetia.smplayer.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.solmetia.smplayer.models.VideoFolderModel;
import com.solmetia.smplayer.models.VideoModel;
import com.solmetia.smplayer.tools.Config;

import java.util.ArrayList;

public class MediaRetrieverService extends IntentService {
    public MediaRetrieverService() {
        super("SMP MediaRetrieverService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Config config = new Config();
        Uri allvideouri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.ARTIST,
        };
        String orderBy = MediaStore.Video.Media.TITLE;
        // Rows come back sorted by title in descending order, so videoList, and each folder list
        // built from it, keeps that order.
        Cursor cursor = getApplicationContext().getContentResolver().query(allvideouri, proj, null, null, orderBy + " DESC");
        // getColumnIndexOrThrow throws IllegalArgumentException for a column that is not in the
        // projection, so these lookups must stay in step with proj.
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int column_d_name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        int column_m_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        // The thumbnail is taken from the same file path column as the path itself.
        int column_thumb_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int column_tit_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
        int column_art_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
        int column_dur_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        int column_date_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
        ArrayList<VideoModel> videoList = new ArrayList<>();
        // Bucket names in first-seen order, each kept once by the contains check: rows in buckets
        // A, A, B give [A, B].
        ArrayList<String> folderNames = new ArrayList<>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(columnIndex);
            VideoModel vid = new VideoModel();
            vid.setId(cursor.getString(column_m_id));
            vid.setPath(path);
            vid.setThumb(cursor.getString(column_thumb_id));
            String folderName = cursor.getString(column_d_name);
            vid.setFolderName(folderName);
            vid.setTitle(cursor.getString(column_tit_id));
            vid.setArtist(cursor.getString(column_art_id));
            vid.setDuration(cursor.getString(column_dur_id));
            vid.setDate(cursor.getString(column_date_id));
            videoList.add(vid);

            if (!folderNames.contains(folderName)) {
                folderNames.add(folderName);
            }
        }
        cursor.close();

        /* Manage Save Video Cache*/
        config.setSPF(getApplicationContext(), Config.ALL_VIDEO_CACHE_KEY, "");
        Gson gson = new Gson();
        // Gson turns the list into a JSON array of video objects, which is what readers of this
        // key have to parse.
        String videos = gson.toJson(videoList);
        Log.v(Config.TAG, "Save CacheVids: " + videos);
        config.setSPF(getApplicationContext(), Config.ALL_VIDEO_CACHE_KEY, videos);
        // Sent after the apply call, so a receiver in this process that reads the preference sees
        // the new value.
        notifyAllVideosRefresh();

        /* Manage Folder Folder Video Cache*/
        for (String fn : folderNames){
            Log.v(Config.TAG, "FN: " + fn);
        }
        ArrayList<VideoFolderModel> allVideoFolderList = new ArrayList<>();
        // Each folder name scans the whole video list, so the cost is folders × videos.
        // Objects.equals lets a null bucket name match and form its own group.
        for (int j = 0; j < folderNames.size(); j++) {
            ArrayList<VideoModel> folderVideoList = new ArrayList<>();
            for (int i = 0; i < videoList.size(); i++) {
                if (java.util.Objects.equals(folderNames.get(j), videoList.get(i).getFolderName())) {
                    folderVideoList.add(videoList.get(i));
                }
            }
            // Each folder's videos keep the descending title order of videoList.
            allVideoFolderList.add(new VideoFolderModel(folderNames.get(j), folderVideoList));
        }
        config.setSPF(getApplicationContext(), Config.FOLDER_VIDEO_CACHE_KEY, "");
        String data = gson.toJson(allVideoFolderList);
        Log.v(Config.TAG, "Save CacheFolderVids: " + data);
        config.setSPF(getApplicationContext(), Config.FOLDER_VIDEO_CACHE_KEY, data);
        notifyFolderVideosRefresh();
    }

    private void notifyAllVideosRefresh() {
        Intent intent = new Intent("REFRESH_ALL_VIDEOS");
        getApplicationContext().sendBroadcast(intent);
    }

    private void notifyFolderVideosRefresh() {
        Intent intent = new Intent("REFRESH_FOLDER_VIDEOS");
        getApplicationContext().sendBroadcast(intent);
    }
}
