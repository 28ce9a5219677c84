/*
 * Entry form for the electronic prescription query, built on BaseQuery. It takes the hospital id
 * and name from the launch extras and fills the ID-type spinner. When goNext is called, it packs
 * the patient input into a bundle and opens E_PrescriptionList under request code 199. The
 * birthday is converted from the ROC year form to the Western form before sending. If the list
 * screen comes back with RESULT_OK and extras, the errMsg it carries is shown in a dialog here.
 */
package tw.com.valrolin.tpech.e_prescription;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import tw.com.valrolin.tpech.BaseQuery;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.view.DialogHelper;

public class E_Prescription extends BaseQuery {
    /**
     * These default to "" so a launch without extras still sends empty strings. A launch with
     * extras that lacks a key stores null instead.
     */
    private String mHospitalID = "";
    private String mHospitalName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mHospitalID = extras.getString("HospitalID");
            mHospitalName = extras.getString("HospitalName");
        }
    }

    @Override
    protected void bindView() {
        super.bindView();
        // layout_id_type is revealed and the spinner is filled from certificate_array. Its
        // selection listener comes from the parent's getMItemSelectedListener.
        findViewById(R.id.layout_id_type).setVisibility(View.VISIBLE);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_green, getResources().getStringArray(R.array.certificate_array));
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        Spinner spinner = findViewById(R.id.spinner_certificate);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(getMItemSelectedListener());
    }

    @Override
    protected String getViewTitle() {
        return "電子處方箋";
    }

    @Override
    protected boolean chkInputData() {
        return super.chkInputData();
    }

    /**
     * 民國日期轉西元
     *
     * @param rocDate 如「1090515」
     * @return 如「20200515」
     */
    private String rocToAd(String rocDate) {
        // Any input that is not exactly 7 characters, or whose year part is not numeric, yields
        // "". Only the year is parsed; month and day are copied as text and are not range-checked.
        if (rocDate != null && rocDate.length() == 7) {
            try {
                int year = Integer.parseInt(rocDate.substring(0, 3)) + 1911;
                return year + rocDate.substring(3, 5) + rocDate.substring(5, 7);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    @Override
    protected void goNext(int selectPosition, String id, String birthday, String password, String verify) {
        Bundle data = new Bundle();
        // Spinner positions start at 0, so the first choice is sent as "1".
        data.putString("idType", String.valueOf(selectPosition + 1));
        data.putString("hosp", mHospitalID);
        data.putString("patId", id);
        data.putString("birthday", rocToAd(birthday));
        data.putString("mTitle", getViewTitle());
        data.putString("hospName", mHospitalName);

        Intent it = new Intent(E_Prescription.this, E_PrescriptionList.class);
        it.putExtras(data);
        // Request code 199 pairs this launch with the check in onActivityResult.
        startActivityForResult(it, 199);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // E_PrescriptionList returns RESULT_OK with errMsg when it closes itself. A back press
        // gives RESULT_CANCELED, so no dialog appears.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 199) {
                Bundle extras = data.getExtras();
                if (extras == null) {
                    return;
                }

                DialogHelper.staticSimpleDialog(this, -1, extras.getString("errMsg"));
            }
        }
    }
}
