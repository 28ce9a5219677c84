/*
 * Screen for adding a visitor or, when opened with an index, changing the phone number of a saved
 * one. Visitors are kept as one serialized HashMap of CVisitRQ, keyed by upper-cased ID number,
 * under myVisitQR in the myVisitQRFile preferences. getData loads that map and flattens its values
 * into visitQRList, which the index points into. The family button opens M11_I02_My_Family_List
 * for a result that fills in ID and name. A successful save writes the whole map back and finishes
 * with RESULT_OK carrying addVisitor=true.
 */
package tw.com.valrolin.tpech.M13_VisitQR;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.valrolin.tpech.M13_VisitQR.dataclass.CVisitRQ;
import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.M11_I02_My_Family_List;
import tw.com.valrolin.tpech.paymentActive.ObjectSerializer;
import tw.com.valrolin.tpech.utility.InputFilterHelper;

/**
 * 新增/編輯訪客
 * */
public class M13_I02_Visiter extends MyFragmentActivity implements View.OnClickListener{

    private EditText edtID,edtName,edtTel;
    /**
     * -1 means add. Any other value is a position in visitQRList, whose order follows the map's
     * values, so it only has meaning against a list built the same way.
     */
    private int iEdit;
    private ArrayList visitQRList;
    private HashMap hmyVisiter;
    @Override
    protected String getViewTitle() {
        return getString(R.string.VisiterCertificate);
    }

    @Override
    protected int getLayout() {
        return R.layout.m13i02_visiter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The til layout is optional here and only gets the password-style toggle when it is
        // found.
        if(findViewById(R.id.til) != null){
            ((TextInputLayout) findViewById(R.id.til)).setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        }
        // The bundle is read before getData because edit mode depends on iEdit.
        getBundle();
        initUI();
        getData();
    }
    private void getBundle(){
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when the key is missing, which opens the first entry for editing
        // instead of adding a new one. Missing extras altogether throw here.
        iEdit = bundle.getInt("iEdit");
    }

    private void initUI() {
        ((Button) findViewById(R.id.btn_m13i02_Family)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_m13i02_add)).setOnClickListener(this);
        edtID = findViewById(R.id.edt_m13i02_id);
        edtName = (EditText) findViewById(R.id.edt_m13i02_name);
        InputFilterHelper.setupEditText(edtName,10);
        edtTel = (EditText) findViewById(R.id.edt_m13i02_tel);
        ((TextInputLayout) findViewById(R.id.textInput)).setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        findViewById(R.id.button_back).setOnClickListener(this);
    }

    private void getData(){
        SharedPreferences sharedPrefs = this.getSharedPreferences("myVisitQRFile", Context.MODE_PRIVATE);
        try {
            // The default is a serialized empty map, so a first run yields no visitors. Any read
            // or cast failure also falls back to an empty map.
            hmyVisiter = (HashMap)ObjectSerializer.deserialize(sharedPrefs.getString("myVisitQR", ObjectSerializer.serialize(new HashMap<String, CVisitRQ>())));
        } catch (Exception e) {
            e.printStackTrace();
            hmyVisiter = new HashMap<String, CVisitRQ>();
        }
        visitQRList= new ArrayList(hmyVisiter.values());
        for(int i= 0;i<visitQRList.size();i++){
            CVisitRQ visitRQ = (CVisitRQ)visitQRList.get(i);
            Log.d("id",visitRQ.idNumber);
            Log.d("name",visitRQ.name);
            Log.d("tel",visitRQ.tel);
        }

        // ID and name are locked so the map key cannot change while editing, and only the phone
        // stays editable. The family picker is hidden because it would overwrite the locked
        // fields.
        if(iEdit!=-1){
            CVisitRQ qr = (CVisitRQ)visitQRList.get(iEdit);
            edtID.setText(qr.idNumber);
            edtName.setText(qr.name);
            edtTel.setText(qr.tel);
            edtID.setEnabled(false);
            edtName.setEnabled(false);
            ((Button) findViewById(R.id.btn_m13i02_Family)).setVisibility(View.GONE);
        }

        Log.d("visitQRList",String.valueOf(visitQRList.size()));
    }

    private void add(){
        boolean isExist = false;
        String stFailMsg = "";
        // Each missing field adds its label on its own line, building one combined message for the
        // toast.
        if (edtID.getText().toString().trim().toUpperCase().equals("")) {
            stFailMsg += "--身份證號--";
        }
        if (edtName.getText().toString().trim().toUpperCase().equals("")){
            if (!stFailMsg.equals("")){stFailMsg+="\n";}
            stFailMsg += "--姓名--";
        }
        if (edtTel.getText().toString().trim().toUpperCase().equals("")){
            if (!stFailMsg.equals("")){stFailMsg+="\n";}
            stFailMsg += "--聯絡電話--";
        }
        //檢查完成
        String stMsg = "";
        if (stFailMsg != ""){
            stFailMsg += "\n";
            stMsg = stFailMsg + "以上資料未填，請填妥後再試。";
            Toast.makeText(this, stMsg, Toast.LENGTH_LONG).show();
        }else{
            CVisitRQ visitRQ = new CVisitRQ();
            visitRQ.idNumber = edtID.getText().toString().trim().toUpperCase();
            visitRQ.name = edtName.getText().toString().trim();
            visitRQ.tel = edtTel.getText().toString().trim();
            if(hmyVisiter==null){
                hmyVisiter = new HashMap<>();
            }

            // Editing removes the entry under the original ID before the put below, so the edited
            // visitor replaces it instead of adding a second key.
            if(iEdit!=-1){
                CVisitRQ qr = (CVisitRQ)visitQRList.get(iEdit);
                String id = qr.idNumber;
                hmyVisiter.remove(id);
            }else {
                // For a new visitor, the trimmed upper-case ID is compared with every saved ID. A
                // match shows a toast and returns without saving or finishing.
                for (int i = 0; i < visitQRList.size(); i++) {
                    CVisitRQ qr = (CVisitRQ) visitQRList.get(i);
                    if (edtID.getText().toString().trim().toUpperCase().equals(qr.idNumber)) {
                        isExist = true;
                    }
                }
                if (isExist) {
                    Toast.makeText(this, edtID.getText().toString().trim().toUpperCase() + "\n"+"資料已存在",Toast.LENGTH_LONG).show();
                    return;
                }
            }

            hmyVisiter.put(visitRQ.idNumber,visitRQ);
            SharedPreferences home = this.getSharedPreferences("myVisitQRFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor X = home.edit();
            // If serializing fails, putString is skipped and apply commits nothing new. The stored
            // map stays as it was, yet the screen still finishes with RESULT_OK.
            try {
                X.putString("myVisitQR", ObjectSerializer.serialize(hmyVisiter));
            } catch (Exception e) {
                e.printStackTrace();
            }
            X.apply();

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("addVisitor",true);
            intent.putExtras(bundle);
            M13_I02_Visiter.this.setResult(Activity.RESULT_OK,intent);
            finish();

        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.button_back:
                finish();
                break;
            case R.id.btn_m13i02_Family:
                goFamilyList();
                break;
            case R.id.btn_m13i02_add:
                add();
                break;
        }
    }

    private void goFamilyList() {
        Intent intent = new Intent();
        // Request code 1 is the one onActivityResult checks. fun=qr and cer=true are passed to the
        // family list, and both hospital fields are sent empty.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        String str = "";
        bundle.putString("HOSP_ID", str);
        bundle.putString("HOSP_NAME", str);
        bundle.putString("fun", "qr");
        bundle.putBoolean("cer",true);
        intent.putExtras(bundle);
        intent.setClass(this, M11_I02_My_Family_List.class);
        startActivityForResult(intent, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extr;
        // Only a successful return from the family picker fills the fields. The ID and name in its
        // extras overwrite anything already typed.
        if (resultCode == Activity.RESULT_OK && requestCode == 1){
            extr = data.getExtras();
            Log.d("IDNumber",extr.getString("IDNumber"));
            Log.d("Name",extr.getString("Name"));
            edtID.setText(extr.getString("IDNumber"));
            edtName.setText(extr.getString("Name"));
        }

    }


}
