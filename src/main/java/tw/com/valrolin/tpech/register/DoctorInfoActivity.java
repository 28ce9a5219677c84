/*
 * Shows a doctor's introduction page for a doctor ID passed in the launching intent. The activity
 * hosts a fragment that calls a SOAP service over HTTPS on a background HandlerThread with that
 * code. It cuts a URL out of the response text and passes it to a main-thread Handler, which hides
 * the loading frame and loads the URL in a WebView. Failed or empty calls are reposted after a
 * delay until a configured count is reached, then an alert is shown. Its callback swaps the
 * spinner for a message panel whose retry button restarts the worker with a fresh count.
 */
package tw.com.valrolin.tpech.register;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.SystemService;
import tw.com.valrolin.tpech.utility.WebClient;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class DoctorInfoActivity extends MyFragmentActivity implements OnClickListener
{

	@Override
	protected String getViewTitle()
	{
		return getString(R.string.doctor_intro);
	}

	@Override
	protected int getLayout()
	{
		return R.layout.doctor_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with a "DR_ID" string; it is forwarded to the
		// fragment under a different key.
		String _DR_CODE = getIntent().getExtras().getString("DR_ID");
		findViewById(R.id.button_back).setOnClickListener(this);
		DoctorInfoFragment _fragment = DoctorInfoFragment.newInstance(_DR_CODE);
		FragmentTransaction _ft = getSupportFragmentManager().beginTransaction();
		_ft.replace(R.id.frameLayout_content, _fragment, "DoctorInfoFragment");
		_ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		_ft.commit();
	}

	@Override
	public void onClick(View v)
	{
		// Only the back button is registered with this listener, so any click here closes the
		// screen.
		finish();
	}

	public static class DoctorInfoFragment extends Fragment implements Runnable, OnClickListener, OnDialogFragmentListener
	{
		/**
		 * Holds the fragment weakly, so messages still queued after the fragment is destroyed do
		 * not keep it reachable.
		 */
		static class ViewUpdateHandler extends Handler
		{
		    private final WeakReference<DoctorInfoFragment> mFragment; 
			 
			public ViewUpdateHandler(DoctorInfoFragment fragment)
			{
				mFragment = new WeakReference<DoctorInfoFragment>(fragment);
			}
			@Override
			public void handleMessage(Message msg)
			{
				DoctorInfoFragment _fragment = mFragment.get();
				// Updates are dropped once the fragment is collected or being removed, and also
				// when its view is already gone.
				if(_fragment != null && _fragment.isRemoving() == false)
				{
					View _view = _fragment.getView();
					if(_view == null)
					{
						return;
					}
					switch(msg.what)
					{
						// A what of 0 carries the extracted URL string in obj; any other code is
						// ignored.
						case 0:// success
							_view.findViewById(R.id.frameLayout_loading).setVisibility(View.GONE);
							WebView _WebView = _view.findViewById(R.id.webView_info);
							_WebView.setVisibility(View.VISIBLE);
							_WebView.loadUrl((String)msg.obj);
						break;
					}
				}
			}
		}

		/**
		 * The code is stored in the arguments under "DR_CODE" and read back in onCreate, so it
		 * survives fragment re-creation.
		 */
		public static DoctorInfoFragment newInstance(String dr_code)
		{
			Bundle _bundle = new Bundle();
			_bundle.putString("DR_CODE", dr_code);
			DoctorInfoFragment _DoctorInfoFragment = new DoctorInfoFragment();
			_DoctorInfoFragment.setArguments(_bundle);
			return _DoctorInfoFragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			Resources _res = getResources();
			// Copies every service setting into fields here, so run() on the worker thread reads
			// plain fields instead of calling into the fragment.
			mResources = _res;
			mServiceNameSpace = _res.getString(R.string.service_name_space);
			mServiceDomain = _res.getString(R.string.service_domain);
			mServiceFile = _res.getString(R.string.service_file);
			mServiceMethod = _res.getString(R.string.service_method_09);
			mServiceAction = _res.getString(R.string.service_soap_action_09);
			// These overwrite the field defaults of 3 attempts and 1000 ms between attempts.
			mReconectMaxCount = _res.getInteger(R.integer.reconnect_max_count);
			mNetDelayMilliseconds = _res.getInteger(R.integer.net_delay_milliseconds);
			mDrCode = getArguments().getString("DR_CODE");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View _view = inflater.inflate(R.layout.doctor_info_content, container, false);
			return _view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			View _view = getView();

			_view.findViewById(R.id.button_retry).setOnClickListener(this);

			WebView _webView = _view.findViewById(R.id.webView_info);
			// 啟用javascript
			WebSettings _websettings = _webView.getSettings();
			_websettings.setJavaScriptEnabled(true);
			_websettings.setBuiltInZoomControls(true);
			// 設定 webview Client
			_webView.setWebViewClient(new WebClient());

			// Built on the main thread, so the handler binds to the main looper and handleMessage
			// may touch views.
			mViewUpdate = new ViewUpdateHandler(this);
			if(SystemService.isNetworkEnable(getActivity()))
			{
				mThread = new HandlerThread("doctor link");
				mThread.start();
				mThreadHandler = new Handler(mThread.getLooper());
				mThreadHandler.post(this);
			}
			else
			{
				// When offline no worker is started; the retry button in the message panel starts
				// it later.
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.no_network), getString(R.string.confirm));
			}
		}

		@Override
		public void onResume()
		{
			super.onResume();
		}

		@Override
		public void onPause()
		{
			super.onPause();
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			if(mThreadHandler != null)
			{
				// Removing callbacks drops any delayed retry still queued before the looper is
				// quit.
				mThreadHandler.removeCallbacks(this);
				mThreadHandler = null;
			}
			if(mThread != null)
			{
				mThread.quit();
				mThread = null;
			}
		}

		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.button_retry:
					if(SystemService.isNetworkEnable(getActivity()))
					{
						View _view = getView().findViewById(R.id.frameLayout_loading);
						_view.findViewById(R.id.progressBar_loading).setVisibility(View.VISIBLE);
						_view.findViewById(R.id.linearLayout_message).setVisibility(View.GONE);
						// Resetting the counter gives a manual retry the full attempt budget
						// again.
						mCurrentCount = 0;
						// run() and onDestroy quit and null both fields, and a HandlerThread can
						// be started only once, so a fresh thread and handler are built whenever
						// they were cleared.
						if(mThread == null)
						{
							mThread = new HandlerThread("doctor link");
						}
						if(mThread.isAlive() == false)
						{
							mThread.start();
						}
						if(mThreadHandler == null)
						{
							mThreadHandler = new Handler(mThread.getLooper());
						}
						mThreadHandler.post(this);
					}
				break;
			}
		}

		@Override
		public void onDialogFragmentClick(int dialogId, int which, String tag)
		{
			// Switches the loading frame from the spinner to the message panel and shows the given
			// tag text in it.
			View _view = getView().findViewById(R.id.frameLayout_loading);
			_view.findViewById(R.id.progressBar_loading).setVisibility(View.GONE);
			_view.findViewById(R.id.linearLayout_message).setVisibility(View.VISIBLE);
			((TextView)_view.findViewById(R.id.textView_message)).setText(tag);
		}

		@Override
		public void run()
		{
			// run soap
			SoapObject _soapPacket = new SoapObject(mServiceNameSpace, mServiceMethod);
			_soapPacket.addProperty("strDR_CODE", mDrCode);

			SoapSerializationEnvelope _serializationEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			// The dotNet flag makes ksoap2 format the request the way .NET SOAP services expect.
			_serializationEnvelope.dotNet = true;
			_serializationEnvelope.setOutputSoapObject(_soapPacket);

			// Registers base64 marshalling so byte-array values can be serialized in the envelope.
			MarshalBase64 _envelope = new MarshalBase64();
			_envelope.register(_serializationEnvelope);
			String _resultData = null;
			try
			{
				// This call blocks the worker thread; any exception is logged and leaves
				// _resultData null, which counts as a failed attempt.
				MyHttpsTransportSE _aht = new MyHttpsTransportSE(getContext(), "regapp", mServiceDomain, 443, mServiceFile, 15000);
				_aht.call(mServiceAction, _serializationEnvelope);
				if(_serializationEnvelope.getResponse() != null)
				{
					_resultData = _serializationEnvelope.bodyIn.toString();
				}
			}
			catch(Exception e)
			{
				Log.d("@@@@", "Exception=" + e.getMessage());
			}
			// 解析資料: 取 "=" 與最後一個 ";" 之間的網址

			if(_resultData == null)
			{
				// With a maximum of 3, failures set the counter to 1 and 2 and repost each time.
				// The third failure reaches 3 and shows the alert instead, giving three attempts
				// in all.
				mCurrentCount++;
				if(mCurrentCount == mReconectMaxCount)
				{
					ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.net_error), mResources.getString(R.string.confirm));
				}
				else
				{
					if(mThread != null && mThreadHandler != null)
					{
						mThreadHandler.postDelayed(this, mNetDelayMilliseconds);
					}
					// Returning here keeps the thread alive so the delayed repost can run.
					return;
				}
			}
			else if(_resultData.length() == 0 || _resultData.contains("anyType{}"))
			{
				// An empty body, or one ksoap2 prints as "anyType{}", means no data; the alert is
				// shown without retrying.
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.no_data), mResources.getString(R.string.confirm));
			}
			else
			{
				// Takes the text after the first "=" up to the last ";". For example, "X{r=abc;}"
				// gives indexes 3 and 7 and yields "abc". The result is empty when the last ";"
				// directly follows the first "=".
				String _Url = _resultData.substring(_resultData.indexOf("=") + 1, _resultData.lastIndexOf(";"));
				if(_Url == null || _Url.length() == 0)
				{
					mCurrentCount++;
					if(mCurrentCount == mReconectMaxCount)
					{
						ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.net_error), mResources.getString(R.string.confirm));
					}
					else
					{
						if(mThread != null && mThreadHandler != null)
						{
							mThreadHandler.postDelayed(this, mNetDelayMilliseconds);
						}
						return;
					}
				}
				else
				{
					// 載入網址
					Message _message = Message.obtain();
					_message.what = 0;
					_message.obj = _Url;
					// The URL goes to the main-thread handler, because views may only be changed
					// there.
					mViewUpdate.sendMessage(_message);
				}
			}
			// Reached only after success, no data or the final failure, since every retry path
			// returns earlier. Quitting here ends the worker once this run finishes.
			if(mThreadHandler != null)
			{
				mThreadHandler.removeCallbacks(this);
				mThreadHandler = null;
			}
			if(mThread != null)
			{
				mThread.quit();
				mThread = null;
			}
		}

		// -----------------------------------------inner method------------------------------
		private boolean CheckDialogIsDismiss(String dialogTag)
		{
			// Any fragment still registered under the tag counts as showing, so at most one alert
			// is shown at a time.
			if(getFragmentManager().findFragmentByTag(dialogTag) == null)
			{
				return true;
			}
			return false;
		}

		private void ShowDialogFragment(byte type, String title, String message, String posbtnText)
		{
			// run() calls this on its worker thread.
			if (!AlertDialogFragment.canShowFrom(this, type, message, () -> ShowDialogFragment(type, title, message, posbtnText))) return;
			// While an alert is still shown, a new message is dropped rather than stacked.
			if(CheckDialogIsDismiss("AlertDialogFragment"))
			{
				FragmentManager _fm = getFragmentManager();
				AlertDialogFragment _ADF = null;
				switch(type)
				{
					// Only type 0 builds a dialog; other types leave _ADF null and nothing is
					// shown.
					case 0:
						_ADF = AlertDialogFragment.newMessageDialog(title, message, posbtnText, null);
					break;
				}
				if(_ADF != null)
				{
					// Registering this fragment routes the dialog's click to
					// onDialogFragmentClick, which reveals the retry panel.
					_ADF.setOnDialogFragmentListener(this);
					_ADF.show(_fm, "AlertDialogFragment");
				}
			}
		}

		private String mDrCode;
		private String mServiceNameSpace;
		private String mServiceDomain;
		private String mServiceFile;
		private String mServiceMethod;
		private String mServiceAction;
		private int mReconectMaxCount = 3;
		private int mNetDelayMilliseconds = 1000;
		/**
		 * Counts failed attempts in the current cycle; run() increments it and the retry button
		 * resets it.
		 */
		private byte mCurrentCount = 0;
		/**
		 * The main thread creates these and clears them in onDestroy, and the worker clears them
		 * at the end of run(); later code checks them for null before use.
		 */
		private HandlerThread mThread;
		private Handler mThreadHandler;
		/** The worker reads its strings here: the fragment's own getString fails once it is detached. */
		private Resources mResources;
		private ViewUpdateHandler mViewUpdate;
	}
}
