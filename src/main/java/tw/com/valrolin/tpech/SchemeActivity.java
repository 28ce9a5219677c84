/*
 * Handles URIs opened from outside the app. A URI containing "twpay" sends the local broadcast
 * "taipei.gov.tpech.twpay.callback", opens PayViewer with a result URL, and finishes. For any
 * other URI, or none, it finishes at once if LifecycleCallbacks reports a live current activity;
 * otherwise it starts the package's launch intent, or MainActivity when there is none.
 */
package tw.com.valrolin.tpech;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tw.com.valrolin.tpech.paymentActive.PayViewer;
import tw.com.valrolin.tpech.utility.AppHelper;
import tw.com.valrolin.tpech.utility.TWPay;

public class SchemeActivity extends MyFragmentActivity {

    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LifecycleCallbacks lifecycleCallbacks = LifecycleCallbacks.getInstance();
		// True when LifecycleCallbacks reports a current activity that is not finishing; it is
		// read before super.onCreate runs.
		final boolean isAppNotStop = lifecycleCallbacks.getCurrAct() != null && !lifecycleCallbacks.getCurrAct().isFinishing();

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri uri = intent.getData();

		if (uri != null) {
			String str = uri.toString();
			String responseCode = uri.getQueryParameter("responseCode");

			if(str.contains("twpay")) {
					// 送出 TWPay 回呼的廣播
					Intent intentCallback = new Intent("taipei.gov.tpech.twpay.callback");
					LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
					localBroadcastManager.sendBroadcast(intentCallback);

				"0000".equals(responseCode);
				String twPayTransResUrl = TWPay.getTransResUrl(this);
				String transResUrl = str ;
				// When TWPay has a stored result URL, the query that AppHelper extracts from the
				// incoming URI is appended to it after "?"; otherwise the full incoming URI string
				// is passed on.
				if(!TextUtils.isEmpty(twPayTransResUrl)){
					transResUrl = twPayTransResUrl +"?"+ AppHelper.Companion.getQueryFromUrl(str);
				}
				Bundle bParams = new Bundle();
				// PayViewer receives the URL under TransResUrl, with isURL "Y" and an empty html
				// value.
				bParams.putString("TransResUrl", transResUrl);
				bParams.putString("isURL", "Y");
				bParams.putString("html", "");
				Intent i = new Intent(this, PayViewer.class);
				//重新開始此active 避免重複new同一activity
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtras(bParams);
				startActivity(i);
				finish();
				return;
			}
		}
		//確認app如果已開啟就不引導回main
		if (isAppNotStop) {
			finish();
		} else {
			Intent launchIntent = getPackageManager()
					.getLaunchIntentForPackage(getPackageName());
			if (launchIntent != null) {
				startActivity(launchIntent);
				finish();
			} else {//無啟動 Intent
				startActivity(new Intent(this , MainActivity.class));
				finish();
			}
		}

	}
	
}
