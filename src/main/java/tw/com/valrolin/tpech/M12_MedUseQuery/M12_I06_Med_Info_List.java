/*
 * Fetches a list of medicine information for the "strSearch" extra from a web service on a
 * background thread, then lists it, showing a progress dialog meanwhile. A Handler created on the
 * main thread receives the finished signal, so the UI reads the array written by the worker thread
 * only after that message arrives. An empty result shows a toast and closes the screen, and a
 * single result opens its detail screen at once. Tapping any row opens M12_I07_Med_Info_Detail
 * with that row's CMedInfo and the hospital id and name passed on.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedInfo;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedWebService;
import tw.com.valrolin.tpech.R;

public class M12_I06_Med_Info_List extends Activity implements View.OnClickListener {
	private String strSearch;
	private String hospitalID;
	private String hospitalName;
	private CMedInfo[] myMedicineInfo;

	private ListView myListView;
	private ProgressDialog myDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m12_i06_med_info_list);
		// Order matters: getBundle sets strSearch and initUI creates myDialog before getData uses
		// both.
		getBundle();
		initUI();
		getData();
    }
    @Override
    protected void onDestroy() {
        // Dismissed here so the progress dialog's window does not outlive the activity, for
        // example when the user leaves during loading.
        myDialog.dismiss();
        super.onDestroy();
    }
    private void initUI()
    {
		myListView = findViewById(R.id.lv_m12i06_medlist);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.v("onclick", "click");
				goDetail(position);
			}

        });
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				goDetail(position);
			}

        });
        //返回
        findViewById(R.id.btn_m12i06_back).setOnClickListener(this);

        myDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
    }
    private void goDetail(int position)
    {
        Bundle bd = new Bundle();
        bd.putString("hospitalID", hospitalID);
        bd.putString("hospitalName", hospitalName);
        // position indexes myMedicineInfo directly, since the adapter's rows map one-to-one to the
        // array.
        bd.putSerializable("MedicineInfo", myMedicineInfo[position]);
        Intent it = new Intent(this,M12_I07_Med_Info_Detail.class);
        it.putExtras(bd);
        startActivity(it);
    }
    private void getData()
    {
    	final CMedWebService myWS =new CMedWebService();
		myDialog.setTitle(getString(R.string.loading));
		myDialog.show();
    	// Created without a Looper on the main thread during onCreate, so handleMessage runs on
    	// the UI thread, where views may be touched.
    	final Handler handler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			// The worker thread can finish after the activity is gone; returning here avoids
    			// touching a destroyed activity's views and dialog.
    			if (isDestroyed()) {
    				return;
    			}
    			if(myMedicineInfo.length==0)
    			{
    				//查無資料
    				Toast.makeText(M12_I06_Med_Info_List.this, "查無資料", Toast.LENGTH_LONG).show();
    				finish();
    				myDialog.dismiss();
    				return;
    			}
    			else
    			{

    				M12_I06_Med_Info_List.this.myListView.setAdapter(new MyAdapter(M12_I06_Med_Info_List.this));

    				//關閉Dialog
    				myDialog.dismiss();
    				//只有一筆資料
    	    		if(myMedicineInfo.length ==1)
    	    		{
    	    			// With one result the detail screen opens straight away; the one-row list
    	    			// stays underneath, so Back returns to it.
    	    			goDetail(0);
    	    		}
    	    		return;


    			}
    		}
    	};
    	Thread thread =new Thread() {
    		@Override
    		public void run() {
    			// The whole array is replaced at once, and the handler only reads it after this
    			// assignment has completed.
    			myMedicineInfo  = myWS.getMedInfoList(M12_I06_Med_Info_List.this, strSearch);

    			handler.sendEmptyMessage(0);
    		}
    	};
    	thread.start();
    }
    private void getBundle()
    {
		Intent it = getIntent();
		Bundle myintent = it.getExtras();
    	hospitalID =myintent.getString("hospitalID");
    	hospitalName =myintent.getString("hospitalName");
    	strSearch = myintent.getString("strSearch");
    }
	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.btn_m12i06_back:
			finish();
			break;
		}
	}

    public final class ViewHolder{
        TextView txtScientificName;
        TextView txtChineseName;
    }

    /**
     * The adapter is only set after data arrives, so getCount can read the array length directly.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context)

        {

            this.mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount()
        {
            return M12_I06_Med_Info_List.this.myMedicineInfo.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the CMedInfo; callers use
            // myMedicineInfo[position] instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	ViewHolder holder = null;
            // New rows are inflated once and their two TextViews cached in a ViewHolder tag;
            // recycled rows reuse them and skip findViewById.
            if (convertView == null)
            {

                convertView = mInflater.inflate(R.layout.m12_i06_med_info_list_item, null);
                holder = new ViewHolder();
                holder.txtScientificName=  (TextView)convertView.findViewById(R.id.txt_m12i06_item_scientificName);
                holder.txtChineseName=  (TextView)convertView.findViewById(R.id.txt_m12i06_item_chineseName);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.txtScientificName.setText(M12_I06_Med_Info_List.this.myMedicineInfo[position].textinfo_01);
            holder.txtChineseName.setText(M12_I06_Med_Info_List.this.myMedicineInfo[position].textinfo_02);
			return convertView;
        }
    }
}
