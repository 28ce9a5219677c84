/*
 * Loads the user's orderable hospital meals, lets the user set a pickup date and a quantity for
 * each item, and forwards the chosen items to the payment screen. On creation it reads the
 * hospital and patient identifiers from the launching intent. It then runs the info web-service
 * call on a worker thread and returns to the UI thread through a Handler, which installs the row
 * adapter. Rows edit the shared myInfoData items in place; picking a date runs a second lookup the
 * same way and shows a chooser whose pick rewrites that item and rebuilds the list. The send
 * button copies every item with a positive amount into the extras for CM15I02_PayInfo, and a local
 * broadcast on the pay callback action closes this screen.
 */
package tw.com.valrolin.tpech.M15_FoodOrder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CFmsAmount;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CM15Base;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.COdrData;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.FmsInfoData;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.LogUtils;

public class CM15I01_FoodInfo extends CM15Base{

    private String hospitalID,hospitalName,IDNumber,Birthday;
    /**
     * Query result shared by the list adapter, the row listeners, the date chooser and
     * doSendStep1; the row controls write the chosen amount, maximum and date straight into its
     * dataList items.
     */
    private FmsInfoData myInfoData;
    private int iOrdPosition;
    /**
     * Result of the last date lookup shown, set on the UI thread just before its chooser is
     * built.
     */
    private CFmsAmount [] myFmsAmout;
    private ListView myListView;
    /**
     * The one progress dialog used by showProgressDialog; null means none is showing.
     */
    ProgressDialog progressDialog=null;
    private int iOrderStep=0;

    @Override
    protected String getViewTitle(){
        return getString(R.string.pay_hospital_food);
    }

    @Override
    protected int getLayout(){
        return R.layout.m15i01_activity_foodinfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getResources();
        // Order matters: the extras are read before doQuery sends them, and initUI looks up the
        // list view before the query's Handler attaches an adapter to it.
        getBundle();
        initUI();
        doQuery();

//        注冊統一的廣播接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("taipei.gov.tpech.twpay.callback"));
        LogUtils.d("twpayyy", "BroadcastReceiver registered.");
    }
    /**
     * Receives only broadcasts sent through LocalBroadcastManager in this process on the pay
     * callback action, and closes this screen when one arrives. It is registered in onCreate and
     * removed in onDestroy.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("twpayyy", "close basegooglepayactiviy");
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the manager would keep holding this
        // finished activity's receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        LogUtils.d("twpayyy", "BroadcastReceiver unregistered.");
    }

    /**
     * Keeps the four identifiers from the launching intent; they feed the info query and are
     * forwarded again to the pay screen.
     */
    private void getBundle(){
        Bundle bundle = this.getIntent().getExtras();

        hospitalID=bundle.getString("hospitalID");
        hospitalName=bundle.getString("hospitalName");
        IDNumber=bundle.getString("IDNumber");
        Birthday=bundle.getString("Birthday");
    }
    private void initUI(){
        myListView =this.findViewById(R.id.lst_m15i01_data);

        Button btn_SendOrderStep1=findViewById(R.id.btn_m15i01_SendOrderStep1);
        btn_SendOrderStep1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doSendStep1();
            }
        });


        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

    }
    /**
     * Does nothing until a query has filled myInfoData. It makes two passes: the first counts
     * items with a positive amount so the array can be sized, and the second copies those items in
     * list order. For example, amounts 0, 2, 1 give a two-element array holding the second item
     * with amount "2" and the third with amount "1".
     */
    private void doSendStep1() {
        if (myInfoData!=null && myInfoData.dataList!=null){
            boolean bInputError=false;
            int iOrderCount=0;
            for (int i=0;i<myInfoData.dataList.length;i++){
                if (myInfoData.dataList[i].OrdAmount>0){
                    iOrderCount++;
                }
            }
            // When every amount is zero, an error is shown and the pay screen is not started.
            if (iOrderCount==0){
                showErrMessage("訂餐資料錯誤", "訂餐資料全為0");
                bInputError=true;
            }
            if (bInputError==false){
                COdrData[] myData1= new COdrData[iOrderCount];
                int j=0;
                for (int i=0;i<myInfoData.dataList.length;i++){
                    if (myInfoData.dataList[i].OrdAmount>0)
                    {
                        COdrData myData= new COdrData();
                        myData.odrCode=myInfoData.dataList[i].odrCode;
                        myData.odrName=myInfoData.dataList[i].odrName;
                        // The pickup date chosen in the date dialog (OrdtakeDate) is sent, not the
                        // item's takeDate field.
                        myData.takeDate=myInfoData.dataList[i].OrdtakeDate;
                        myData.amount=String.valueOf(myInfoData.dataList[i].OrdAmount);
                        myData.opAmountFlag = myInfoData.dataList[i].opAmountFlag;
                        myData1[j]=myData;
                        j++;
                    }
                }
                Bundle bundle=new Bundle();
                bundle.putString("hospitalID", hospitalID);
                bundle.putString("patNo", myInfoData.patNo);
                // The order array goes over as a Serializable extra, together with the identifiers
                // this screen received.
                bundle.putSerializable("OdrDataAry", myData1);
                bundle.putString("hospitalName", hospitalName);
                bundle.putString("IDNumber", IDNumber);
                bundle.putString("Birthday", Birthday);
                Intent intent = new Intent(CM15I01_FoodInfo.this,CM15I02_PayInfo.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        }
    }
    /**
     * Views of one food row; each row gets its own holder because getView inflates a new row every
     * time.
     */
    public final class ViewHolder{
        TextView txtOdrName;
        EditText edtAmount;
        Button btnAdd,btnDesc,btnSelectDate;
        TextView txtDate;
        TextView txtEveryDay;
        TextView txtDateDisplay;
        Spinner spAmpunt;
        LinearLayout ll_food;
    }
    /**
     * Rows map one-to-one onto myInfoData.dataList, and getItem and getItemId both return the
     * position. The adapter is installed only after a successful query and is replaced after each
     * date choice.
     */
    private class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        public MyAdapter(Context context){
            this.mInflater=LayoutInflater.from(context);

        }
        @Override
        public int getCount() {
            return myInfoData.dataList.length;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            final ViewHolder holder;
            // Everything except the name is bound only when a row is inflated, and the listeners
            // capture that row's position, so a row is inflated for every position: a recycled row
            // would keep showing and editing its old item.
            convertView = null;
            if (convertView==null){
                convertView=mInflater.inflate(R.layout.m15i01_row_food, null);
                holder = new ViewHolder();
                holder.txtOdrName = (TextView)convertView.findViewById(R.id.txt_m15i01_row_ordname);
                holder.edtAmount = (EditText)convertView.findViewById(R.id.edt_m15i01_row_amount);
                holder.edtAmount.setFocusable(false); //禁用編輯
                holder.edtAmount.setClickable(false); //按下時無游標
                holder.txtDate = (TextView)convertView.findViewById(R.id.txt_m15i01_row_date);
                // The date text is set once per row from the chosen pickup date, so it changes
                // only when the list is rebuilt after a date choice.
                holder.txtDate.setText(TWDateDisplay(myInfoData.dataList[position].OrdtakeDate));
                holder.btnAdd = (Button)convertView.findViewById(R.id.btn_m15i01_row_add_one);
                holder.txtEveryDay = (TextView)convertView.findViewById(R.id.txt_m15i01_everyday);
                holder.txtEveryDay.setVisibility(View.GONE);
                holder.txtDateDisplay= (TextView)convertView.findViewById(R.id.txt_m1501_row_date_desc);
                holder.spAmpunt = (Spinner)convertView.findViewById(R.id.sp_m15i01_amount);

                // Raises the amount by one up to OrdMaxAmount, then shows it in both the text
                // field and the spinner; the spinner index equals the amount because its entries
                // run from 0 to the maximum. With a maximum of 2 and an amount of 2, a press
                // leaves the amount at 2.
                holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int iAmount=myInfoData.dataList[position].OrdAmount;
                        Integer iMax=myInfoData.dataList[position].OrdMaxAmount;
                        if (iAmount< iMax){
                            iAmount++;
                            myInfoData.dataList[position].OrdAmount=iAmount;
                        }
                        holder.edtAmount.setText(String.valueOf(myInfoData.dataList[position].OrdAmount));
                        holder.spAmpunt.setSelection(myInfoData.dataList[position].OrdAmount);
                    }
                });



                holder.btnDesc = (Button)convertView.findViewById(R.id.btn_m15i01_row_dec_one);
                // Lowers the amount by one but never below zero, and refreshes the same two views.
                holder.btnDesc.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(myInfoData.dataList[position].OrdAmount>0){
                            myInfoData.dataList[position].OrdAmount--;
                        }
                        holder.edtAmount.setText(String.valueOf(myInfoData.dataList[position].OrdAmount));
                        holder.spAmpunt.setSelection(myInfoData.dataList[position].OrdAmount);
                    }
                });

                holder.edtAmount.setText(String.valueOf(myInfoData.dataList[position].OrdAmount));

                // Flag "Y" means the user picks the quantity, so the spinner and the plus and
                // minus buttons are shown and the amount field is hidden. Any other flag takes the
                // else branch, which shows a fixed amount.
                if (myInfoData.dataList[position].opAmountFlag.equals("Y")){
                    holder.edtAmount.setVisibility(View.GONE);
                    holder.btnAdd.setEnabled(true);
                    holder.btnDesc.setEnabled(true);
                    holder.txtDateDisplay.setText("取餐日");
                    // The entries are "0" through the maximum, so for a maximum of 3 there are
                    // four entries, "0" to "3", and an amount of 2 selects index 2.
                    String[] items = new String[myInfoData.dataList[position].OrdMaxAmount + 1]; //多一格(=0,即不訂餐)
                    for (int i = 0; i <= myInfoData.dataList[position].OrdMaxAmount; i++) {
                        items[i] = String.valueOf(i);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(CM15I01_FoodInfo.this, android.R.layout.simple_spinner_item, items);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    holder.spAmpunt.setAdapter(adapter);
                    holder.spAmpunt.setSelection(myInfoData.dataList[position].OrdAmount);
                    // The selected index is stored directly as the amount.
                    holder.spAmpunt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int p, long id) {
                            myInfoData.dataList[position].OrdAmount = p;
                            holder.edtAmount.setText(String.valueOf(myInfoData.dataList[position].OrdAmount));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
                else{
                    // Fixed-quantity rows hide the quantity controls and show the unit text
                    // instead. Each time the row is built, the amount is overwritten from the
                    // item's own amount field, so any value set elsewhere, such as the zero
                    // written by the date chooser, is replaced here.
                    holder.spAmpunt.setVisibility(View.GONE);
                    holder.btnAdd.setEnabled(false);
                    holder.btnDesc.setEnabled(false);
                    holder.btnAdd.setVisibility(View.GONE);
                    holder.btnDesc.setVisibility(View.GONE);
                    myInfoData.dataList[position].OrdAmount=1;
                    holder.txtEveryDay.setVisibility(View.VISIBLE);
                    holder.txtDateDisplay.setText("開始取餐日");
                    holder.txtEveryDay.setText(myInfoData.dataList[position].unit);
                    holder.edtAmount.setText(String.valueOf(myInfoData.dataList[position].amount));
                    myInfoData.dataList[position].OrdAmount=Integer.valueOf(myInfoData.dataList[position].amount);
                }


                holder.btnSelectDate = (Button)convertView.findViewById(R.id.btn_m15i01_row_select_date);
                holder.btnSelectDate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The chosen row is remembered in a field; the date dialog uses the
                        // position passed to its own lookup.
                        iOrdPosition=position;
                        // Fetches the selectable pickup dates for this item, passing its takeDate
                        // field, and opens the chooser when they arrive.
                        doWSGetFmsAmount(position,hospitalID,myInfoData.patNo,myInfoData.dataList[position].odrCode,myInfoData.dataList[position].takeDate);
                    }
                });

                // Tapping the date text does the same as tapping the select-date button.
                holder.txtDate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        iOrdPosition=position;
                        doWSGetFmsAmount(position,hospitalID,myInfoData.patNo,myInfoData.dataList[position].odrCode,myInfoData.dataList[position].takeDate);
                    }
                });
                holder.ll_food=(LinearLayout)convertView.findViewById(R.id.ll_m15i01_row_food);



                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            holder.txtOdrName.setText(myInfoData.dataList[position].odrName);

            return convertView;
        }
    }
    /**
     * Views of one row in the pickup-date chooser.
     */
    public final class ViewHolderDateSelect{
        TextView txtYear,txtMonth,txtDay,txtMaxAmount,txtUnit;
    }
    /**
     * The web-service call runs on a plain worker thread. The Handler is created here on the UI
     * thread, so the empty message it receives afterwards lets the adapter and dialogs be touched
     * only from the UI thread.
     */
    private void doQuery(){
        final FmsInfoData myWebServices=new FmsInfoData();
        showProgressDialog("資料查詢中...");
        final Handler handler=new Handler(){
            public void handleMessage(Message msg){
                // An empty strWSErrMsg means success. Otherwise the message is shown, and the list
                // is left without an adapter.
                if (!myWebServices.strWSErrMsg.equals("")){
                    showErrMessage("", myWebServices.strWSErrMsg);
                    hideProgressDialog();
                    return;
                }
                MyAdapter myAdapter=new MyAdapter(CM15I01_FoodInfo.this);
                myListView.setAdapter(myAdapter);
                hideProgressDialog();
            }
        };
        new Thread() {
            public void run() {
                myInfoData =myWebServices.WS106GetFmsInfo(hospitalID,IDNumber,Birthday);
                Log.d("strWSErrMsg", myWebServices.strWSErrMsg);
                handler.sendEmptyMessage(0);
            }
        }.start();



    }


    protected void showProgressDialog(String strMsg) {
        showProgressDialog("",strMsg);
    }//showProgressDialog
    /**
     * When a dialog is already showing, only its message is replaced, so back-to-back calls never
     * stack dialogs. A blank title is left unset, and touches outside the dialog do not close it.
     */
    protected void showProgressDialog(String strTitle,String strContent) {
        if (progressDialog==null){
            progressDialog=new ProgressDialog(this);
            if (!strTitle.trim().equals("")) progressDialog.setTitle(strTitle);
            progressDialog.setMessage(strContent);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }//if
        else {
            progressDialog.setMessage(strContent);
        }//else
    }//showProgressDialog

    /**
     * Dismisses the dialog and clears the field so the next show creates a new one; does nothing
     * when no dialog is showing.
     */
    protected void hideProgressDialog(){
        if (progressDialog!=null){
            progressDialog.dismiss();
            progressDialog=null;
        }
    }
    /**
     * Fetches the selectable pickup dates for one item off the UI thread and shows them in a
     * chooser. The one-slot result array carries the worker's answer to the Handler, since the
     * anonymous classes can capture only final locals. A failed lookup shows only a toast, and no
     * chooser opens.
     */
    private void doWSGetFmsAmount(final int position, final String hospitalID,final String patNo,final String odrCode,final String TWTakeDate){
        final CFmsAmount myWebServices=new CFmsAmount();
        final CFmsAmount[][] result=new CFmsAmount[1][];
        showProgressDialog("資料查詢中...");
        final Handler handler=new Handler(){
            public void handleMessage(Message msg){
                if (!myWebServices.strWSErrMsg.equals("")){
                    Log.d("Error", myWebServices.strWSErrMsg);
                    Toast.makeText(CM15I01_FoodInfo.this, myWebServices.strWSErrMsg,Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    return;
                }
                hideProgressDialog();
                final CFmsAmount[] fmsAmount=result[0];
                // Must be set before MyAdapterDateSelect is constructed, because that adapter
                // copies this field when it is created.
                myFmsAmout=fmsAmount;
                // 建立表單區
                AlertDialog.Builder builder = new AlertDialog.Builder(CM15I01_FoodInfo.this);
                builder.setTitle("請選擇 "+myInfoData.dataList[position].odrName+" 取餐日");
                MyAdapterDateSelect myAdapter=new MyAdapterDateSelect(CM15I01_FoodInfo.this);

                // Choosing a date resets the amount to zero and sets the maximum: 1 for flag "N",
                // and otherwise the chosen entry's maxAmount (a maxAmount of 4 gives spinner
                // entries 0 to 4). A new MyAdapter then rebuilds every row so the new date and
                // range are shown.
                builder.setAdapter(myAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myInfoData.dataList[position].OrdAmount=0; //歸0
                        if (myInfoData.dataList[position].opAmountFlag.equals("N")) {
                            myInfoData.dataList[position].OrdMaxAmount = 1;
                        } else {
                            myInfoData.dataList[position].OrdMaxAmount = Integer.valueOf(fmsAmount[which].maxAmount);
                        }
                        myInfoData.dataList[position].OrdtakeDate = fmsAmount[which].takeDate;
                        MyAdapter myAdapter = new MyAdapter(CM15I01_FoodInfo.this);
                        myListView.setAdapter(myAdapter);

                    }
                });
                builder.create();
                builder.show();

            }
        };
        new Thread() {
            public void run() {
                // Uses the values captured as parameters, so the lookup is tied to the row that
                // was tapped.
                result[0] =myWebServices.WS602GetFmsAmount(hospitalID,patNo,odrCode,TWTakeDate);
                Log.d("strWSErrMsg", myWebServices.strWSErrMsg);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
    /**
     * Lists one row per entry of the lookup result, showing its date split into year, month and
     * day, and its maximum amount.
     */
    private class MyAdapterDateSelect extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Read once when the adapter is built, so an open chooser keeps its own list even if
         * myFmsAmout changes later.
         */
        private final CFmsAmount[] fmsAmount = myFmsAmout;
        public MyAdapterDateSelect(Context context){
            this.mInflater=LayoutInflater.from(context);

        }
        @Override
        public int getCount() {
            return fmsAmount.length;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolderDateSelect holder;
            // Unlike MyAdapter, this adapter reuses recycled rows, since every displayed value is
            // rebound below for the current position.
            if (convertView==null){
                convertView=mInflater.inflate(R.layout.m15i01_dlg_row_date_select, null);
                holder = new ViewHolderDateSelect();
                holder.txtYear=(TextView)convertView.findViewById(R.id.txt_m15i01_dlg_row_year);;
                holder.txtMonth=(TextView)convertView.findViewById(R.id.txt_m15i01_dlg_row_month);;
                holder.txtDay=(TextView)convertView.findViewById(R.id.txt_m15i01_dlg_row_day);;
                holder.txtMaxAmount=(TextView)convertView.findViewById(R.id.txt_m15i01_dlg_row_maxamount);;
                holder.txtUnit=(TextView)convertView.findViewById(R.id.txt_m15i01_dlg_row_unit);;
                convertView.setTag(holder);
            }else{

                holder=(ViewHolderDateSelect)convertView.getTag();
            }
            // 取餐日格式為民國年 YYYMMDD
            holder.txtYear.setText(fmsAmount[position].takeDate.substring(0,3));
            holder.txtMonth.setText(fmsAmount[position].takeDate.substring(3,5));
            holder.txtDay.setText(fmsAmount[position].takeDate.substring(5,7));
            // Each date row shows its maxAmount as the cap for that date, and the unit view stays
            // hidden.
            holder.txtMaxAmount.setText(String.valueOf(fmsAmount[position].maxAmount));
            holder.txtUnit.setVisibility(View.GONE);
            return convertView;
        }
    }

}
