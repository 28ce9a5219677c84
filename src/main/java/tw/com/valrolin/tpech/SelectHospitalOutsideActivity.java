/*
 * Shows the outpatient departments as a grid of buttons and opens the main menu for the one
 * tapped. On create it calls the inherited getWS02. The onGetWS02 override then passes mCWS02 and
 * the list read from the hospital_outside string resource to AppHelper's
 * updateJsonWithHospitalList, stores the result in mData and builds the grid. The adapter reads
 * mData for each cell. Each cell's button hands that department's ID, name, address and
 * E_OUTPATIENT value to goHospital, which starts MainMenuActivity with them.
 */
package tw.com.valrolin.tpech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valrolin.tpech.utility.AppHelper;

public class SelectHospitalOutsideActivity extends BaseActivity implements OnClickListener {

	@Override
	protected String getViewTitle() {
		return "選擇門診部";
	}

	@Override
	protected int getLayout() {
		return R.layout.selecthospital_outside;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
	}

	/**
	 * Null until onGetWS02 succeeds; the adapter is only created after it is set, so getCount
	 * never reads it null.
	 */
	private JSONArray mData;

	private void initData() {
		getWS02();
	}

	@Override
	protected void onGetWS02() {
		try {
			// Any exception here skips initUI, so neither the adapter nor the back button listener
			// is set.
			mData = AppHelper.Companion.updateJsonWithHospitalList(mCWS02, new JSONArray(getString(R.string.hospital_outside)));
			initUI();
		} catch (Exception e) { }
	}

	private void initUI() {
		GridView gridView = findViewById(R.id.gridView);

		gridView.setAdapter(new MyAdapter(SelectHospitalOutsideActivity.this));

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pArent, View view,
					int position, long id) {
				try {
					Log.d("aaaaaaa", mData.getJSONObject(position).getString("HOSP_NAME"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	private void goHospital(String hospId, String hospName, String hospAddress, String e_outpatient) {
		// Fills slots 0 to 2 and slot 7 of an eight-element array and leaves 3 to 6 empty;
		// SelectHospitalSubActivity sends its hospital arrays under the same "HOSPITAL" key.
		String[] str = {hospId, hospName, hospAddress, "", "", "", "", e_outpatient};
		Bundle bundle = new Bundle();
		bundle.putStringArray("HOSPITAL", str);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// If MainMenuActivity is already in the task, CLEAR_TOP clears the activities above it, so
		// the back stack does not grow with each selection.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MainMenuActivity.class);
		startActivity(intent);
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.length();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Recycled views carry their ViewHolder in the tag, so the button lookup happens only
			// when a cell is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_select_hospital_button, null);

				holder = new ViewHolder();

				holder.btn1 = (Button) convertView.findViewById(R.id.btn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A department missing any of the four keys throws before setText, which leaves that
			// button's text and listener unchanged.
			try {
				JSONObject jsonObject = mData.getJSONObject(position);

				final String hId = jsonObject.getString("HOSP_ID");
				final String hName = jsonObject.getString("HOSP_NAME");
				final String hAddress = jsonObject.getString("HOSP_ADDRESS");
				final String eOutpatient = jsonObject.getString("E_OUTPATIENT");

				holder.btn1.setText(jsonObject.getString("HOSP_NAME"));

				// The listener is replaced on every bind because a recycled button can still hold
				// the listener and values of the position it showed before.
				holder.btn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("aaaaaaa", holder.btn1.getText().toString());
						goHospital(hId, hName, hAddress, eOutpatient);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	public final class ViewHolder {
		Button btn1;
	}
}
