/*
 * Shows the privacy policy and remembers consent. The flag is a string stored under "privateargee"
 * in a private preference file of the same name. "Y", in any letter case, sends the user straight
 * on to SelectHospitalActivity, while the empty default on a first launch keeps the policy on
 * screen. Agreeing requires the checkbox to be ticked, saves "Y" and moves on; declining just
 * closes the screen.
 */
package tw.com.valrolin.tpech;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

public class private_activity extends MyFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_private);

		SharedPreferences sp = getSharedPreferences("privateargee", MODE_PRIVATE);
		String r = sp.getString("privateargee", "");

		if (r.equalsIgnoreCase("Y")) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, SelectHospitalActivity.class);
			startActivity(intent);
			// finish() does not return from onCreate, so the button listeners below are still
			// attached to this closing activity.
			finish();
		}

		((Button) findViewById(R.id.privacy_y))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = findViewById(R.id.check);
						if (cb.isChecked()) {
							// The Handler is made on the UI thread, so the posted save and
							// navigation run later on that thread, after this click returns.
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									SharedPreferences sp = getSharedPreferences("privateargee", MODE_PRIVATE);
									// commit() writes synchronously, so the flag is stored before
									// the next screen starts and the next launch skips the policy.
									sp.edit().putString("privateargee", "Y").commit();
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setClass(private_activity.this,SelectHospitalActivity.class);
									startActivity(intent);
									finish();
								}
							});
						} else {
							// The click already runs on the UI thread, so the toast is shown at
							// once.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(private_activity.this,
											"請先同意隱私保護政策", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});

		((Button) findViewById(R.id.privacy_n))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}
}
