/*
 * Activity shown before consent signing: the agree button forwards the hospital extras, a title
 * and the consent list from AppHelper to ConsentType, while the decline button just closes the
 * screen. Either way this page finishes, so it does not stay in the back stack.
 */
package tw.com.valrolin.tpech.consent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tw.com.valrolin.tpech.BaseActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.AppHelper;

/**
 * 同意書隱私宣告說明頁
 */
public class ConsentPrivate extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.layout_consent_private;
    }

    @Override
    protected void bindView() {
        //同意
        findViewById(R.id.privacy_y).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goConsentSign();
            }
        });
        //不同意，退出
        findViewById(R.id.privacy_n).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /*
        跳轉同意書類型列表 Page
     */
    private void goConsentSign() {
        // Copies HospitalID and HospitalName from the launching intent; either is null if the
        // caller did not set it.
        Intent intent = getIntent();
        String HospitalID = intent.getStringExtra("HospitalID");
        String HospitalName = intent.getStringExtra("HospitalName");
        Bundle argument = new Bundle();
        argument.putString("HospitalID", HospitalID);
        argument.putString("HospitalName", HospitalName);

        Intent intent1 = new Intent();
        // With CLEAR_TOP, an existing ConsentType in the task has the activities above it closed
        // instead of a second copy being stacked.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        argument.putString("title", "同意書簽署");
        // The consent list is sent under key "data", separately from the title and hospital values
        // added through the Bundle.
        intent1.putParcelableArrayListExtra("data", AppHelper.Companion.getConsent());
        intent1.setClass(ConsentPrivate.this, ConsentType.class);
        intent1.putExtras(argument);
        startActivity(intent1);
        // Finishing here takes this page off the back stack, so pressing Back in ConsentType skips
        // it.
        ConsentPrivate.this.finish();
    }
}
