/*
 * Shows the confirmation screen after a food order is placed. It reads the order lines, total,
 * order id and payment info from the launching intent's extras, then lists each order line under a
 * header row that cannot be selected. It also shows today's date with the year counted from 1912.
 * The back button is hidden and the back key does nothing, so the only way out is the finish
 * button, which clears the stack back to M10_I02_ID_Enter. The row adapter reads myOdrDataAry and
 * myPayInfoData.dataList at the same position, so the two arrays are expected to line up entry for
 * entry.
 */
package tw.com.valrolin.tpech.M15_FoodOrder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CFmsPayInfoData;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CFmsPaymentData;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CM15Base;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.COdrData;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.M10_I02_ID_Enter;

// 完整資料清單
public class CM15I03_Finish_Order extends CM15Base implements View.OnClickListener {

    // Views
    private ListView myListView;

    // Datas
    private COdrData[] myOdrDataAry;
    /**
     * Received from the launching screen and handed on as HOSP_ID and HOSP_NAME when the finish
     * button is pressed.
     */
    private String hospitalID;
    private String hospitalName;
    private String patNo;
    private String orderId;
    /**
     * The total is shown exactly as the string arrived, with no number formatting.
     */
    private String iSum;
    private ProgressDialog progressDialog;
    private CFmsPaymentData[] myFmsPaymentData;
    /**
     * Supplies the unit text for rows whose opAmountFlag is "N", indexed by the same position as
     * myOdrDataAry.
     */
    private CFmsPayInfoData myPayInfoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hiding the back button and overriding onBackPressed with an empty body together keep the
        // user on this screen until the finish button is pressed.
        findViewById(R.id.button_back).setVisibility(View.GONE);

        // 取得Resource
        getResources();

        // 取得Bundle
        getBundle();

        // 初始View
        initUI();
    }

    /**
     * The extras are dereferenced directly, so the activity must be started with a bundle. A
     * missing key leaves its field null, and a null OdrDataAry makes getCount throw when the list
     * first asks for its size.
     */
    private void getBundle() {
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        patNo = bundle.getString("patNo");
        orderId = bundle.getString("orderId");
        myOdrDataAry = (COdrData[]) bundle
                .getSerializable("OdrDataAry");
        iSum = bundle.getString("iSum");

        myPayInfoData = (CFmsPayInfoData) bundle
                .getSerializable("myPayInfoData");
        hospitalName = bundle.getString("hospitalName");
    }

    /**
     * The header is added before setAdapter because older ListView versions reject headers added
     * after an adapter is set. Passing false makes the header row not selectable.
     */
    private void initUI() {
        myListView = findViewById(R.id.lst_m15i03_data);

        View headerView = getLayoutInflater().inflate(
                R.layout.m15i05_row_order_detail_header, null);
        myListView.addHeaderView(headerView, null, false);

        MyAdapter myAdapter = new MyAdapter(this);
        myListView.setAdapter(myAdapter);

        ((TextView) findViewById(R.id.txt_m15i03_order_number)).setText(orderId);

        // 訂購日期以民國年顯示
        TextView txtOrderday = findViewById(R.id.txt_m15i03_order_date);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // The year shown is the Gregorian year minus 1911. Calendar.MONTH is zero-based, so a raw
        // value of 2 is shown as 3. No part is zero-padded, so single-digit months and days take
        // one character. The date is the device's current time, not a value from the order data.
        int year = cal.get(Calendar.YEAR) - 1911;
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        txtOrderday.setText(String.valueOf(year) + "/" + String.valueOf(month) + "/" + String.valueOf(day));

        ((TextView) findViewById(R.id.txt_m15i03_order_price)).setText(iSum);

        ((Button) findViewById(R.id.btn_m15i03_finished)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 繳費結束 返回x家醫院的繳費頁面

                Bundle bundle = new Bundle();
                bundle.putString("HOSP_ID", hospitalID);
                bundle.putString("HOSP_NAME", hospitalName);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                // With CLEAR_TOP, if M10_I02_ID_Enter is already in the back stack, every activity
                // above it, including this one, is finished and that screen is brought forward
                // with the new extras.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(CM15I03_Finish_Order.this, M10_I02_ID_Enter.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds one list row per entry of myOdrDataAry, reusing recycled row views through
     * ViewHolder.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myOdrDataAry.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the order line, so callers of getItem get an
            // Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated only when the ListView offers no recycled view. Its
            // TextViews are looked up once and cached in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m15i05_row_order_detail, null);

                // 創建新元件
                holder = new ViewHolder();
                holder.txtOdrName = (TextView) convertView
                        .findViewById(R.id.txt_m15i05_row_odrname);
                holder.txtAmount = (TextView) convertView
                        .findViewById(R.id.txt_m15i05_row_amount);
                holder.txtDate = (TextView) convertView
                        .findViewById(R.id.txt_m15i05_row_date);
                holder.txtDateDesc = (TextView) convertView
                        .findViewById(R.id.txt_m15i05_row_date_desc);
                holder.txtEveryDay = (TextView) convertView
                        .findViewById(R.id.txt_m15i05_row_everyday);
                holder.txtslash = (TextView) convertView
                        .findViewById(R.id.txt_m15i05_row_slash);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtDate
                    .setText(TWDateDisplay(myOdrDataAry[position].takeDate));
            holder.txtOdrName.setText(myOdrDataAry[position].odrName);
            holder.txtAmount
                    .setText(String.valueOf(myOdrDataAry[position].amount));

            // Lines flagged "N" relabel the date as the first pickup day and show the matching
            // unit from myPayInfoData. Other lines hide the unit and its slash. A null
            // opAmountFlag would throw here.
            if (myOdrDataAry[position].opAmountFlag.equals("N")) {
                holder.txtDateDesc.setText("開始取餐日");
                holder.txtEveryDay.setVisibility(View.VISIBLE);
                holder.txtEveryDay.setText(myPayInfoData.dataList[position].unit);
                holder.txtslash.setVisibility(View.VISIBLE);
            } else {
                holder.txtEveryDay.setVisibility(View.GONE);
                holder.txtslash.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Holds the looked-up TextViews of one row so a recycled row can be refilled without calling
     * findViewById again.
     */
    public final class ViewHolder {
        TextView txtOdrName;
        TextView txtAmount;
        TextView txtDate;
        TextView txtDateDesc;
        TextView txtEveryDay;
        TextView txtslash;
    }

    @Override
    protected int getLayout() {
        return R.layout.m15i03_activityorder_finished;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.FoodOrderDetail);
    }

    // 停用返回鍵
    @Override
    public void onBackPressed() {
    }
}
