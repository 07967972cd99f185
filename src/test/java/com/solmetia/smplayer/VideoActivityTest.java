/*
 * Plays videos in VideoActivity under Robolectric, using a list of three 3000 ms videos read back
 * from the app's own cache. Because of that, the intents carry the same models the app saved. The
 * helpers build the player from an intent, run setup and idle, and advance the main looper clock
 * so the shadow player's position and completion move on. The tests cover keeping the position
 * across pause and recreate, and closing on a missing or unplayable file. They also cover each
 * toggle button, and Next, Prev and completion opening a neighbour with the toggles passed along
 * as extras.
 */
package com.solmetia.smplayer;

import static com.solmetia.smplayer.VideoOptionsTest.smp;
import static com.solmetia.smplayer.services.Media.find;
import static com.solmetia.smplayer.services.Media.idle;
import static com.solmetia.smplayer.services.Media.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.halilibo.bvpkotlin.BetterVideoPlayer;
import com.solmetia.smplayer.models.VideoModel;
import com.solmetia.smplayer.tools.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ArrayList<VideoModel> list;

    @Before
    public void scanThreeVideos() {
        // Each argument is folder/title|duration in ms, so every video lasts 3 s.
        scan("F/a|3000", "F/b|3000", "F/c|3000");
        // Reads the JSON list the scan cached under ALL_VIDEO_CACHE_KEY back into VideoModel
        // objects.
        list = new Gson().fromJson(new Config().getSPF(app, Config.ALL_VIDEO_CACHE_KEY),
                new TypeToken<ArrayList<VideoModel>>() {}.getType());
    }

    private ActivityController<VideoActivity> play(int position) {
        // Builds the intent the list screens send: the video's path as data, the whole list under
        // list and its index under pos.
        return play(new Intent(app, VideoActivity.class).setData(Uri.parse(list.get(position).getPath()))
                .putParcelableArrayListExtra("list", list).putExtra("pos", position));
    }

    private ActivityController<VideoActivity> play(Intent intent) {
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        idle();
        return player;
    }

    private static BetterVideoPlayer view(Activity player) {
        return player.findViewById(R.id.player);
    }

    private static void run(long ms) {
        // Moves the main looper clock by ms, which lets the shadow player advance its position and
        // reach completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertOpens(Intent next, int position, boolean repeat) {
        assertEquals(Uri.parse(list.get(position).getPath()), next.getData());
        assertEquals(position, next.getIntExtra("pos", -1));
        // The default is the opposite of the expected value, so a missing isRepeatOn extra fails
        // the check.
        assertEquals(repeat, next.getBooleanExtra("isRepeatOn", !repeat));
        assertTrue(next.hasExtra("isPiPToggled") && next.hasExtra("isRotateOn") && next.hasExtra("isSwipeOn"));
    }

    @Test
    public void playsTheUriKeepsThePositionAndClosingEmptiesThePlayList() throws Exception {
        ActivityController<VideoActivity> player = play(0);
        // The cached list has c first, so position 0 plays c.mp4, and the player's toolbar shows
        // the file name.
        assertEquals("c.mp4", view(player.get()).getToolbar().getTitle().toString());
        run(1000);
        assertTrue(view(player.get()).getCurrentPosition() >= 1000);

        // Pausing, resuming and recreating the activity all keep the position past 1000 ms.
        player.pause().resume();
        assertTrue(view(player.get()).getCurrentPosition() >= 1000);
        player.recreate();
        idle();
        assertTrue(view(player.get()).getCurrentPosition() >= 1000);

        // The play list is static, so a fresh SMP sets it; destroying the player must clear it
        // again.
        new SMP().setPlayList(list);
        player.pause().stop().destroy();
        assertNull(smp("playList"));
    }

    @Test
    public void noUriOrAPlaybackErrorClosesThePlayer() {
        // An intent without data is rejected in onCreate with a toast and a finish.
        VideoActivity noUri = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class)).create().get();
        assertEquals("Unable to read file", ShadowToast.getTextOfLatestToast());
        assertTrue(noUri.isFinishing());

        // This path was never registered with the shadow player, so playback fails and the
        // activity finishes with RESULT_CANCELED.
        VideoActivity broken = play(new Intent(app, VideoActivity.class).setData(Uri.parse("/sdcard/broken.mp4"))).get();
        assertTrue(broken.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(broken).getResultCode());
    }

    @Test
    public void toggleButtonsSetOrientationRepeatAndPopUpAndCompletionActsAsNext() {
        VideoActivity player = play(0).get();
        ImageButton rotation = view(player).getRotationBtn();
        rotation.performClick();
        assertEquals("Rotation ON", ShadowToast.getTextOfLatestToast());
        // Rotation ON gives a sensor orientation and the active icon; Rotation OFF locks
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, player.getRequestedOrientation());
        assertEquals(R.drawable.ic_rotate_active, shadowOf(rotation.getDrawable()).getCreatedFromResId());
        rotation.performClick();
        assertEquals("Rotation OFF", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        view(player).getSwipeBtn().performClick();
        assertEquals("Gestures OFF", ShadowToast.getTextOfLatestToast());
        view(player).getSwipeBtn().performClick();
        assertEquals("Gestures ON", ShadowToast.getTextOfLatestToast());

        view(player).getPipBtn().performClick();
        // Pop-up needs the picture-in-picture system feature; without it only a toast appears.
        assertEquals("Device doesn't support pop-up", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        view(player).getPipBtn().performClick();
        assertEquals("Pop-up ON", ShadowToast.getTextOfLatestToast());

        view(player).getLoopBtn().performClick();
        assertEquals("Repeat ON", ShadowToast.getTextOfLatestToast());
        // With repeat on, 4000 ms runs past the 3000 ms end without starting another activity or
        // finishing.
        run(4000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(player.isFinishing());
        view(player).getLoopBtn().performClick();
        assertEquals("Repeat OFF", ShadowToast.getTextOfLatestToast());
        run(4000);
        // With repeat off, completion acts like Next and opens position 1 with isRepeatOn false.
        assertOpens(shadowOf(app).getNextStartedActivity(), 1, false);

        VideoActivity popUp = play(0).get();
        view(popUp).getPipBtn().performClick();
        // With pop-up on, Back enters picture-in-picture instead of closing.
        popUp.onBackPressed();
        assertTrue(popUp.isInPictureInPictureMode());
    }

    @Test
    public void nextAndPreviousOpenTheNeighboursWithTheTogglesUntilTheEnds() {
        VideoActivity first = play(0).get();
        find(view(first), "Prev").performClick();
        // Prev at position 0 has no earlier video and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        view(first).getLoopBtn().performClick();
        find(view(first), "Next").performClick();
        // Next finishes the current player and starts one for position 1 with repeat still on.
        assertTrue(first.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertOpens(next, 1, true);

        VideoActivity second = play(next).get();
        find(view(second), "Prev").performClick();
        assertOpens(shadowOf(app).getNextStartedActivity(), 0, true);

        VideoActivity last = play(2).get();
        find(view(last), "Next").performClick();
        // Next at position 2, the last of three, starts nothing, and the player stays open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(last.isFinishing());
    }
}
