/*
 * Screen of consent help links built on CommonListActivity: bindView attaches click handlers to
 * two manual buttons, and each one opens a fixed PDF address in an external app through openUrl.
 * openPdf instead passes a URL and the tapped button's label to M12_I09_Med_Pic as the "URL" and
 * "Title" extras.
 */
package tw.com.valrolin.tpech.consent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import tw.com.valrolin.tpech.CommonListActivity;
import tw.com.valrolin.tpech.M12_MedUseQuery.M12_I09_Med_Pic;
import tw.com.valrolin.tpech.R;

public class ConsentType extends CommonListActivity {

    @Override
    protected void bindView() {
        // The parent's view binding runs first, before the two manual buttons get their handlers.
        super.bindView();

        findViewById(R.id.consent_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(v, "https://consent.hospital.example/Bill/files/signteach.pdf");
            }
        });

        findViewById(R.id.camera_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(v, "https://consent.hospital.example/Bill/files/permission.pdf");
            }
        });
    }


    private void openUrl(View v, String url){
        try {
            // Any exception from resolving or starting the intent, such as having no app that can
            // view the link, is caught, so the tap then has no visible effect.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }catch (Exception e){
        }
    }

    private void openPdf(View v, String url) {

        try {
            String Title = "";
            // The title falls back to an empty string when the tapped view is not a Button.
            if (v instanceof Button) {
                Button button = (Button) v;
                Title = button.getText().toString();
            }

            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("Title", Title);
            Intent intent = new Intent();
            intent.setClass(this, M12_I09_Med_Pic.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }catch (Exception e){
        }

    }

    @Override
    protected int getLayout() {
        return R.layout.layout_consent_type;
    }
}
