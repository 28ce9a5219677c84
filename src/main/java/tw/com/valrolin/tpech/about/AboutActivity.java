/*
 * Shows the hospital about screen and supplies its layout and title through the getLayout and
 * getViewTitle overrides. onCreate routes the back button, three logo images and one link text to
 * a single click handler. The handler opens a URL taken from string resources, or closes the
 * screen for the back button.
 */
package tw.com.valrolin.tpech.about;

import android.os.Bundle;
import android.view.View;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.SystemService;

public class AboutActivity extends MyFragmentActivity implements View.OnClickListener{

	@Override
	protected int getLayout() {
		return R.layout.about;
	}
	@Override
	protected String getViewTitle() {
		return getString(R.string.about_hospital);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.textView_taiwanMobileURL).setOnClickListener(this);
		findViewById(R.id.ImageView_taiwanMobile).setOnClickListener(this);
		findViewById(R.id.ImageView_cidt).setOnClickListener(this);
		findViewById(R.id.ImageView_seedoctor).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			// The logo and its URL text fall through to one case, so both open the same address.
			case R.id.ImageView_taiwanMobile:
			case R.id.textView_taiwanMobileURL:
				SystemService.openUrl(this, getString(R.string.taiwanmobile_http));
				break;
			case R.id.ImageView_cidt:
				SystemService.openUrl(this, getString(R.string.cidt_url));
				break;
			case R.id.ImageView_seedoctor:
				SystemService.openUrl(this, getString(R.string.seedoctor_url));
				break;
			case R.id.button_back:
				// Back only finishes this activity and opens nothing.
				finish();
				break;
		}
	}

}
