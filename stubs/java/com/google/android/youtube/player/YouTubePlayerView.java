/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView, written from the app's caller
 * M12_I11_YouTube (layout m12_i11_youtube). It is a plain empty View. There is no video service
 * here, so initialize reports failure at once through onInitializationFailure with
 * YouTubeInitializationResult.SERVICE_MISSING, which is not user-recoverable.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
