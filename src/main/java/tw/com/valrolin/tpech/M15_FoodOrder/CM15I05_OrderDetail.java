/*
 * Shows the detail of one past food order, received as a serialized CFmsOrderData. The receipt
 * number, order date and paid amount fill the top fields. Each entry of detailList becomes a list
 * row under a header that cannot be selected. The back button simply finishes. The finish button
 * clears the stack back to M11_I02_My_Family_List, passing the hospital ID, hospital name and
 * "fun" set to "query".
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

import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CFmsOrderData;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CM15Base;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.M11_I02_My_Family_List;

public class CM15I05_OrderDetail extends CM15Base implements View.OnClickListener {

    // Views
    private ListView myListView;

    /**
     * The only data source for this screen. Every field shown and every list row come from it.
     */
    private CFmsOrderData myOrderData;
    private String hospitalID;
    private String hospitalName;
    private String orderId;
    private String IDNumber;
    private String birthday;
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 取得Resource
        getResources();

        // 取得Bundle
        getBundle();

        // 初始View
        initUI();
    }

    /**
     * Keys match those written by CM15I04_DataQuery.goDetail. A missing "myOrderData" leaves the
     * field null, and initUI then throws on its first read.
     */
    private void getBundle() {
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        myOrderData = (CFmsOrderData) bundle
                .getSerializable("myOrderData");
    }

    private void initUI() {
        myListView = findViewById(R.id.lst_m15i05_data);

        ((TextView) findViewById(R.id.txt_m15i05_order_number)).setText(myOrderData.receiptNo);
        ((TextView) findViewById(R.id.txt_m15i05_order_date)).setText(TWDateDisplay(myOrderData.orderDate));
        ((TextView) findViewById(R.id.txt_m15i05_order_price)).setText(myOrderData.payAmount);

        // The header is added before setAdapter, as older ListView versions require. The false
        // flag makes the header row not selectable.
        MyAdapter myAdapter = new MyAdapter(this);

        View headerView = getLayoutInflater().inflate(
                R.layout.m15i05_row_order_detail_header, null);
        myListView.addHeaderView(headerView, null, false);
        myListView.setAdapter(myAdapter);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 返回家屬列表
        ((Button) findViewById(R.id.btn_m15i05_Finished)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("HOSP_ID", hospitalID);
                bundle.putString("HOSP_NAME", hospitalName);
                // The extra "fun" is sent with the value "query" alongside the hospital keys for
                // M11_I02_My_Family_List to read.
                bundle.putString("fun", "query");

                Intent intent = new Intent();
                intent.putExtras(bundle);
                // If M11_I02_My_Family_List is already in the back stack, CLEAR_TOP finishes every
                // activity above it, including this one, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(CM15I05_OrderDetail.this, M11_I02_My_Family_List.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds one row per entry of myOrderData.detailList, reusing recycled rows through
     * ViewHolder.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myOrderData.detailList.length;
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m15i05_row_order_detail, null);

                // 創建新元件
                holder = new ViewHolder();
                holder.txtOdrName = (TextView) convertView
                        .findViewById(R.id.txt_m15i05_row_odrname);
                holder.txtDate = (TextView) convertView
                        .findViewById(R.id.txt_m15i05_row_date);
                holder.txtAmount = (TextView) convertView
                        .findViewById(R.id.txt_m15i05_row_amount);
                holder.txtDateDesc = (TextView) convertView
                        .findViewById(R.id.txt_m15i05_row_date_desc);
                // The label's text from the layout is saved in its tag before anything changes it.
                // A recycled row whose label was switched can then get the original text back.
                holder.txtDateDesc.setTag(holder.txtDateDesc.getText());
                holder.txtEveryDay = (TextView) convertView
                        .findViewById(R.id.txt_m15i05_row_everyday);
                holder.txtslash = (TextView) convertView
                        .findViewById(R.id.txt_m15i05_row_slash);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtOdrName.setText(myOrderData.detailList[position].odrName);
            holder.txtDate.setText(TWDateDisplay(myOrderData.detailList[position].takeSdate));
            holder.txtAmount.setText(myOrderData.detailList[position].amount);

            // 顯示#/Day
            if (!myOrderData.detailList[position].takeSdate.equals(myOrderData.detailList[position].takeEdate)) {
                holder.txtDateDesc.setText("開始取餐日");
                holder.txtEveryDay.setVisibility(View.VISIBLE);
            } else {
                holder.txtDateDesc.setText((CharSequence) holder.txtDateDesc.getTag());
            }
            // Both unit views are first hidden, so a recycled row never keeps a previous line's
            // unit. They are shown again only below, when this line has a unit.
            holder.txtEveryDay.setVisibility(View.GONE);
            holder.txtslash.setVisibility(View.GONE);
            // An empty unit string leaves the slash and unit hidden. A null unit would throw on
            // equals.
            if (!myOrderData.detailList[position].unit.equals("")) {
                holder.txtslash.setVisibility(View.VISIBLE);
                holder.txtEveryDay.setVisibility(View.VISIBLE);
                holder.txtEveryDay.setText(myOrderData.detailList[position].unit);
            }

            return convertView;
        }

    }

    /**
     * Caches the six TextViews of one detail row so a recycled row is refilled without calling
     * findViewById again.
     */
    public final class ViewHolder {
        TextView txtOdrName;
        TextView txtDate;
        TextView txtAmount;
        TextView txtDateDesc;
        TextView txtEveryDay;
        TextView txtslash;
    }

    @Override
    protected int getLayout() {
        return R.layout.m15i05_activity_order_detail;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.FoodOrderDetail);
    }

}
