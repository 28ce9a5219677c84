/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer, written from the app's callers
 * (M12_I11_YouTube, BaseClass.YouTubeFailureRecoveryActivity). There is no video service here:
 * no player is ever handed out, because YouTubePlayerView.initialize always reports failure.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void cueVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
