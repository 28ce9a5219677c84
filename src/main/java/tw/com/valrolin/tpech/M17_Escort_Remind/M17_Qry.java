/*
 * Collects a reservation ID and phone number, queries a remote service off the main thread, and
 * opens M17_QryList when the answer holds records. getData checks both fields and shows a progress
 * dialog. It then starts a thread that stores the APIGetRS response in mData and posts an empty
 * message. The Handler runs on the thread that created it, hides the dialog, and either shows a
 * message or opens the list. mData and the service's strErrMsg are written by the worker and read
 * by the handler, so the handler must only read them after the message is sent, which the order in
 * run() ensures.
 */
package tw.com.valrolin.tpech.M17_Escort_Remind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.M17_Escort_Remind.BaseClass.APIGetRS;
import tw.com.valrolin.tpech.M17_Escort_Remind.BaseClass.CGetRS;
import tw.com.valrolin.tpech.R;

public class M17_Qry extends CM16Base {
    private EditText et_id;
    private EditText et_phone;
    private CGetRS mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m17_activity_qry);
        initUI();
    }

    private void initUI() {
        et_id = findViewById(R.id.et_visitor_id);
        et_id.setHint(getString(R.string.please_input_, getString(R.string.reserve_id)));

        et_phone = findViewById(R.id.et_visitor_phone);
        et_phone.setHint(getString(R.string.please_input_, getString(R.string.reserve_phone)));

        findViewById(R.id.button_qry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    // 取資料
    private void getData() {
        final String id = et_id.getText().toString();
        final String phone = et_phone.getText().toString();

        // Only emptiness is checked, not format; an empty field shows that field's hint, so each
        // hint set in initUI doubles as its validation prompt.
        if (TextUtils.isEmpty(id)) {
            showMessageDlg(et_id.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showMessageDlg(et_phone.getHint().toString());
            return;
        }
        // A new APIGetRS is made for each query, and the handler reads strErrMsg from this same
        // instance after the call returns.
        final APIGetRS myWebServices = new APIGetRS();

        showBaseProgressDialog("資料查詢中...");
        // getData runs from a click, so this Handler is bound to the main thread and handleMessage
        // can dismiss dialogs and start activities.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideBaseProgressDialog();
                // Checks run in this order: error text from the service, then a null response,
                // then IsSuccess not equal to "Y" ignoring case, then a null or empty result list.
                // Only the last branch opens the list; for example IsSuccess "y" with two results
                // reaches M17_QryList.
                if (!TextUtils.isEmpty(myWebServices.strErrMsg)) {
                    showMessageDlg(myWebServices.strErrMsg);
                } else if (mData == null) {
                    showMessageDlg("資料異常");
                } else if (!mData.getIsSuccess().equalsIgnoreCase("Y")) {
                    // The server's message is preferred; "無資料" is shown only when that message is
                    // null or empty.
                    if (TextUtils.isEmpty(mData.getMessage())) {
                        showMessageDlg("無資料");
                    } else {
                        showMessageDlg(mData.getMessage());
                    }
                } else if (mData.getResult() == null || mData.getResult().size() <= 0) {
                    if (TextUtils.isEmpty(mData.getMessage())) {
                        showMessageDlg("無資料");
                    } else {
                        showMessageDlg(mData.getMessage());
                    }
                } else {
                    Bundle bundle = new Bundle();
                    // Only the whole response travels, as a Serializable under "data", which is
                    // the key M17_QryList reads it back from.
                    bundle.putSerializable("data", mData);

                    Class<?> classFile = M17_QryList.class;
                    Intent intent = new Intent(M17_Qry.this, classFile);
                    intent.putExtras(bundle);

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//修改intent

                    M17_Qry.this.startActivity(intent);
                }
            }
        };

        // The service call blocks, so it runs here; mData is assigned before the message is sent,
        // so the handler sees the result.
        Thread thread = new Thread() {
            public void run() {
                mData = myWebServices.app_getRS(M17_Qry.this, id, phone);
                handler.sendEmptyMessage(0);
            }
        };

        thread.start();
    }
}
