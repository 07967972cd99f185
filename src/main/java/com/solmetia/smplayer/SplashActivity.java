/*
 * Shows a spinning logo while asking for storage and wake-lock permissions through Dexter, and
 * moves on only once all of them are granted. On a full grant it starts MediaRetrieverService and
 * schedules a delayed move to MainActivity on a Handler, and onDestroy cancels that move if it is
 * still pending. If a permission is refused, nothing is scheduled and the splash stays on screen,
 * with a toast only when the refusal is permanent.
 */
package com.solmetia.smplayer;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solmetia.smplayer.services.MediaRetrieverService;
import com.solmetia.smplayer.tools.Config;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    Config config;

    private Runnable splashRunnable;
    private Handler splashHandler;
    private ConstraintLayout clMain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick up
        // AppTheme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        config = new Config();
        clMain = findViewById(R.id.clMain);

        // The values set in code override those in the animation resource: one linear cycle every
        // 500 ms, repeated without end.
        Animation splashAnim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_anim);
        splashAnim.setInterpolator(new LinearInterpolator());
        splashAnim.setRepeatCount(Animation.INFINITE);
        splashAnim.setDuration(500);

        ImageView img = findViewById(R.id.imageView);
        img.startAnimation(splashAnim);

        //Asking For Permissions
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WAKE_LOCK)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Both checks run independently. A full grant starts the service and
                        // schedules the move, and a permanent denial only shows the toast. An
                        // ordinary denial does neither, so the user stays on the splash.
                        if (report.areAllPermissionsGranted()) {
                            //start services
                            startService(new Intent(SplashActivity.this, MediaRetrieverService.class));
                            goToPage();
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            Toast.makeText(getApplicationContext(), "Permission Denied. Please Enable From App Settings", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing at once shows the system permission dialog again, with no
                        // explanation screen before it.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(getApplicationContext(), "Error occurred! " + error.toString(), Toast.LENGTH_SHORT).show();
            }
        })
                .onSameThread()
                .check();

    }

    /**
     * The Runnable and Handler are kept in fields so onDestroy can cancel the pending post.
     */
    private void goToPage() {
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash, so Back from MainActivity does not return to it.
                finish();
            }
        };
        // new Handler() binds to the Looper of the thread running goToPage. With onSameThread,
        // that is the thread that called check, here the main thread.
        splashHandler = new Handler();
        splashHandler.postDelayed(splashRunnable, Config.SPLASH_TIME_OUT);
    }


    @Override
    protected void onDestroy() {
        // The Handler exists only after a full grant. Removing the callback keeps MainActivity
        // from opening after the splash has already been destroyed.
        if (splashHandler != null) {
            splashHandler.removeCallbacks(splashRunnable);
        }
        super.onDestroy();
    }
}
