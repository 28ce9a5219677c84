/*
 * Shows a two-entry refill menu and opens the chosen screen by building its class name from
 * func_Refill. The first entry first fetches notices on a background thread, joins them, and shows
 * them in an agreement dialog; accepting it opens that entry's screen. Other entries open at once.
 * Hospital ID and name come from intent extras under either of two key spellings and are always
 * passed on under the lowercase keys. A private SQLite database is opened at the end of onCreate
 * and closed in onDestroy.
 */
package tw.com.valrolin.tpech.M16_Refill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicInfoNoti;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CNotice;
import tw.com.valrolin.tpech.R;

public class CM16I01_Refill_Main extends CM16Base implements View.OnClickListener {
    // 第一欄：主選單名稱，第二欄：所執行的Class Name(不含namespace)
    public static String[][] func_Refill = {
            {"慢箋預約", "CM16I02_AskRefill"},
            {"慢箋預約查詢/取消", "CM16I05_ChronicRegQry"}
    };
    private SQLiteDatabase db;      // SQLite 資料庫
    private String hospitalID; // 醫院ID
    private String hospitalName; // 醫院名稱
    /**
     * Written by the worker thread in getWSNotice and read by the handler only after that thread
     * posts its message.
     */
    private CNotice[] myNoticsAry;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m16i01_activity_refill_main);

        // 取得內容字串
        getResources();

        // 取得傳入值
        getBundle();

        // 動態輸出
        bindView();

        // create & initialize DB
        initDB();
    }

    /**
     * create DB & Table
     */
    private void initDB()
    {
        // Created if absent and opened in app-private mode; the notification table is then created
        // on the same handle each time the screen starts.
        db = openOrCreateDatabase("Hospital.db", MODE_PRIVATE, null);
        CChronicInfoNoti.CreateChronicNotiTable(db);
    }

    @Override
    protected void onDestroy() {
        // db is assigned only as the last step of onCreate, so it can still be null here.
        if (db != null)
            db.close();
        super.onDestroy();
    }

    /**
     * 頁面上其他控制項的設定，全都放在裡面
     */
    @Override
    protected void bindView(){
        // 將各control與funciton連結
        super.bindView();

        // 設定 ListView事件
        ListView lvFunc = findViewById(R.id.lv_m16i01_func_list);
        lvFunc.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                goFunction(position);
            }
        });
        reloadList();
    }

    @Override
    protected String getViewTitle() {
        return "慢箋預約";
    }

    private void getBundle(){
        Bundle bundle = this.getIntent().getExtras();

        // The menu sends "HospitalID"; the refill notification sends the lowercase keys.
        this.hospitalID = bundle.getString("HospitalID", "");
        this.hospitalName = bundle.getString("HospitalName", "");
        // Falls back to the lowercase keys when the capitalised one is absent; appending "" turns
        // a missing value into the text "null" rather than a null reference.
        if (this.hospitalID.equals("")) {
            this.hospitalID = bundle.getString("hospitalID") + "";
            this.hospitalName = bundle.getString("hospitalName") + "";
        }
        Log.d("hospitalID", this.hospitalID);
    }

    private void reloadList(){
        MyAdapter myAdapter = new MyAdapter(this);
        ListView listViewFunc = findViewById(R.id.lv_m16i01_func_list);
        listViewFunc.setAdapter(myAdapter);
    }

    private void goFunction(int position){
        // Position 0 does not launch directly; the dialog's accept button later calls
        // goFunctionReal(0).
        if(position == 0) {
            // 先顯示注意事項
            getWSNotice();
        }else
            goFunctionReal(position);
    }

    private void goFunctionReal(int position){
        Bundle bundle = new Bundle();
        // Lowercase keys are the ones getBundle falls back to and CM16I02 reads.
        bundle.putString ("hospitalID", this.hospitalID);
        bundle.putString("hospitalName", this.hospitalName);

        String packageName = getApplicationContext().getPackageName();
        //讀取指定的類別
        Class<?> cls = null;
        try {
            // For position 0 this resolves to the app package name followed by
            // ".M16_Refill.CM16I02_AskRefill", so every target class must sit in that subpackage.
            String classname = packageName + ".M16_Refill." +  func_Refill[position][1];
            Log.d("M16I01", "Class Name : " + classname);
            cls = Class.forName(classname);

            //呼叫指定的Activity
            Intent intent= new Intent();
            // If the target activity is already in the task, the activities above it are cleared
            // and it is reused.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(CM16I01_Refill_Main.this, cls);
            intent.putExtras(bundle);
            startActivity(intent);
        }catch(Exception e){
        }
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Clicks use the position, not getItem or getItemId, so only the count and getView
            // matter here.
            return func_Refill.length;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is given; recycled rows reuse the TextView
            // stored in their tag.
            if(convertView == null){
                convertView = mInflater.inflate(
                        R.layout.m16i01_row_functions, null);
                holder = new ViewHolder();
                holder.txtFunctionName = (TextView)convertView.findViewById(R.id.txt_m16i01_row_function_name);
                convertView.setTag(holder);
            }else
                holder = (ViewHolder)convertView.getTag();
            holder.txtFunctionName.setText(func_Refill[position][0]);
            return convertView;
        }

    }
    public final class ViewHolder {
        TextView txtFunctionName;
    }

    private void showNoticsDialog(String messages){
        AlertDialog.Builder builder = new AlertDialog.Builder(CM16I01_Refill_Main.this);
        builder.setTitle("注意事項");
        builder.setMessage(messages);
        builder.setPositiveButton("我同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goFunctionReal(0);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 取得注意事項並顯示
     */
    private void getWSNotice()
    {
        final CNotice myWebServices =  new CNotice();
        showBaseProgressDialog("資料查詢中...");  //進入轉圈圈畫面
        // Created on the UI thread, so handleMessage runs there and may touch views after the
        // worker finishes.
        final Handler h =  new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                // A non-empty error message shows a toast and ends the flow without opening the
                // dialog.
                if (!myWebServices.strWSErrMsg.equals(""))
                {
                    Toast.makeText(CM16I01_Refill_Main.this, myWebServices.strWSErrMsg, Toast.LENGTH_SHORT).show();
                    hideBaseProgressDialog();
                    return;
                }
                hideBaseProgressDialog();
                String strNotice = "";
                // Joins notices with newlines, e.g. "A" and "B" give "A\nB"; the emptiness test
                // means an empty first notice gives the second no leading newline.
                for (int count=0; count < myNoticsAry.length; count++)
                {
                    if (strNotice.equals(""))
                        strNotice += myNoticsAry[count].NOTICE;
                    else
                        strNotice += "\n" + myNoticsAry[count].NOTICE;
                }
                Log.d("strNotice", strNotice);
                showNoticsDialog(strNotice);
            }
        };
        Thread t = new Thread()
        {
            @SuppressWarnings({"deprecation" })
            @Override
            public void run()
            {
                // Runs the web call off the UI thread, stores the result in the field, then wakes
                // the handler.
                myNoticsAry = myWebServices.APP_GetNotice(CM16I01_Refill_Main.this, hospitalID);
                h.sendEmptyMessage(0);
            }
        };
        t.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // No ids are handled here; clicks reach only the base class.
        switch (v.getId()) {
        }
    }
}
