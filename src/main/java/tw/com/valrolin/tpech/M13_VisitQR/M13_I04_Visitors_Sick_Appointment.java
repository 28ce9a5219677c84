/*
 * Shows a patient's name, bed, visit date and period, passed in as a string array, and collects
 * the visitor's ID, name, phone and address. The callbacks in mListener wrap each API result in a
 * Message for handler, which only dismisses the progress dialog. tryAppointment copies the four
 * patient values, in array order, into a CheckFreeTime SOAP request.
 */
package tw.com.valrolin.tpech.M13_VisitQR;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tw.com.valrolin.tpech.BaseFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.MySoapObject;

public class M13_I04_Visitors_Sick_Appointment extends BaseFragmentActivity implements View.OnClickListener {

    private EditText et_visitor_id, et_visitor_name, et_visitor_phone, et_visitor_address;
    /**
     * Index 0 is the patient name, 1 the bed, 2 the visit date and 3 the period. getData replaces
     * this empty array with the caller's.
     */
    private String[] visitorData = new String[4];
    private TextView tv_name, tv_bed, tv_visit_date, tv_period;
    @Override
    protected String getViewTitle() {
        return getString(R.string.VisiterCertificate);
    }

    @Override
    protected int getLayout() {
        return R.layout.m13i04_visitors_sick_appointment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindUI must run first, because getData writes into the text views it looks up.
        bindUI();
        getData();
    }

    @Override
    protected void bindUI() {
        super.bindUI();
        tv_name = findViewById(R.id.tv_name);
        tv_bed = findViewById(R.id.tv_bed);
        tv_visit_date = findViewById(R.id.tv_visit_date);
        tv_period = findViewById(R.id.tv_period);
        findViewById(R.id.btn_completed).setOnClickListener(this);
        et_visitor_id = findViewById(R.id.et_visitor_id);
        et_visitor_name = findViewById(R.id.et_visitor_name);
        et_visitor_phone = findViewById(R.id.et_visitor_phone);
        et_visitor_address = findViewById(R.id.et_visitor_address);
        et_visitor_id.setHint(R.string.i_visitor_id_hint);
        et_visitor_name.setHint(getString(R.string.input_, getString(R.string.i_visitor_name)));
        et_visitor_phone.setHint(getString(R.string.input_, getString(R.string.i_visitor_phone)));
        et_visitor_address.setHint(getString(R.string.input_, getString(R.string.i_visitor_address)));
    }

    private void getData() {
        // The visitorData extra must exist with at least four entries, otherwise this line or the
        // indexing below throws.
        visitorData = getIntent().getExtras().getStringArray("visitorData");
        tv_name.setText(visitorData[0]);
        tv_bed.setText(visitorData[1]);
        tv_visit_date.setText(visitorData[2]);
        tv_period.setText(visitorData[3]);

    }

    /**
     * Created while the activity is constructed, so the no-argument Handler binds to the main
     * looper and handleMessage runs on the UI thread. The isSuccess, msg and result values are
     * never read; every message just dismisses progress.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mListener.dismissProgress();
        }
    };
    private M13_I03_Visitors_Sick.IApi mListener = new M13_I03_Visitors_Sick.IApi() {
        @Override
        public void showProgress() {
            M13_I04_Visitors_Sick_Appointment.this.showBaseProgressDialog("", "資料查詢中...");
        }

        @Override
        public void dismissProgress() {
            M13_I04_Visitors_Sick_Appointment.this.hideBaseProgressDialog();
        }

        @Override
        public void onApiRequestFailed(String errorMsg) {
            // Posting through handler lets a failure reported from any thread close the dialog on
            // the UI thread.
            final Message msg = new Message();
            final Bundle bd = new Bundle();
            bd.putBoolean("isSuccess", false);
            bd.putString("msg", errorMsg);
            msg.setData(bd);
            handler.sendMessage(msg);
        }

        @Override
        public void onApiRequestSuccess(int apiMethod, String result) {
            final Message msg = new Message();
            final Bundle bd = new Bundle();
            bd.putBoolean("isSuccess", true);
            bd.putInt("apiMethod", apiMethod);
            bd.putString("result", result);
            msg.setData(bd);
            handler.sendMessage(msg);
        }

        @Override
        public void onApiFinish() {
            M13_I04_Visitors_Sick_Appointment.this.hideBaseProgressDialog();
        }
    };
    private void tryAppointment(){
        // Each property takes the visitorData entry at the same position that getData shows in the
        // text views.
        MySoapObject msoParam = new MySoapObject(
                getString(R.string.service_name_space),
                getString(R.string.service_method_CheckFreeTime));
        msoParam.addProperty("strPat_Name", visitorData[0]);
        msoParam.addProperty("strPat_BID", visitorData[1]);
        msoParam.addProperty("strDateApp", visitorData[2]);
        msoParam.addProperty("strTime_SW", visitorData[3]);
    }
    @Override
    public void onClick(View v) {
        // The base class handles the click.
        super.onClick(v);
        v.getId();
    }
}
