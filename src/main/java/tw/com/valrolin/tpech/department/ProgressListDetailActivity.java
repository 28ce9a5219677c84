/*
 * Shows a refreshable list of rows, each with a service name and a sequence number, fetched by
 * SOAP for the system code passed in the intent. onCreate and the right-hand refresh button both
 * go through callAPI, which empties mData, shows a progress dialog and runs ws25 on a worker
 * thread. ws25 builds the request from intent extras and string resources, cuts the JSON array out
 * of the SOAP body text, and maps each object to a CWS25. The worker posts the rows and an empty
 * message to mHandler. onHandler then either reloads the list through MyAdapter, which reads mData
 * directly, or shows a no-data or error dialog.
 */
package tw.com.valrolin.tpech.department;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.model.CWS25;

public class ProgressListDetailActivity extends ProgressListActivity  {
    /**
     * Intent extra keys: Progress_Title holds the header text, and Progress_Sys holds the system
     * code sent as strSYSID.
     */
    public static final String Progress_Title = "Progress_Title";

    public static final String Progress_Sys = "Progress_Sys";

    /**
     * Created on the first reloadList and reused after that. callAPI null-checks it because the
     * first load starts before any adapter exists.
     */
    private MyAdapter mAdapter;

    /**
     * This list is replaced wholesale, never mutated. callAPI swaps in an empty list and the
     * posted runnable swaps in the fetched one, so the adapter always reads whatever list the
     * field holds when it draws.
     */
    private ArrayList<CWS25> mData;
    /**
     * Set only by ws25 when the extracted text is not valid JSON. onHandler shows it in place of
     * the no-data message when the list is empty.
     */
    private String mErrMsg;

    /**
     * Read once in onCreate. When it is empty or missing, neither the first load nor the refresh
     * button calls the service.
     */
    private String mSys;

    @Override
    protected void bindView() {
        super.bindView();

        // Without extras the title keeps the layout's text. With extras but no Progress_Title key,
        // the title becomes empty.
        if (getIntent().getExtras() != null) {
            ((TextView) findViewById(R.id.textView_title)).setText(getIntent().getExtras().getString(Progress_Title, ""));

        }

        // button_right_2 acts as the refresh button. Registering this activity as its listener
        // routes taps to onClick below.
        findViewById(R.id.button_right_2).setVisibility(View.VISIBLE);
        findViewById(R.id.button_right_2).setOnClickListener(this);
        ((TextView)findViewById(R.id.button_right_2)).setText("更新");

        findViewById(R.id.textView_refresh).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSys = getIntent().getStringExtra(Progress_Sys);

        if (!TextUtils.isEmpty(mSys)) {

            callAPI(mSys);
        }
    }


    @Override
    public void onClick(View v) {
        // The parent handles its own views first; this override only adds the refresh button.
        super.onClick(v);

        if (v.getId() == R.id.button_right_2) {
            if (!TextUtils.isEmpty(mSys)) {

                callAPI(mSys);
            }
        }
    }

    @Override
    protected void reloadList() {

        if (mAdapter == null) {
            mAdapter = new MyAdapter(this);

        }

        ListView l = findViewById(R.id.lv_m16i01_func_list);
        // New rows are shown by detaching and reattaching the adapter.
        l.setAdapter(null);
        l.setAdapter(mAdapter);

        // The try covers only the timestamp label; the list has already been reattached by this
        // point.
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String time = formatter.format(c.getTime());
            ((TextView) findViewById(R.id.textView_refresh)).setText(time);
        } catch (Exception e) {
        }

    }
    protected void callAPI(final String sys) {
        // A new list is assigned instead of clearing the old one. The old rows vanish while
        // loading, and the list the worker returns is never the object the adapter was reading.
        mData = new ArrayList<CWS25>();
        // The list shown reads mData, so it is told that the rows are gone.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        // One dialog is reused across refreshes. The isShowing check keeps a second tap from
        // calling show again while it is still up.
        if (myDialog == null) {
            myDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        }
        if (myDialog.isShowing() == false) {
            myDialog.setTitle(getString(R.string.loading));
            myDialog.show();

        }
        // The SOAP call runs off the UI thread. The rows and then message 0 go back through
        // mHandler, so mData changes only on the UI thread.
        Thread t = new Thread() {
            public void run() {
                // ws25 returns an empty list when there are no extras, the call fails, or the
                // response is empty. In all those cases the UI side simply sees no rows.
                final ArrayList<CWS25> data = ws25(sys);
                mHandler.post(() -> mData = data);
                mHandler.sendEmptyMessage(0);
            }
        };
        t.start();
    }
    /**
     * Builds the SOAP request, runs it synchronously on the caller's thread, and turns the body
     * text into CWS25 rows. It returns whatever rows were parsed, possibly none.
     */
    private ArrayList<CWS25> ws25(String sys) {

        ArrayList<CWS25> data = new ArrayList<CWS25>();
        // The hospital id comes from the HOSP_ID extra. Without any extras, no request is made.
        if (getIntent().getExtras() == null) {
            return data;
        }

        String hosp = getIntent().getExtras().getString("HOSP_ID", "");
        String method = getString(R.string.service_name_space);
        String url = getString(R.string.service_method_25);
        String domain = getString(R.string.service_domain);
        String file = getString(R.string.service_file);
        String NAMESPACE = getString(R.string.service_soap_action_24);

        // The first argument, read from service_name_space, is the namespace and the second, read
        // from service_method_25, is the method name. NAMESPACE holds the SOAP action passed to
        // call.
        final SoapObject soapObject = new SoapObject(method, url);
        soapObject.addProperty("strHOSP", hosp);

        soapObject.addProperty("strSYSID", sys);

        // Uses a SOAP 1.2 envelope with .NET-style encoding. Registering MarshalBase64 lets byte
        // arrays be serialized as base64.
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapObject);
        MarshalBase64 mb = new MarshalBase64();
        mb.register(envelope);
        // Connects on port 443 with a 10000 ms timeout. Domain and file path come from resources.
        final MyHttpsTransportSE ht = new MyHttpsTransportSE(this,"regapp",domain,443,file,10000);
        String result = null;
        try {
            ht.call(NAMESPACE, envelope);
            // Only a non-null response sets result. Otherwise result stays null and the check
            // below returns the empty list.
            if (envelope.getResponse() != null) {
                result = envelope.bodyIn.toString();
                LogUtils.d("result1",result);

            }
        } catch (Exception e1) {
            LogUtils.d("@@@@", "Exception=" + e1.getMessage());
            return data;
        }

        // An empty SOAP value prints as anyType{}, so it counts as no data.
        if (result == null || result.length() == 0 || result.contains("anyType{}"))
            return data;

        if (result.length() != 0 && !result.contains("anyType{}")) {

            // ksoap2 prints a body as name{field=value; }, so the text between the first "=" and
            // the last ";" is the JSON string. For example, X{R=[{"SeqNo":"5"}]; } yields
            // [{"SeqNo":"5"}].
            result = result.substring(result.indexOf("=")+1, result.lastIndexOf(";"));


            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Non-object entries are skipped. Each object becomes one CWS25, with either
                    // field set to "" when its key is absent or empty.
                    if (jsonArray.get(i) instanceof JSONObject) {
                        final JSONObject jsonObj = jsonArray.getJSONObject(i);
                        final CWS25 cws25 = new CWS25(getObjc(jsonObj, "ServiceName"), getObjc(jsonObj, "SeqNo"));
                        data.add(cws25);
                    }

                }
            } catch (JSONException e) {
                // On malformed JSON, the extracted text becomes the message onHandler shows. Rows
                // added before the error stay in the list.
                mErrMsg = result;
                LogUtils.d("","");
            }
        }


        return data;
    }

    /**
     * Returns the key's string value, or "" when the key is missing or its value is empty. A
     * JSONException is rethrown unchecked, so the JSON loop's catch in ws25 does not see it.
     */
    private String getObjc(JSONObject obj, String key) {

        try {
            return obj.has(key) && !TextUtils.isEmpty(obj.getString(key)) ? obj.getString(key) : "";
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onHandler() {
        super.onHandler();
        // An empty list shows the error text ws25 stored, if any, and otherwise the 無資料 (no data)
        // message. Any rows lead to reloadList instead.
        if (mData == null || mData.isEmpty()) {
            if (TextUtils.isEmpty(mErrMsg)) {
                showMessageDlg("","無資料");
            } else {
                showMessageDlg("",mErrMsg);
            }
        } else {
            reloadList();
        }
    }

    /**
     * Does nothing for any type.
     */
    @Override
    protected void goFunction(int type) {
    }


    /**
     * Reads the outer mData on every call rather than keeping a copy. Swapping the field and then
     * notifying or reattaching is all a reload needs.
     */
    private class MyAdapter extends BaseAdapter {

         private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; getView looks rows up by position in
            // mData.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates layout_item_01 and stores its two text views in the tag. A
            // recycled row takes them back from the tag instead of searching the view tree.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_item_01, null);
                holder = new ViewHolder();
                holder.tvServiceName = (TextView) convertView.findViewById(R.id.tv_ServiceName);
                holder.tvSeqNo = (TextView) convertView.findViewById(R.id.tv_SeqNo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvServiceName.setText(mData.get(position).getServiceName());
            holder.tvSeqNo.setText(mData.get(position).getSeqNo());
            return convertView;
        }
    }

    /**
     * Holds the two labels of one row so that recycled rows skip findViewById.
     */
    public final class ViewHolder {
        TextView tvServiceName;
        TextView tvSeqNo;

    }
}
