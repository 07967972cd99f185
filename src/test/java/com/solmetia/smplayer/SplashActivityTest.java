/*
 * Checks SplashActivity's two permission paths under Robolectric. With the permissions granted
 * beforehand, it animates the logo, starts MediaRetrieverService at once, and opens MainActivity
 * only after the main looper clock moves one second. Without grants, it starts Dexter's request
 * activity, and a second splash fails with REQUEST_ONGOING. Denying every permission then shows
 * the settings toast while nothing else starts.
 */
package com.solmetia.smplayer;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WAKE_LOCK;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.karumi.dexter.DexterActivity;
import com.solmetia.smplayer.services.MediaRetrieverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void grantedStartsTheScanAndOpensTheMainScreenOneSecondLater() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, WAKE_LOCK);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.imageView).getAnimation());
        assertEquals(MediaRetrieverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Nothing is started before the delay runs.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself once MainActivity is started.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSecondRequestErrsAndAPermanentDenialKeepsTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());

        // The first request is still open, so this second splash gets an error toast.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("Error occurred! REQUEST_ONGOING", ShadowToast.getTextOfLatestToast());

        int denied = PackageManager.PERMISSION_DENIED;
        // Feeds DexterActivity a result with all three permissions denied, as if the user had
        // refused.
        Robolectric.buildActivity(DexterActivity.class, request).setup().get().onRequestPermissionsResult(42,
                new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, WAKE_LOCK}, new int[]{denied, denied, denied});
        // Idling delivers the result callbacks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission Denied. Please Enable From App Settings", ShadowToast.getTextOfLatestToast());
        // After the denial no scan starts and the splash stays open.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(splash.isFinishing());
    }
}
