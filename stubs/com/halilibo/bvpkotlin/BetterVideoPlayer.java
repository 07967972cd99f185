/*
 * Stand-in for the player view of the library com.halilibo.bvpkotlin, which no registry reachable
 * here serves. Written from VideoActivity's calls: android.media.MediaPlayer plays the source on a
 * surface, a toolbar shows the title, real buttons and touch gestures drive it, and every event is
 * reported to the VideoCallback.
 */
package com.halilibo.bvpkotlin;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toolbar;

public class BetterVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    private static final int SWIPE_SEEK_MS_PER_PIXEL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable prepare = this::prepare;
    private final Runnable progressTick = this::updateProgress;
    private final GestureDetector gestureDetector;
    private final Toolbar toolbar = new Toolbar(getContext());
    private final LinearLayout controls = new LinearLayout(getContext());
    private final ProgressBar bottomProgressBar;
    private final Button playBtn;
    private final ImageButton rotationBtn, swipeBtn, loopBtn, pipBtn;

    private VideoCallback callback;
    private MediaPlayer player;
    private boolean prepared;
    private Uri source;
    private SurfaceHolder surface;
    private int pendingSeek;
    private boolean loop, autoPlay, hideControlsOnPlay, bottomProgressBarOn;
    private boolean controlsEnabled = true, gesturesOn;
    private int doubleTapSeekMs;
    private Window window;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bottomProgressBar.setVisibility(GONE);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        controls.setOrientation(LinearLayout.VERTICAL);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(0x99000000);
        controls.addView(toolbar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        controls.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(0x99000000);
        row.setGravity(Gravity.CENTER);
        controls.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        rotationBtn = imageButton(row, v -> callback.onRotationPressed(this, (ImageButton) v));
        swipeBtn = imageButton(row, v -> callback.onSwipePressed(this, (ImageButton) v));
        loopBtn = imageButton(row, v -> callback.onLoopPressed(this, (ImageButton) v));
        pipBtn = imageButton(row, v -> callback.onPipPressed(this, (ImageButton) v));
        textButton(row, "Prev", v -> callback.onPreviousPressed(this));
        playBtn = textButton(row, "Play", v -> togglePlay());
        textButton(row, "Next", v -> callback.onNextPressed(this));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                showControls(controls.getVisibility() != VISIBLE);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!gesturesOn || doubleTapSeekMs <= 0) {
                    return false;
                }
                // The right half seeks forward, the left half back.
                seekTo(getCurrentPosition() + (e.getX() < getWidth() / 2f ? -doubleTapSeekMs : doubleTapSeekMs));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!gesturesOn) {
                    return false;
                }
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    seekTo(getCurrentPosition() - (int) (distanceX * SWIPE_SEEK_MS_PER_PIXEL));
                } else if (window != null && getHeight() > 0) {
                    // A vertical swipe sets the window's brightness: up is brighter.
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    float brightness = attrs.screenBrightness < 0 ? 0.5f : attrs.screenBrightness;
                    attrs.screenBrightness = Math.max(0.01f, Math.min(1f, brightness + distanceY / getHeight()));
                    window.setAttributes(attrs);
                }
                return true;
            }
        });
    }

    private ImageButton imageButton(LinearLayout row, OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        return addButton(row, button, listener);
    }

    private Button textButton(LinearLayout row, String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        return addButton(row, button, listener);
    }

    private <T extends View> T addButton(LinearLayout row, T button, OnClickListener listener) {
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ImageButton getRotationBtn() {
        return rotationBtn;
    }

    public ImageButton getSwipeBtn() {
        return swipeBtn;
    }

    public ImageButton getLoopBtn() {
        return loopBtn;
    }

    public ImageButton getPipBtn() {
        return pipBtn;
    }

    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    /**
     * Preparation runs from the main looper, after the caller has set its callback.
     */
    public void setSource(Uri source) {
        this.source = source;
        pendingSeek = 0;
        handler.removeCallbacks(prepare);
        handler.post(prepare);
    }

    private void prepare() {
        release();
        callback.onPreparing(this);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.setLooping(loop);
            if (pendingSeek > 0) {
                mp.seekTo(pendingSeek);
            }
            callback.onPrepared(this);
            if (autoPlay) {
                start();
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> callback.onBuffering(percent));
        player.setOnCompletionListener(mp -> {
            playBtn.setText("Play");
            showControls(true);
            callback.onCompletion(this);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            callback.onError(this, new Exception("Playback error " + what + " (" + extra + ")"));
            return true;
        });
        try {
            player.setDataSource(getContext(), source);
            player.setDisplay(surface);
            player.prepareAsync();
        } catch (Exception e) {
            callback.onError(this, e);
        }
    }

    private void release() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void start() {
        player.start();
        playBtn.setText("Pause");
        callback.onStarted(this);
        if (hideControlsOnPlay) {
            showControls(false);
        }
        updateProgress();
    }

    private void togglePlay() {
        if (!prepared) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            playBtn.setText("Play");
            callback.onPaused(this);
        } else {
            start();
        }
    }

    private void updateProgress() {
        handler.removeCallbacks(progressTick);
        if (prepared) {
            bottomProgressBar.setMax(player.getDuration());
            bottomProgressBar.setProgress(player.getCurrentPosition());
            if (player.isPlaying()) {
                handler.postDelayed(progressTick, 500);
            }
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (prepared) {
            player.setLooping(loop);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setHideControlsOnPlay(boolean hide) {
        hideControlsOnPlay = hide;
    }

    public void setBottomProgressBarVisibility(boolean visible) {
        bottomProgressBarOn = visible;
        bottomProgressBar.setVisibility(visible && controls.getVisibility() != VISIBLE ? VISIBLE : GONE);
    }

    public void enableDoubleTapGestures(int seekMs) {
        doubleTapSeekMs = seekMs;
    }

    public void enableSwipeGestures(Window window) {
        this.window = window;
        gesturesOn = true;
    }

    public void disableGestures() {
        gesturesOn = false;
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(Math.max(0, Math.min(position, player.getDuration())));
            updateProgress();
        } else {
            pendingSeek = position;
        }
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : pendingSeek;
    }

    public void enableControls() {
        controlsEnabled = true;
        showControls(true);
    }

    /**
     * Hides the controls and keeps them hidden until enableControls.
     */
    public void disableControls() {
        showControls(false);
        controlsEnabled = false;
    }

    private void showControls(boolean show) {
        if (!controlsEnabled) {
            return;
        }
        controls.setVisibility(show ? VISIBLE : GONE);
        bottomProgressBar.setVisibility(!show && bottomProgressBarOn ? VISIBLE : GONE);
        if (callback != null) {
            callback.onToggleControls(this, show);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(prepare);
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
