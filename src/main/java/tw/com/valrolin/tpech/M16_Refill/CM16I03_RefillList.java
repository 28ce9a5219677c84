/*
 * Shows the chronic-refill entries of one CChronicInfo, which arrives through the intent extras,
 * as a list, and opens the detail screen for a tapped row. onCreate reads the extras into fields
 * with getBundle before initUI attaches the adapter, because the adapter reads myChronicInfo for
 * every count and row. A tap passes hospitalID, hospitalName, the whole CChronicInfo and the row
 * position on to CM16I04_RefillDetail, which finds the entry again by that index.
 */
package tw.com.valrolin.tpech.M16_Refill;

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

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicInfo;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.R;

public class CM16I03_RefillList extends CM16Base implements View.OnClickListener {
	private int  mCertificateType = 0;
	private String mID = null;       // ID No.
	private String mBirth = null;    // Birth
	private String hospitalID;
	private String hospitalName;
	private CChronicInfo myChronicInfo;
	private ListView myListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m16i03_activity_refill_list);

		// getBundle must run first, because initUI attaches MyAdapter, whose getCount dereferences
		// myChronicInfo.
		getBundle();
		initUI();
		
	}
    private void initUI(){
		myListView = findViewById(R.id.lv_m16i03_chronic);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				Log.v("onclick", "click");
				// The list position becomes the index into ChronicDetailList on the detail screen,
				// since getItem and getItemId both return the position.
				goDetail(position);
			}
		});

	  	MyAdapter myadapter = new MyAdapter(this);
	  	myListView.setAdapter(myadapter);
	  	
		findViewById(R.id.btn_m16i03_back).setOnClickListener(this);
		
    }
    private void goDetail(int position) {
    	Bundle bundle = new Bundle();
    	bundle.putString("hospitalID", hospitalID);
    	bundle.putString("hospitalName", hospitalName);
    	bundle.putSerializable("ChronicInfo",myChronicInfo);
    	bundle.putInt("position", position);
    	
    	Intent intent = new Intent();
    	intent.putExtras(bundle);
		// With FLAG_ACTIVITY_CLEAR_TOP, a detail activity already in the task is brought forward
		// and the activities above it are finished, instead of a new copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, CM16I04_RefillDetail.class);
		CM16I03_RefillList.this.startActivity(intent);
    }
    
    /******** 取出上一頁傳的參數 ********/
    private void getBundle(){
    	// Reads the extras put by the caller; if the extras bundle or the ChronicInfo entry is
    	// missing, the logging below throws.
    	Bundle myBundle = this.getIntent().getExtras();
    	hospitalID = myBundle.getString("hospitalID");
    	hospitalName = myBundle.getString("hospitalName");
    	myChronicInfo = (CChronicInfo)myBundle.getSerializable("ChronicInfo");
    	
    	Log.d("hospitalID",hospitalID);
    	Log.d("myChronicInfo",myChronicInfo.toString());
    	// This reads element 0, so the screen expects ChronicDetailList to hold at least one
    	// entry.
    	Log.d("myChronicInfo",myChronicInfo.ChronicDetailList[0].SHEET_PRINT_NO);
    	
    }
    
    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_m16i03_back) {
			finish();
		}
	}
    

	/******** MyAdapter  *********/
	
	private class MyAdapter extends BaseAdapter {
		/**
		 * The inflater is taken once from the activity context and reused for every new row.
		 */
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			Log.d("getCount",String.valueOf(myChronicInfo.ChronicDetailList.length));
			// There is one row per entry in ChronicDetailList, and the same array is indexed by
			// position in getView.
			return myChronicInfo.ChronicDetailList.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when the ListView has no recycled view to offer; a recycled
			// view carries its ViewHolder in its tag, which saves the six findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.m16i03_row_chronic, null);
				holder = new ViewHolder();
				holder.HOSP_NAME = (TextView) convertView.findViewById(R.id.txt_m16i03_row_hosp_name);
				holder.REG_DATE = (TextView) convertView.findViewById(R.id.txt_m16i03_row_reg_date);
				holder.HDEPT_NAME = (TextView) convertView.findViewById(R.id.txt_m16i03_row_hdept_name);
				holder.DR_NAME = (TextView) convertView.findViewById(R.id.txt_m16i03_row_dr_name);
				holder.SHEET_NO = (TextView) convertView.findViewById(R.id.txt_m16i03_row_sheet_no);
				holder.TAKE_DATE = (TextView) convertView.findViewById(R.id.txt_m16i03_row_suggest_take_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The hospital name comes from the parent CChronicInfo rather than the detail entry,
			// so every row shows the same one.
			holder.HOSP_NAME.setText(myChronicInfo.HOSP_NAME);
			// Concatenating with "" turns a null field into the text "null" instead of failing;
			// the dates are formatted by TWDateStrDisplay from CM16Base.
			holder.REG_DATE.setText(TWDateStrDisplay(""+myChronicInfo.ChronicDetailList[position].REG_DATE));
			holder.HDEPT_NAME.setText(""+myChronicInfo.ChronicDetailList[position].HDEPT_NAME);
			holder.DR_NAME.setText(""+myChronicInfo.ChronicDetailList[position].DR_NAME);
			holder.SHEET_NO.setText(""+myChronicInfo.ChronicDetailList[position].SHEET_NO);
			// The suggested pickup window is shown as start ~ end, with both ends formatted the
			// same way.
			holder.TAKE_DATE.setText(TWDateStrDisplay(""+myChronicInfo.ChronicDetailList[position].TAKE_SDATE)
					+" ~ "+TWDateStrDisplay(myChronicInfo.ChronicDetailList[position].TAKE_EDATE));

			return convertView;
		}
	}
	
	/**
	 * Holds the six row TextViews, which are looked up once per inflated row and stored as that
	 * row's tag.
	 */
	public final class ViewHolder {
		TextView HOSP_NAME;
		TextView REG_DATE;
		TextView HDEPT_NAME;
		TextView DR_NAME;
		TextView SHEET_NO;
		TextView TAKE_DATE;
	}



}
