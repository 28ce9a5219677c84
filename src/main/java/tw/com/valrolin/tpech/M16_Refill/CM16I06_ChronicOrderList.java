/*
 * Lists the chronic-prescription bookings passed in from the query screen and opens the detail
 * screen for a tapped row. onCreate sets the layout, getBundle reads the hospital values and the
 * serialized CChronicOrder, initUI wires the row click and the count header, and bindData attaches
 * the adapter. getBundle must run before initUI, because initUI reads the entry count. The adapter
 * reads the shared myChronicOrder directly and treats each row position as an index into
 * ChronicDetailList.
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

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicOrder;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.R;

public class CM16I06_ChronicOrderList extends CM16Base implements View.OnClickListener {
    private ListView myListView;
    private CChronicOrder myChronicOrder;
    private String hospitalID,hospitalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m16i06_activity_chronic_order_list);

        getBundle();
        initUI();
        bindData();
    }

    private void initUI(){
        myListView = findViewById(R.id.lv_m16i06_chronic_order_list);
        myListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.v("onclick", "click");
                goDetail(position);
            }
        });

        TextView textView = findViewById(R.id.txt_m16i06_order_info);
        // The header count uses the same array length as the adapter's getCount, so it always
        // matches the number of rows.
        textView.setText("您共有 " + myChronicOrder.ChronicDetailList.length + " 筆慢箋預約資料");

        findViewById(R.id.btn_m16i06_back).setOnClickListener(this);
    }

    /**
     * The row position is passed as the array index, which holds because the adapter maps rows to
     * entries one to one.
     */
    private void goDetail(int iSheetNo){
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID",hospitalID);
        bundle.putString("hospitalName",hospitalName);
        bundle.putSerializable("ChronicOrder",myChronicOrder);
        bundle.putInt("position",iSheetNo);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this,CM16I07_ChronicOrderDetail.class);
        startActivity(intent);
    }

    /**
     * One row per entry. getItem and getItemId return the position itself rather than the entry,
     * so callers must index ChronicDetailList.
     */
    private class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater;

        public MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            Log.d("getCount",String.valueOf(myChronicOrder.ChronicDetailList.length));
            return myChronicOrder.ChronicDetailList.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView reuses the ViewHolder stored in its tag, which avoids repeated
         * view lookups while scrolling.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m16i06_row_chronic_order, null);
                holder = new ViewHolder();

                holder.HOSP_NAME = (TextView) convertView.findViewById(R.id.txt_m16i06_row_hosp_name);
                holder.REG_DATE = (TextView) convertView.findViewById(R.id.txt_m16i06_row_reg_date);
                holder.HDEPT_NAME = (TextView) convertView.findViewById(R.id.txt_m16i06_row_hdept_name);
                holder.DR_NAME = (TextView) convertView.findViewById(R.id.txt_m16i06_row_dr_name);
                holder.SHEET_NO = (TextView) convertView.findViewById(R.id.txt_m16i06_row_sheet_no);
                holder.TAKE_DATE = (TextView) convertView.findViewById(R.id.txt_m16i06_row_take_date);
                holder.PHONE_NUM = (TextView) convertView.findViewById(R.id.txt_m16i06_row_phone_num);
                holder.PHA_NUM = (TextView) convertView.findViewById(R.id.txt_m16i06_row_pha_num);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The hospital name comes from the order itself, so every row shows the same value.
            holder.HOSP_NAME.setText(myChronicOrder.HOSP_NAME);
            // Registration and booking dates go through TWDateStrDisplay; the booking date fills
            // the take-date view.
            holder.REG_DATE.setText(TWDateStrDisplay(""+myChronicOrder.ChronicDetailList[position].REG_DATE));
            // The empty-string prefix turns each field into text for setText.
            holder.HDEPT_NAME.setText(""+myChronicOrder.ChronicDetailList[position].HDEPT_NAME);
            holder.DR_NAME.setText(""+myChronicOrder.ChronicDetailList[position].DR_NAME);
            holder.SHEET_NO.setText(""+myChronicOrder.ChronicDetailList[position].SHEET_NO);
            holder.TAKE_DATE.setText(TWDateStrDisplay(""+myChronicOrder.ChronicDetailList[position].BOOK_DATE));
            holder.PHONE_NUM.setText(""+myChronicOrder.ChronicDetailList[position].PHONE_NUM);
            holder.PHA_NUM.setText(""+myChronicOrder.ChronicDetailList[position].PHA_NUM);
            return convertView;
        }
    }

    /**
     * Caches the eight row views that getView fills for each position.
     */
    public final class ViewHolder {
        TextView HOSP_NAME, REG_DATE ,HDEPT_NAME, DR_NAME, SHEET_NO ,TAKE_DATE,PHONE_NUM,PHA_NUM;
    }

    private void bindData(){
        MyAdapter adapter = new MyAdapter(this);
        myListView.setAdapter(adapter);
    }

    /**
     * Needs the launching intent to carry hospitalID and a serialized ChronicOrder; the detail
     * screen gets them again through goDetail.
     */
    private void getBundle(){
        Bundle bundle = getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName= bundle.getString("hospitalName");
        myChronicOrder = (CChronicOrder) bundle.getSerializable("ChronicOrder");

        Log.d("hospitalID",hospitalID);
        Log.d("myChronicInfo", myChronicOrder.toString());
        // Index 0 is read only when the order list holds at least one entry.
        if (myChronicOrder.ChronicDetailList.length > 0)
            Log.d("myChronicInfo", "" + myChronicOrder.ChronicDetailList[0].SHEET_PRINT_NO);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes this screen and returns to the query screen.
        switch (v.getId()){
            case R.id.btn_m16i06_back:
                finish();
                break;
        }
    }
}
