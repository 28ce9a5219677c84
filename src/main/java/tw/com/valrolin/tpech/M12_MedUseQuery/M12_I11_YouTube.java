/*
 * Shows a title and a YouTube video whose video ID and title come from intent extras. onCreate
 * keeps the "vid" extra in v_id and initializes the player view with CCommon.DEVELOPER_KEY,
 * passing this activity as the listener. When initialization succeeds the video is cued, not
 * played. getYouTubePlayerProvider returns that same player view to the base class.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.YouTubeFailureRecoveryActivity;
import tw.com.valrolin.tpech.R;

public class M12_I11_YouTube extends YouTubeFailureRecoveryActivity implements View.OnClickListener
{
	private Button leftBtn;
	private TextView txtTitle;
	private String v_id = "";
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m12_i11_youtube);
		
		Bundle bundle = getIntent().getExtras();
		txtTitle = findViewById(R.id.txt_m12i11_title);
		txtTitle.setText(bundle.getString("title"));
		
		Rect bounds = new Rect();
		
		v_id = bundle.getString("vid");
		YouTubePlayerView youTubeView = findViewById(R.id.m12_i11_youtubeview);
        youTubeView.initialize(CCommon.DEVELOPER_KEY, this);
	}
	
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
	{
		/* Cue the video without playing it */
		if (!wasRestored)
		{
		player.cueVideo(v_id);
		}
	}
	
	@Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider()
	{
        return (YouTubePlayerView) findViewById(R.id.m12_i11_youtubeview);
    }

	@Override
	public void onClick(View v)
	{
	}
}
