/*
 * Shows a single record, read-only, on a form built from layout pieces that are inflated
 * asynchronously. onCreate sets the outer layout and requests the form content for the vs_ask
 * ViewStub. Only once that content is attached does initUI read the record from the extras and
 * request six more pieces, one per ViewStub. In each radio-group piece the buttons are disabled
 * and the button whose tag equals the record's value is checked. When the vaccine-date piece
 * arrives, bindData fills every id in needBindId from the record, turning codes into names through
 * string-array resources and timestamps into yyyy-MM-dd. mData must be loaded before any piece
 * callback reads it, which the call order in initUI ensures.
 */
package tw.com.valrolin.tpech.M17_Escort_Remind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.M17_Escort_Remind.BaseClass.CGetRS;
import tw.com.valrolin.tpech.R;

public class M17_QryListDetail extends CM16Base implements View.OnClickListener {
    private CGetRS.LitResult mData;
    /**
     * bindData runs over this list once, when the vaccine-date piece is attached; an id not yet in
     * the hierarchy makes findViewById return null, which fails the instanceof check and is
     * skipped, so every listed view must exist by then.
     */
    private int[] needBindId = {R.id.et_pat_id, R.id.et_pat_name, R.id.et_visitor_id, R.id.et_visitor_phone, R.id.et_visitor_name,
            R.id.et_visitor_address, R.id.tv_visitor_position, R.id.tv_visitor_country, R.id.tv_visitor_tocc2_1_1, R.id.tv_visitor_tocc2_1_2,
            R.id.tv_visitor_tocc2_1_3, R.id.et_visitor_tocc2_2_6, R.id.et_visitor_tocc2_3_6, R.id.tv_visitor_tocc2_4_3_edate,
            R.id.tv_pcr_report_date, R.id.tv_visit_time, R.id.tv_visitor_area, R.id.tv_vaccine_date1, R.id.tv_vaccine_date2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m17_activity_qry_list_detail);

        getContent();
    }

    private void getContent() {
        AsyncLayoutInflater mAsyncInflater = new AsyncLayoutInflater(M17_QryListDetail.this);
        // Only the resource id from the callback is used: the ViewStub inflates that layout itself
        // and replaces itself with the result; the callback runs on the main thread.
        mAsyncInflater.inflate(R.layout.m17_activity_ask_content, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                // setLayoutResource must come before inflate, and a stub can be inflated only once
                // because it leaves its parent when inflated.
                ViewStub vs_ask = findViewById(R.id.vs_ask);
                vs_ask.setLayoutResource(resid);
                vs_ask.inflate();
                // initUI waits for this point because the stubs and fields it looks up live inside
                // the content just attached.
                initUI();

            }
        });

    }

    private void initUI() {
        // The record is read before any piece is requested, so every callback below finds mData
        // set.
        getBundle();

        findViewById(R.id.button_back).setOnClickListener(this);

        setRadioGroup(R.id.vs_visit_result, R.id.rdg_visit_result, R.layout.rg_visit_result);


        //與確定/疑似/居家隔離/居家檢疫之關係
        setRadioGroup(R.id.vs_tocc2_2, R.id.rdg_tocc2_2, R.layout.rg_tocc2_2);
        // 陪病期間是否被匡列
        setRadioGroup(R.id.vs_tocc2_3, R.id.rdg_tocc2_3, R.layout.rg_tocc2_3);

        setRadioGroup(R.id.vs_tocc2_4, R.id.rdg_tocc2_4, R.layout.rg_tocc2_4);

        setRadioGroup(R.id.vs_pcr_result_flag, R.id.rdg_pcr_result_flag, R.layout.rg_pcr_result_flag);

        setRadioGroup(R.id.vs_vaccine_date, R.id.vaccine_date, R.layout.layout_vaccine_date);

    }

    /**
     * Fills stub vsId with layout rs and gives the inflated root the id mRgId, so later lookups by
     * mRgId find it whatever id the layout itself declares.
     */
    private void setRadioGroup(final int vsId, final int mRgId, final int rs) {
        AsyncLayoutInflater mAsyncInflater = new AsyncLayoutInflater(M17_QryListDetail.this);
        mAsyncInflater.inflate(rs, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                ViewStub vs = findViewById(vsId);
                vs.setLayoutResource(resid);
                View inflate = vs.inflate();
                // Radio-group pieces get the new id and have every child disabled so the answer
                // can't be changed; LinearLayout pieces only get the id; any other root keeps its
                // own.
                if (inflate instanceof RadioGroup) {
                    inflate.setId(mRgId);
                    for (int i = 0; i < ((RadioGroup) inflate).getChildCount(); i++) {
                        ((RadioGroup) inflate).getChildAt(i).setEnabled(false);
                    }
                } else if (inflate instanceof LinearLayout) {
                    inflate.setId(mRgId);
                }
                // mRgId chooses which record field marks the checked button; only the vaccine-date
                // piece, the last one requested, triggers text binding instead.
                if (mRgId == R.id.rdg_visit_result) {
                    setRadioButtonChecked(mRgId, mData.getVisit_sw());
                } else if (mRgId == R.id.rdg_tocc2_2) {
                    setRadioButtonChecked(mRgId, mData.getTocc2_2());
                } else if (mRgId == R.id.rdg_tocc2_3) {
                    setRadioButtonChecked(mRgId, mData.getTocc2_3());
                } else if (mRgId == R.id.rdg_tocc2_4) {
                    setRadioButtonChecked(mRgId, mData.getTocc2_4());
                } else if (mRgId == R.id.rdg_pcr_result_flag) {
                    setRadioButtonChecked(mRgId, mData.getPcr_result_flag());
                } else if (mRgId == R.id.vaccine_date) {
                    for (int bindId : needBindId) {
                        bindData(bindId);
                    }
                }
            }
        });
    }

    /**
     * Checks the child whose tag equals ID, e.g. value "2" selects the button tagged "2". A null
     * ID, a missing tag, or a tagged view that isn't a RadioButton raises an exception that is
     * caught, leaving nothing checked.
     */
    private void setRadioButtonChecked(int mRgId, String ID) {
        try {
            ((RadioButton) ((RadioGroup) findViewById(mRgId)).findViewWithTag(ID)).setChecked(true);
        } catch (Exception e) {

        }
    }

    /**
     * Acts only when the id resolves to a TextView, which includes EditText; the view is disabled
     * first so every bound field is read-only, then the id picks the record field to show.
     */
    private void bindData(int mViewId) {
        if (findViewById(mViewId) instanceof TextView) {
            findViewById(mViewId).setEnabled(false);

            switch (mViewId) {
                case R.id.et_pat_id: // 受訪者身分證統編
                    ((TextView) findViewById(mViewId)).setText(mData.getPat_id());
                    break;
                case R.id.et_pat_name: // 受訪者姓名
                    ((TextView) findViewById(mViewId)).setText(mData.getPat_name());
                    break;
                case R.id.et_visitor_address: // 通訊地址
                    ((TextView) findViewById(mViewId)).setText(mData.getAddress1());
                    break;
                case R.id.et_visitor_id:// 訪客身分證統編
                    ((TextView) findViewById(mViewId)).setText(mData.getVisit_id());
                    break;
                case R.id.et_visitor_name: // 訪客姓名
                    ((TextView) findViewById(mViewId)).setText(mData.getVisit_name());
                    break;
                case R.id.et_visitor_phone: // 訪客行動電話
                    ((TextView) findViewById(mViewId)).setText(mData.getPhone_no());
                    break;
                case R.id.tv_visitor_position:// 訪客身分
                    // rel_sw is a 1-based position in visitor_position_array, so "1" shows the
                    // first entry.
                    setDisplayNameWithIndex(mViewId, mData.getRel_sw(), R.array.visitor_position_array);
                    break;
                case R.id.tv_visitor_country: // 訪客國籍
                    // The country code is looked up in the code array and the name at the same
                    // index is shown; setDisplayName is reused for area and travel codes.
                    setDisplayName(mViewId, mData.getCountry(), R.array.visitor_country_code_array, R.array.visitor_country_name_array);
                    break;
                case R.id.tv_visitor_area: // 陪病區域
                    setDisplayName(mViewId, mData.getArea_code(), R.array.tw_sub_area_id, R.array.tw_sub_area_name);
                    break;
                case R.id.tv_visitor_tocc2_1_1:
                    setDisplayName(mViewId, mData.getTocc2_1_1(), R.array.visitor_country_code_array, R.array.visitor_country_name_array);
                    break;
                case R.id.tv_visitor_tocc2_1_2:
                    setDisplayName(mViewId, mData.getTocc2_1_2(), R.array.visitor_country_code_array, R.array.visitor_country_name_array);
                    break;
                case R.id.tv_visitor_tocc2_1_3:
                    setDisplayName(mViewId, mData.getTocc2_1_3(), R.array.visitor_country_code_array, R.array.visitor_country_name_array);
                    break;
                case R.id.et_visitor_tocc2_2_6:
                    // An empty value hides the field, yet the text is set in both cases, so the
                    // view shows the current value when visible.
                    if (TextUtils.isEmpty(mData.getTocc2_2_6())) {
                        findViewById(mViewId).setVisibility(View.GONE);
                    } else {
                        findViewById(mViewId).setVisibility(View.VISIBLE);
                    }

                    ((TextView) findViewById(mViewId)).setText(mData.getTocc2_2_6());
                    break;
                case R.id.et_visitor_tocc2_3_6:
                    if (TextUtils.isEmpty(mData.getTocc2_3_6())) {
                        findViewById(mViewId).setVisibility(View.GONE);
                    } else {
                        findViewById(mViewId).setVisibility(View.VISIBLE);
                    }
                    ((TextView) findViewById(mViewId)).setText(mData.getTocc2_3_6());
                    break;
                case R.id.tv_visitor_tocc2_4_3_edate:
                    // The view's visibility follows the raw value, and the text shows its
                    // reformatted date.
                    if (TextUtils.isEmpty(mData.getTocc2_4_3_edate())) {
                        findViewById(mViewId).setVisibility(View.GONE);
                    } else {
                        findViewById(mViewId).setVisibility(View.VISIBLE);
                    }
                        String expdate = getDateFormat(mData.getTocc2_4_3_edate());

                        ((TextView) findViewById(mViewId)).setText(expdate);
                    break;
                case R.id.tv_pcr_report_date:

                    // getDateFormat falls back to the raw value, so an unparseable date is still
                    // displayed.
                    String pcr = getDateFormat(mData.getPcr_report_date());

                    ((TextView) findViewById(mViewId)).setText(pcr);
                    break;

                case R.id.tv_visit_time:
                    String visit = getDateFormat(mData.getExpdate());

                    ((TextView) findViewById(mViewId)).setText(visit);

                    break;
                case R.id.tv_vaccine_date1:
                    String vaccine1 = getDateFormat(mData.getVaccine_date1());
                    ((TextView) findViewById(mViewId)).setText(vaccine1 );
                    break;
                case R.id.tv_vaccine_date2:
                    String vaccine2 = getDateFormat(mData.getVaccine_date2());
                    ((TextView) findViewById(mViewId)).setText(vaccine2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the yyyy-MM-dd part of a yyyy-MM-ddTHH:mm:ss value, or the input unchanged when it
     * doesn't parse; a null input therefore comes back as null.
     */
    private String getDateFormat(String date){
        String expdate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date sourceDate = sdf.parse(date);
            // 定義轉化後格式
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String sourceTime = sdf2.format(sourceDate);
            expdate = sourceTime;
        } catch (Exception e) {
            e.toString();
        }

        return expdate.isEmpty() ? date : expdate;
    }

    /**
     * A linear scan over two parallel arrays that must share order and length. The name at the
     * matching index is shown, a code with no match leaves the view's text unchanged, and the loop
     * doesn't stop at a match, so if a code appears twice the later name wins.
     */
    private void setDisplayName(int mViewId, String mUserCode, int mResCodeId, int mResNameId) {
        if (mUserCode == null) {
            return;
        }

        String[] mResCodeStr = getResources().getStringArray(mResCodeId);
        String[] mResNameStr = getResources().getStringArray(mResNameId);

        for (int i = 0; i < mResCodeStr.length; i++) {
            if (mUserCode.equals(mResCodeStr[i])) {
                ((TextView) findViewById(mViewId)).setText(mResNameStr[i]);
            }
        }
    }

    /**
     * Turns a 1-based number into an index into the name array. Empty, non-numeric, zero or
     * negative values return early, e.g. "0" gives -1 and is dropped. No upper bound is checked
     * here, so the value must not exceed the array length.
     */
    private void setDisplayNameWithIndex(int mViewId, String mUserCode, int mResNameId) {
        if (TextUtils.isEmpty(mUserCode)) {
            return;
        }

        if (!isInteger(mUserCode)) {
            return;
        }

        String[] mResNameStr = getResources().getStringArray(mResNameId);

        int newPosition = Integer.parseInt(mUserCode) - 1;
        if (newPosition < 0) {
            return;
        }

        ((TextView) findViewById(mViewId)).setText(mResNameStr[newPosition]);
    }

    /**
     * True when parseInt accepts the text, e.g. "12" or "-3"; "1.5" or "A" gives false.
     */
    private static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    private void getBundle() {
        Bundle bundle = this.getIntent().getExtras();
        // M17_QryList puts a single CGetRS.LitResult under "data", matching this cast.
        mData = (CGetRS.LitResult) bundle.getSerializable("data");
    }

    public void onClick(View v) {
        // Only button_back has this activity as its click listener, set in initUI.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
        }
    }
}
