/*
 * Query screen built on BaseQuery whose mode comes from the mTitle extra: in the
 * ConsentQueryListType_2 mode it also shows and requires a four-character card-number field. When
 * BaseQuery calls goNext, it starts ConsentQueryList with the entered ID, birthday, card number
 * and mode, then shows any errMsg that list sends back.
 */
package tw.com.valrolin.tpech.consent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tw.com.valrolin.tpech.BaseQuery;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.view.DialogHelper;

/**
 * 驗證 ID、Birthday 首頁
 * <p>依 mTitle 區分查詢類型 (<b>ConsentQueryListType_1</b>、<b>ConsentQueryListType_2</b>)</p>
 *
 */
public class ConsentQuery extends BaseQuery {

    public static final String ConsentQueryListType_1 = "查詢未簽核同意書";
    public static final String ConsentQueryListType_2 = "查詢已簽核同意書";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layoutICCard = findViewById(R.id.layout_ic_card);
        if (layoutICCard != null) {
            // Visibility is set once at creation; goNext checks it again before reading the field.
            if (ConsentQueryListType_2.equals(getConsentType())) {
                layoutICCard.setVisibility(View.VISIBLE);
            } else {
                layoutICCard.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getViewTitle() {
        // Returns "" when extras exist but lack mTitle; the fixed default applies only when there
        // are no extras at all.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            return extras.getString("mTitle", "");
        }
        return "同意書簽署";
    }
    /*
        回傳同意書類型
     */
    private String getConsentType() {
        // Unlike getViewTitle, a missing mTitle falls back to ConsentQueryListType_1, so that is
        // the default mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            return extras.getString("mTitle", ConsentQueryListType_1);
        }
        return "同意書簽署";
    }


    @Override
    protected void goNext(int uType, String uId, String uBirthday, String uName, String uEmail) {
        String mTitle = getConsentType();
        String ICCardNo = "";

        View layoutICCard = findViewById(R.id.layout_ic_card);
        // All three checks must pass; in any other mode ICCardNo stays empty and is still passed
        // on.
        if (layoutICCard != null && layoutICCard.getVisibility() == View.VISIBLE && ConsentQueryListType_2.equals(getConsentType())) {
            TextView edtICCard = findViewById(R.id.edt_ic_card);
            // Any length other than 4, including 0, shows a prompt and returns without starting
            // the list.
            if (edtICCard != null && edtICCard.length() != 4) {
                showMsg("", "請輸入健保卡號末4碼");
                return;
            }
            if (edtICCard != null && edtICCard.length() == 4) {
                ICCardNo = edtICCard.getText().toString();
            }
        }

        Bundle intent_data = new Bundle();
        intent_data.putString("uId", uId);
        intent_data.putString("uBirthday", uBirthday);
        intent_data.putString("uIcCardNo", ICCardNo);
        intent_data.putString("mTitle", mTitle);

        Intent intent = new Intent(ConsentQuery.this, ConsentQueryList.class);
        intent.putExtras(intent_data);
        // Request code 199 ties this launch to the errMsg handling in onActivityResult.
        startActivityForResult(intent, 199);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with code 199 is handled; errMsg is null when the key is missing and goes
        // to the dialog as it is.
        if (resultCode == RESULT_OK && requestCode == 199) {
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }
            String errMsg = extras.getString("errMsg");
            DialogHelper.staticSimpleDialog(this, -1, errMsg);
        }
    }
}
