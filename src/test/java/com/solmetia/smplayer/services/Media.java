/*
 * Seeds a Robolectric media store with videos written as strings, registers each as playable with
 * ShadowMediaPlayer, runs the app's scan once and drains the main looper, so tests can then read
 * what the scan saved or showed. The content provider is set up before any row is inserted,
 * because the inserts and the service's queries go through it. path is shared by the store row,
 * the player data source and the tests' expectations, so all three name the same file. rows and
 * find read text back out of rendered view trees.
 */
package com.solmetia.smplayer.services;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;

/**
 * Test helper: the phone's media store holding videos given as "folder/title|duration ms" (an
 * empty folder stores no bucket name), each playable, scanned by the app's own
 * MediaRetrieverService.
 */
public final class Media {

    /**
     * Keeps only the part before "|": "Camera/c|3000" and "Camera/c" both give
     * "/sdcard/Camera/c.mp4", and "/a|1000" gives "/sdcard//a.mp4".
     */
    public static String path(String video) {
        return "/sdcard/" + video.split("\\|")[0] + ".mp4";
    }

    public static void scan(String... videos) {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (String video : videos) {
            // Splits on either "/" or "|": "Camera/c|3000" gives ["Camera", "c", "3000"] and
            // "/a|1000" gives ["", "a", "1000"], so neither folder nor title may contain these
            // characters.
            String[] f = video.split("[/|]");
            ContentValues row = new ContentValues();
            row.put(MediaStore.Video.Media.DATA, path(video));
            row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, f[0].isEmpty() ? null : f[0]);
            row.put(MediaStore.Video.Media.TITLE, f[1]);
            row.put(MediaStore.Video.Media.DURATION, Integer.parseInt(f[2]));
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
            // The same duration goes to ShadowMediaPlayer under the path's data source with no
            // preparation delay, so a MediaPlayer given that path can prepare in tests.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path(video))),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(f[2]), 0));
        }
        // Calls onHandleIntent directly with a null intent, so the scan runs on the test thread
        // rather than through a started service, and idle then runs what it queued on the main
        // looper.
        Robolectric.buildService(MediaRetrieverService.class).create().get().onHandleIntent(null);
        idle();
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, so posted work is done before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of each child row of a list, joined by " | ". */
    public static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        // Only direct children count as rows; texts collects each row's text views depth first, so
        // a row showing a title and then a duration becomes "title | duration".
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    /** The first view under root that shows the given text, or null. */
    public static TextView find(View root, String text) {
        // Checks the root before its children and needs an exact match on the whole text, so the
        // first match in depth-first order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Adds a view's own text before recursing into its children, which keeps the texts in
     * on-screen tree order.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
