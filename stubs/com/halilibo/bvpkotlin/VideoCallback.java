/*
 * Stand-in for the callback of the player view library com.halilibo.bvpkotlin, which no registry
 * reachable here serves: the methods that VideoActivity overrides, called by BetterVideoPlayer.
 */
package com.halilibo.bvpkotlin;

import android.widget.ImageButton;

public interface VideoCallback {
    void onStarted(BetterVideoPlayer player);

    void onPaused(BetterVideoPlayer player);

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onBuffering(int percent);

    void onError(BetterVideoPlayer player, Exception e);

    void onCompletion(BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean isShowing);

    void onRotationPressed(BetterVideoPlayer player, ImageButton btn);

    void onSwipePressed(BetterVideoPlayer player, ImageButton btn);

    void onLoopPressed(BetterVideoPlayer player, ImageButton btn);

    void onPipPressed(BetterVideoPlayer player, ImageButton btn);

    void onNextPressed(BetterVideoPlayer player);

    void onPreviousPressed(BetterVideoPlayer player);
}
