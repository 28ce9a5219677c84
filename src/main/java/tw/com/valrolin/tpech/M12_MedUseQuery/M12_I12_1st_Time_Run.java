/*
 * Shows a first-run notice. Tapping OK records MedDescView = "Y" in the private USERDATA
 * preferences and closes the screen.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import tw.com.valrolin.tpech.R;

public class M12_I12_1st_Time_Run extends Activity implements View.OnClickListener
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTitle("北市聯醫用藥查詢");
		setContentView(R.layout.m12_i12_1st_time_run);
        Button button = findViewById(R.id.btn_m12i12_ok);
        button.setOnClickListener(this);
	}

	private void SaveViewed()
	{
		SharedPreferences myPref = getSharedPreferences("USERDATA",	MODE_PRIVATE);
		// commit writes synchronously, so the flag is saved before finish closes the activity.
		myPref.edit().putString("MedDescView", "Y").commit();
		finish();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_m12i12_ok)
		{
			SaveViewed();
		}

	}
}
