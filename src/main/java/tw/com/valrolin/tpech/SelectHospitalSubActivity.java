/*
 * Lets the user pick one of several hospital entries and opens the main menu for it. The int "SUB"
 * extra picks which buttons are shown. With 0, buttons sub_0, sub_1 and sub_4 are wired and
 * linearLayout_sub_1 is hidden. Any other value wires sub_2 and sub_3 and hides linearLayout_sub_0
 * and linearLayout_sub_2. A click maps its button to a hospital_info string array, which is sent
 * to MainMenuActivity under "HOSPITAL".
 */
package tw.com.valrolin.tpech;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class SelectHospitalSubActivity extends MyFragmentActivity implements
		OnClickListener {
	private Resources mResources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selecthospital_sub);

		mResources = getResources();

		// getExtras() must be non-null, so the caller has to pass extras; if the "SUB" key is
		// missing it reads as 0 and the first group is shown.
		int iSub = getIntent().getExtras().getInt("SUB");

		if (iSub == 0) {
			findViewById(R.id.button_sub_0).setOnClickListener(this);
			findViewById(R.id.button_sub_1).setOnClickListener(this);
			findViewById(R.id.button_sub_4).setOnClickListener(this);
			findViewById(R.id.linearLayout_sub_1).setVisibility(View.GONE);
		} else {
			findViewById(R.id.button_sub_2).setOnClickListener(this);
			findViewById(R.id.button_sub_3).setOnClickListener(this);
			findViewById(R.id.linearLayout_sub_0).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_sub_2).setVisibility(View.GONE);
		}

		findViewById(R.id.button_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null for the back button, so that click skips navigation and only finishes.
		String[] str = null;

		switch (v.getId()) {
		case R.id.button_sub_0:
			str = mResources.getStringArray(R.array.hospital_info_5);
			break;
		case R.id.button_sub_1:
			str = mResources.getStringArray(R.array.hospital_info_6);
			break;
		case R.id.button_sub_2:
			str = mResources.getStringArray(R.array.hospital_info_7);
			break;
		case R.id.button_sub_3:
			str = mResources.getStringArray(R.array.hospital_info_8);
			break;
		case R.id.button_sub_4:
			str = mResources.getStringArray(R.array.hospital_info_9);
			break;
		}

		if (str != null) {
			Bundle bundle = new Bundle();
			bundle.putStringArray("HOSPITAL", str);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, MainMenuActivity.class);
			startActivity(intent);
		}

		// Runs after every click, whether or not navigation happened, so this screen always leaves
		// the back stack.
		finish();
	}
}
