/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, written from the app's
 * callers (BaseClass.YouTubeFailureRecoveryActivity, M12_I11_YouTube): a plain Activity, since
 * the stand-in YouTubePlayerView needs no player service bound to its activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
