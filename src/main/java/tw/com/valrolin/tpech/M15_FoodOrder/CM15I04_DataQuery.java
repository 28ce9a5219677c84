/*
 * Looks up a patient's past food orders at one hospital and lists them. onCreate reads the
 * hospital, ID number and birthday from the extras, wires up the list and back button, and then
 * starts the query. A worker thread calls WS605GetFmsOrder, stores the result in myInfoDataAry and
 * signals a Handler on the main thread. The Handler either toasts the web-service error or
 * attaches the adapter, and it closes the progress dialog in both cases. Tapping a row opens
 * CM15I05_OrderDetail with that order.
 */
package tw.com.valrolin.tpech.M15_FoodOrder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CFmsOrderData;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CM15Base;
import tw.com.valrolin.tpech.R;

public class CM15I04_DataQuery extends CM15Base implements View.OnClickListener {

    // Views
    private ListView myListView;

    // Datas
    private CFmsOrderData[] myInfoDataAry;
    /**
     * Hospital name is not sent to the query. It is shown on every row and passed on to the detail
     * screen.
     */
    private String hospitalID;
    private String hospitalName;
    private String IDNumber;
    private String birthday;
    /**
     * Null means no dialog is showing. showProgressDialog and hideProgressDialog keep this true.
     */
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

        // 進行查詢
        doQuery();
    }

    /**
     * The extras must be present. The birthday key is spelled "Birthday", with a capital B, unlike
     * the other keys.
     */
    private void getBundle() {
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        IDNumber = bundle.getString("IDNumber");
        birthday = bundle.getString("Birthday");
    }

    private void initUI() {

        myListView = findViewById(R.id.lst_m15i04_data);
        // This list has no header, so the clicked position maps straight to an index in
        // myInfoDataAry.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goDetail(position);
            }
        });

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Click Detail.
     *
     * @param position the position in out list
     */
    private void goDetail(int position) {
        // These keys must match the ones CM15I05_OrderDetail.getBundle reads. The order object
        // travels as a Serializable.
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putSerializable("myOrderData", myInfoDataAry[position]);

        Intent intent = new Intent(this, CM15I05_OrderDetail.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void doQuery() {
        // One object both performs the call and holds strWSErrMsg, which the Handler reads
        // afterwards to decide between showing the error and showing the list.
        final CFmsOrderData myWebServices = new CFmsOrderData();
        showProgressDialog("資料查詢中...");

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread. handleMessage can therefore touch views even though the message is sent from the
        // worker thread.
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An empty error string means success. myInfoDataAry is assigned before the
                // message is sent, so it is filled by the time this branch runs.
                if (!myWebServices.strWSErrMsg.equals("")) {
                    Log.d("Error", myWebServices.strWSErrMsg);
                    Toast.makeText(CM15I04_DataQuery.this, myWebServices.strWSErrMsg,
                            Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                } else {
                    // The adapter is attached only on success. After an error the list stays
                    // empty, so goDetail cannot be reached with an unfilled array.
                    MyAdapter myAdapter = new MyAdapter(CM15I04_DataQuery.this);

                    myListView.setAdapter(myAdapter);
                    hideProgressDialog();
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // The web-service call runs off the main thread, so the UI stays responsive while
                // it waits.
                myInfoDataAry = myWebServices.WS605GetFmsOrder(hospitalID, IDNumber, birthday);
                Log.d("strWSErrMsg", myWebServices.strWSErrMsg);
                myHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    protected void showProgressDialog(String message) {
        this.showProgressDialog("", message);
    }

    /**
     * If a dialog is already showing, only its message is replaced. The title is set only when it
     * is not blank, and a touch outside the dialog will not dismiss it.
     */
    protected void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            if (!title.trim().equals(""))
                progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } else {
            progressDialog.setMessage(message);
        }

    }

    /**
     * Clearing the field lets the next showProgressDialog create a fresh dialog. Calling this
     * method with no dialog open does nothing.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds one row per order returned by the query, reusing recycled rows through ViewHolder.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myInfoDataAry.length;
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
                convertView = mInflater.inflate(R.layout.m15i04_row_orders, null);

                // 創建新元件
                holder = new ViewHolder();
                holder.txtHospitalName = (TextView) convertView
                        .findViewById(R.id.txt_m15i04_row_hospital_name);
                holder.txtDateOrder = (TextView) convertView
                        .findViewById(R.id.txt_m15i04_row_date_order);
                holder.txtTotalPrice = (TextView) convertView
                        .findViewById(R.id.txt_m15i04_row_total_price);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every row shows the same hospital name, because the query is limited to a single
            // hospital ID.
            holder.txtHospitalName.setText(hospitalName);
            holder.txtDateOrder.setText(TWDateDisplay(myInfoDataAry[position].orderDate));
            // payAmount is set as text directly, so it is shown exactly as the service returned
            // it.
            holder.txtTotalPrice.setText(myInfoDataAry[position].payAmount);
            return convertView;
        }

    }

    public final class ViewHolder {
        TextView txtHospitalName;
        TextView txtDateOrder;
        TextView txtTotalPrice;
    }

    @Override
    protected int getLayout() {
        return R.layout.m15i04_activity_data_query;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.food_order_record);
    }

}
