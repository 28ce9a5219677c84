/*
 * Shows a two-row menu and opens one of two screens, carrying the hospital ID and name along.
 * onCreate first reads both values from the launching intent's extras, then builds the list. The
 * adapter draws one row per func_ary entry, using its first column as the label. A tap passes the
 * row position to goFunction, which copies the two values into new extras and starts M17_Ask for
 * position 0 and M17_Qry for any other position. This class never reads func_ary's second column.
 */
package tw.com.valrolin.tpech.M17_Escort_Remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.R;

public class M17_Main extends CM16Base {
	/**
	 * Row order must agree with goFunction: index 0 opens M17_Ask and every other index opens
	 * M17_Qry, so reordering rows here without changing goFunction puts the wrong label on each
	 * target.
	 */
	public static String[][] func_ary = {
			{"陪病訪客預約", "M17_Ask"}, {"陪病訪客預約查詢", "M17_Qry"}};

	private String hospitalID;
	private String hospitalName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m17_main);

		getBundle();
		initUI();
	}

	private void getBundle() {
		Bundle bundle = this.getIntent().getExtras();
		// The upper-case keys are tried first, and hospitalName is re-read only when the ID is
		// missing, so a present ID with a missing name leaves hospitalName as the text "null".
		hospitalID = bundle.getString("HospitalID") + "";
		hospitalName = bundle.getString("HospitalName") + "";

		// A missing key turns into "null" after the concatenation, so fall back to the lower-case keys then
		if (hospitalID.equals("") || hospitalID.equals("null")) {
			hospitalID = bundle.getString("hospitalID") + "";
			hospitalName = bundle.getString("hospitalName") + "";
		}

		Log.d("hospitalID", hospitalID);
	}

	private void initUI() {
		ListView listView = this.findViewById(R.id.lv_func_list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				goFunction(position);
			}
		});

		this.reloadList();

		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Each call attaches a new adapter, so the list is redrawn from func_ary.
	 */
	private void reloadList() {
		MyAdapter mAdapter = new MyAdapter(this);
		ListView listView = this.findViewById(R.id.lv_func_list);
		listView.setAdapter(mAdapter);
	}

	private void goFunction(int position) {
		Bundle bundle = new Bundle();
		// Lower-case keys are written here, the same keys getBundle falls back to, so a screen
		// that reads extras the same way finds them.
		bundle.putString("hospitalID", hospitalID);
		bundle.putString("hospitalName", hospitalName);

		Intent intent = new Intent();
		// With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task, the
		// activities above it are finished and it comes forward instead of a second copy being
		// stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//修改intent
		if (position == 0) {
			intent.setClass(M17_Main.this, M17_Ask.class);
		} else {
			intent.setClass(M17_Main.this, M17_Qry.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Supplies one row per func_ary entry; getItem and getItemId return fixed values because the
	 * click listener works from the position alone.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return func_ary.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row already holds its ViewHolder in the tag, so findViewById runs once
			// per inflated row rather than on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.base_row_functions, null);
				holder = new ViewHolder();

				holder.txtFunctionName = (TextView) convertView.findViewById(R.id.txt_row_function_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtFunctionName.setText(func_ary[position][0]);

			return convertView;
		}
	}

	/**
	 * Holds the row's label view so getView can reuse it on recycled rows.
	 */
	public final class ViewHolder{
		TextView txtFunctionName;
	}

}
