/*
 * Seeds a MediaStore provider and ShadowMediaPlayer from the list file and grants the permissions.
 * It then replays the app's start-up by hand: SplashActivity is built, and the service it asked
 * for is built from that same intent and run until it stops itself. The main looper clock is then
 * moved on one second, and MainActivity is built from the intent the splash started. Each
 * ViewPager page is then selected and its rows printed, and the decor view is drawn into a bitmap.
 * The steps depend on this order, since each later step reads what an earlier one queued.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solmetia.smplayer.MainActivity;
import com.solmetia.smplayer.R;
import com.solmetia.smplayer.SplashActivity;
import com.solmetia.smplayer.services.MediaRetrieverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import mediastore.MediaStoreProvider;

/**
 * Starts the app in its host, Robolectric, doing the phone's part only: the media store holds the
 * videos of a list file (-Dvideos, one "path|folder|title|duration ms|date taken|artist" a line),
 * each playable; the user grants the permissions; the system launches SplashActivity, runs the
 * service that it starts and the activity that it opens. Prints what the three tabs show and saves
 * the main screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the provider under the MediaStore authority so that the resolver inserts below
        // reach it; it has to come before the loop.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Falls back to launch/videos.txt when -Dvideos is not set.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("videos", "launch/videos.txt")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // The limit -1 keeps trailing empty fields, so a line ending in an empty artist still
            // yields six parts; a line with fewer parts throws ArrayIndexOutOfBoundsException.
            String[] f = line.split("\\|", -1);
            ContentValues video = new ContentValues();
            video.put(Media.DATA, f[0]);
            video.put(Media.BUCKET_DISPLAY_NAME, f[1]);
            video.put(Media.TITLE, f[2]);
            // Duration and date must be plain decimal milliseconds, or parsing throws
            // NumberFormatException; the duration must also fit an int for the player info below.
            video.put(Media.DURATION, Long.parseLong(f[3]));
            video.put(Media.DATE_TAKEN, Long.parseLong(f[4]));
            video.put(Media.ARTIST, f[5]);
            app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, video);
            // Registers the same path with the shadow player, with the duration from f[3] and no
            // preparation delay, so a MediaPlayer given that path can be prepared.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(f[0])),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(f[3]), 0));
        }
        // Granting before the splash is built makes it take its granted path instead of opening a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Builds the service from the intent the splash started, then runs onCreate and
        // onStartCommand with flags 0 and start id 1.
        ServiceController<MediaRetrieverService> service = Robolectric.buildService(MediaRetrieverService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits in real time, 10 ms at a time, for at most 500 rounds (about 5 s), until the
        // service has called stopSelf; if it never does, the run goes on anyway.
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        // Moves the main looper clock one second so the splash's delayed start of MainActivity
        // runs and the next started activity is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();

        ViewPager pager = main.get().findViewById(R.id.viewPager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            // Switches without smooth scrolling; the idle that follows lets the pager attach the
            // page's fragment before it is looked up.
            pager.setCurrentItem(tab, false);
            shadowOf(Looper.getMainLooper()).idle();
            // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>,
            // so this tag finds the page for this tab.
            Fragment page = main.get().getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
            System.out.println(pager.getAdapter().getPageTitle(tab) + ":");
            // The page's root view is cast to ViewGroup and its rows collected by the shared
            // helper.
            List<String> rows = com.solmetia.smplayer.services.Media.rows((ViewGroup) page.getView());
            if (rows.isEmpty()) {
                System.out.println("  (empty)");
            }
            for (String row : rows) {
                System.out.println("  " + row);
            }
        }
        // Returns to the first tab so the saved picture shows it.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();

        View screen = main.get().getWindow().getDecorView();
        // The decor view must already have a size; createBitmap throws IllegalArgumentException on
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory has to exist, or FileOutputStream throws FileNotFoundException; PNG
        // is lossless, so the quality 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved as target/main-screen.png");
    }
}
