/*
 * Looks up a patient's registrations through a SOAP web service on a background HandlerThread and
 * shows them in a list. The JSON carried in the response is turned into one String[] row per
 * registration, and each row is flagged when a matching record exists in the local "register"
 * table. ViewUpdateHandler carries the rows back to the main thread, where ListItemAdapter renders
 * them. Tapping a row opens RegisterDetailActivity, whose result either removes that row or
 * changes its reminder flag. Failed calls are retried after a delay up to a configured count, and
 * leaving the screen stops the worker and marks an unfinished query to restart on resume.
 */
package tw.com.valrolin.tpech.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.SystemService;
import tw.com.valrolin.tpech.utility.database.Database;
import tw.com.valrolin.tpech.utility.database.Table;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

/**
 * Hosts RegisterListFragment and handles the detail screen's results. The fragment starts
 * RegisterDetailActivity through getActivity(), so those results arrive here rather than in the
 * fragment.
 */
public class RegisterListActivity extends MyFragmentActivity implements View.OnClickListener {

	/**
	 * Kept so that onActivityResult can reach the list adapter without a fragment lookup.
	 */
	private RegisterListFragment mRegisterListFragment;

	@Override
	protected int getLayout() {
		return R.layout.registerlist;
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.query_result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.button_back).setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		// The four intent extras are handed to the fragment through its arguments Bundle.
		mRegisterListFragment = RegisterListFragment.newInstance(
			extras.getInt("PATID_Type"), extras.getString("PAT_IDNO"),
			extras.getString("PAT_BIRTH"), extras.getString("HOSP_ID"));
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.frameLayout_content, mRegisterListFragment, "RegisterListFragment");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches the startActivityForResult call in onListItemClick. Result 1
		// removes the row at INDEX. Result 2 reports the REMIND state for that row.
		if (requestCode == 1) {
			if (resultCode == 1) {
				TextView textView = findViewById(R.id.textView_number);
				// textView_number holds the row count set by ViewUpdateHandler, so it is
				// decremented to stay in step with the adapter; for example, 3 becomes 2.
				int number = Integer.parseInt(textView.getText().toString()) - 1;
				textView.setText(String.valueOf(number));

				RegisterListFragment fragment = mRegisterListFragment;
				if (fragment != null && !fragment.isRemoving()) {
					Bundle extras = data.getExtras();
					RegisterListFragment.ListItemAdapter adapter = (RegisterListFragment.ListItemAdapter) fragment.getListAdapter();
					adapter.removeItem(extras.getInt("INDEX"));
					adapter.notifyDataSetChanged();

					// When the last row is removed, the no_data message is shown, just as when the
					// query itself returns nothing.
					if (number == 0)
						fragment.ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.no_data), getString(R.string.confirm));
				}
			} else if (resultCode == 2) {
				RegisterListFragment fragment = mRegisterListFragment;
				if (fragment != null && !fragment.isRemoving()) {
					Bundle extras = data.getExtras();
					int index = extras.getInt("INDEX");
					boolean remind = extras.getBoolean("REMIND");
					RegisterListFragment.ListItemAdapter adapter = (RegisterListFragment.ListItemAdapter) fragment.getListAdapter();
					String[] listItem = (String[]) adapter.getItem(index);
					// Slot 9 of a row is the reminder flag, "0" or "1". It is rewritten only when
					// REMIND disagrees with it, so an unchanged state triggers no redraw.
					if (listItem[9].equals("0")) {
						if (remind) {
							listItem[9] = "1";
							adapter.setItem(index, listItem);
							adapter.notifyDataSetChanged();
						}
					} else {
						if (!remind) {
							listItem[9] = "0";
							adapter.setItem(index, listItem);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.button_back) {
				finish();
		}
	}

	/**
	 * 病患掛號資料查詢頁。
	 *
	 */
	public static class RegisterListFragment extends ListFragment implements Runnable, View.OnClickListener, OnDialogFragmentListener {

		/**
		 * The fallback of 3 attempts is replaced in onCreate by the reconnect_max_count resource.
		 */
		private int mReconectMaxCount = 3;
		/**
		 * The pause in milliseconds before a failed call is posted again; it is overwritten from a
		 * resource in onCreate.
		 */
		private int mNetDelayMilliseconds = 1000;

		private Database mDatabase;

		private ViewUpdateHandler mViewUpdate;

		private String mServiceNameSpace;
		private String mServiceDomain;
		private String mServiceFile;
		private String mServiceMethod;
		private String mServiceAction;

		private int mCertificateType;
		private String mID;
		private String mBirth;
		private String mHospitalId;

		/**
		 * Counts failed calls in the current query. run() compares it with mReconectMaxCount, and
		 * the retry button resets it to 0.
		 */
		private byte mCurrentCount = 0;

		/**
		 * Both stay non-null only while a query is queued or running. run() and onPause set them
		 * to null, and onPause relies on this to tell whether a query was left unfinished.
		 */
		private HandlerThread mThread;
		private Handler mThreadHandler;
		/** Set when onPause cancels a query that had not finished, so that onResume starts it again. */
		private boolean mQueryCancelled;
		/** The worker reads its strings here: the fragment's own getString fails once it is detached. */
		private Resources mResources;

		public RegisterListFragment() {
		}

		/**
		 * 建構新的RegisterListFragment。
		 * @param type 證件類別（PATID_Type）。
		 * @param id 病患ID（PAT_IDNO）。
		 * @param birth 病患生日（PAT_BIRTH）。
		 * @param hospitalId 醫院代碼（HOSP_ID）。
		 * @return RegisterListFragment實體物件。
		 */
		public static RegisterListFragment newInstance(int type, String id, String birth, String hospitalId) {

			Bundle args = new Bundle();
			args.putInt("PATID_Type", type);
			args.putString("PAT_IDNO", id);
			args.putString("PAT_BIRTH", birth);
			args.putString("HOSP_ID", hospitalId);

			RegisterListFragment fragment = new RegisterListFragment();
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			Resources res = getResources();
			mResources = res;
			mServiceNameSpace = res.getString(R.string.service_name_space);
			mServiceDomain = res.getString(R.string.service_domain);
			mServiceFile = res.getString(R.string.service_file);
			mServiceMethod = getString(R.string.service_method_06);
			mServiceAction = getString(R.string.service_soap_action_06);
			mReconectMaxCount = res.getInteger(R.integer.reconnect_max_count);
			mNetDelayMilliseconds = res.getInteger(R.integer.net_delay_milliseconds);

			Bundle args = getArguments();
			mCertificateType = args.getInt("PATID_Type");
			mID = args.getString("PAT_IDNO");
			mBirth = args.getString("PAT_BIRTH");
			mHospitalId = args.getString("HOSP_ID");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.listview, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {

			super.onActivityCreated(savedInstanceState);

			// The database is opened here because run() needs it to flag rows that already have a
			// local record.
			mDatabase = new Database(getActivity());
			mViewUpdate = new ViewUpdateHandler(this);

			ListItemAdapter listItemAdapter = new ListItemAdapter(getActivity());
			setListAdapter(listItemAdapter);
			// The retry button lives in the list's empty view, which stays visible while the
			// adapter has no rows.
			getListView().getEmptyView().findViewById(R.id.button_retry).setOnClickListener(this);

			Activity activity = getActivity();
			// Without a network no worker is started. mThread therefore stays null, and onPause
			// will not mark a query for restart.
			if (SystemService.isNetworkEnable(activity)) {
				mThread = new HandlerThread("register list");
				mThread.start();
				mThreadHandler = new Handler(mThread.getLooper());
				mThreadHandler.post(this);
			} else
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.no_network), getString(R.string.confirm));
		}

		@Override
		public void onResume() {
			super.onResume();
			if (mQueryCancelled) {
				mQueryCancelled = false;
				// Restarting goes through the retry handler so that the spinner, the attempt
				// counter and thread creation follow the same path as a user tap.
				onClick(getListView().getEmptyView().findViewById(R.id.button_retry));
			}
		}

		@Override
		public void onPause() {
			super.onPause();

			// Leaving the screen cancels any pending or delayed query and stops the worker thread;
			// onResume starts an unfinished query again.
			mQueryCancelled = mThread != null;
			// removeCallbacks also drops a retry queued with postDelayed, so no further attempts
			// run after the screen is left.
			if (mThreadHandler != null) {
				mThreadHandler.removeCallbacks(this);
				mThreadHandler = null;
			}

			if (mThread != null) {
				mThread.quit();
				mThread = null;
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button_retry) {

				Activity activity = getActivity();
				if (SystemService.isNetworkEnable(activity)) {
					View empty = getListView().getEmptyView();
					// Shows the spinner and hides any earlier error text while the query runs
					// again; with no network the tap does nothing.
					empty.findViewById(R.id.progressBar_loading).setVisibility(View.VISIBLE); 
					empty.findViewById(R.id.linearLayout_message).setVisibility(View.GONE);

					mCurrentCount = 0;

					// run() quits and nulls its thread when it finishes, so each retry normally
					// builds and starts a fresh HandlerThread here.
					if (mThread == null)
						mThread = new HandlerThread("register list");
					if (!mThread.isAlive())
						mThread.start();
					if (mThreadHandler == null)
						mThreadHandler = new Handler(mThread.getLooper());
					mThreadHandler.post(this);
				}
			}
		}

		@Override
		public void onDialogFragmentClick(int ID, int button, String outputMessage) {
			// Runs when the message dialog is answered. It swaps the spinner for the dialog's
			// message text so the empty view shows the error next to the retry button.
			View empty = getListView().getEmptyView();
			empty.findViewById(R.id.progressBar_loading).setVisibility(View.GONE); 
			empty.findViewById(R.id.linearLayout_message).setVisibility(View.VISIBLE);
			((TextView) empty.findViewById(R.id.textView_message)).setText(outputMessage);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {

			// The tag is the row array set in ListItemAdapter.getView, so slots 0 to 8 map
			// directly to the extras below.
			String[] content = (String[]) v.getTag();

			Bundle args = new Bundle();
			args.putInt("FROM", 2);
			args.putInt("INDEX", position);
			args.putString("HOSP_ID", content[0]);
			args.putString("HOSP_NAME", content[1]);
			args.putString("HDEPT_CODE", content[2]);
			args.putString("HDEPT_NAME", content[3]);
			args.putString("DR_TEXT", content[4]);
			args.putString("REG_DATE", content[5]);
			args.putString("NOON_CODE", content[6]);
			args.putString("SECT_NO", content[7]);
			args.putString("REG_SEQ", content[8]);
			args.putInt("PATID_Type", mCertificateType);
			args.putString("PAT_IDNO", mID);
			args.putString("PAT_BIRTH", mBirth);
			// Only rows built from a REG array carry an eleventh slot, the notice; a row from a
			// single REG object has ten slots.
			if (content.length >= 11)
				args.putString("NOTICE", content[10]);

			Intent intent = new Intent();
			intent.putExtras(args);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getActivity(), RegisterDetailActivity.class);
			// Started from the activity, so the result reaches
			// RegisterListActivity.onActivityResult together with the INDEX passed here.
			getActivity().startActivityForResult(intent, 1);
		}

		@Override
		public void run() {

			SoapObject request = new SoapObject(mServiceNameSpace, mServiceMethod);
			request.addProperty("strPAT_IDNO", mID.toUpperCase());
			// The service expects a different code for the certificate type: type 1 is sent as 2,
			// and every other type is sent as 1.
			request.addProperty("strPATID_Type", mCertificateType == 1 ? 2 : 1);
			request.addProperty("strBithDay", mBirth);
			LogUtils.d("req_send", request.toString());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			(new MarshalBase64()).register(envelope);

			String result = null;
			try {
				// Any exception during the call, including connection failures, is logged and
				// leaves result null, which counts as one failed attempt.
				MyHttpsTransportSE androidHttpTransport = new MyHttpsTransportSE(getContext(), "regapp", mServiceDomain, 443, mServiceFile, 15000);
				androidHttpTransport.call(mServiceAction, envelope);

				if (envelope.getResponse() != null) {
					result = envelope.bodyIn.toString();
					LogUtils.d("req_result", result);
				}
			} catch (Exception e) {
				Log.d("@@@@", "Exception=" + e.getMessage());
			}

			JSONArray jsonArray = null;
			JSONObject jsonObject = null;

			// Three outcomes follow. A null result is a failed attempt. An empty body or an
			// "anyType{}" body means no registrations. Anything else is parsed as JSON.
			if (result == null) {
				mCurrentCount++;
				// With a maximum of 3, the first two failures post this Runnable again after
				// mNetDelayMilliseconds and return, and the third shows net_error. Only that case
				// falls through to the thread cleanup at the end.
				if (mCurrentCount == mReconectMaxCount)
					ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.net_error), mResources.getString(R.string.confirm));
				else {
					if (mThread != null && mThreadHandler != null)
						mThreadHandler.postDelayed(this, mNetDelayMilliseconds);
					return;
				}
			} else if (result.length() == 0 || result.contains("anyType{}"))
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.no_data), mResources.getString(R.string.confirm));
			else {
				// Keeps the text between the first "=" and the last ";" of the body's string form.
				// For a body reading name{prop={...}; }, that leaves {...}.
				String data = result.substring(result.indexOf("=") + 1, result.lastIndexOf(";"));
				try {
					jsonObject = new JSONObject(data);
					jsonArray = jsonObject.getJSONArray("ResultTb");
					JSONObject subJsonObject = jsonArray.getJSONObject(0);
					// R_Code "000" in the first ResultTb entry means success, and the
					// registrations are then read from REG. Any other code shows the service's
					// R_Name text.
					if (subJsonObject.getString("R_Code").equals("000")) {
						jsonArray = jsonObject.getJSONArray("REG");
					} else {
						ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, subJsonObject.getString("R_Name"), mResources.getString(R.string.confirm));
						jsonArray = null;
						jsonObject = null;
					}
				} catch (JSONException e) {
					// REG may hold a single object instead of an array
					jsonArray = null;
					try {
						// A payload that is not JSON at all leaves jsonObject null.
						if (jsonObject == null) throw e;
						// Reached when REG is not an array, for example a single registration sent
						// as one object. It is then kept as jsonObject and handled by the
						// single-object branch below.
						jsonObject = jsonObject.getJSONObject("REG");
					} catch (JSONException ee) {
						ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.data_error), mResources.getString(R.string.confirm));
					}
				}
			}

			// A null mThread means onPause has already stopped this query, so parsed rows are not
			// posted to a screen that was left.
			if (mThread != null && (jsonArray != null || jsonObject != null)) {

				List<String[]> itemList = new ArrayList<String[]>();

				try {
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject subJsonObject = jsonArray.getJSONObject(i);

							String hospitalId = subJsonObject.getString("HOSP_ID");
							// Rows whose HOSP_ID is "W" are skipped unless the requested hospital
							// id is also "W"; the single-object branch applies the same rule at
							// its end.
							if (!"W".equals(mHospitalId) && "W".equals(hospitalId)) continue;

							String deptNo = subJsonObject.getString("HDEPT_CODE");
							String sectNo = subJsonObject.getString("SECT_NO");
							String noonCode = subJsonObject.getString("NOON_CODE");
							String regDate = subJsonObject.getString("REG_DATE");
							String regSeq = subJsonObject.getString("REG_SEQ");
							String drName = subJsonObject.getString("SUBDR_NAME");
							// A non-empty SUBDR_NAME is shown with the substitute prefix;
							// otherwise the regular DR_NAME is used.
							if (drName == null || drName.length() == 0)
								drName = subJsonObject.getString("DR_NAME");
							else
								drName = mResources.getString(R.string.substitute) + drName;
							String notice = subJsonObject.has("NOTICE") ? subJsonObject.getString("NOTICE") : "";
							// A missing NOTICE and a literal "null" string both become an empty
							// notice.
							if (notice.equals("null"))
								notice = "";

							String[] inputs = {hospitalId, deptNo, sectNo, noonCode, regDate, regSeq};
							// A null search result marks the row "0"; any match marks it "1". This
							// flag drives the reminder icon and the toggling in onActivityResult.
							String[][] select = mDatabase.search("register", Table.QUERY_COLUMNS, inputs);

							String[] content = {hospitalId, subJsonObject.getString("HOSP_NAME"), deptNo,
								subJsonObject.getString("HDEPT_NAME"), drName, regDate, noonCode,
								sectNo, regSeq, select == null ? "0" : "1", notice};
							itemList.add(content);
						}
					} else {
						String hospitalId = jsonObject.getString("HOSP_ID");
						String deptNo = jsonObject.getString("HDEPT_CODE");
						String sectNo = jsonObject.getString("SECT_NO");
						String noonCode = jsonObject.getString("NOON_CODE");
						String regDate = jsonObject.getString("REG_DATE");
						String regSeq = jsonObject.getString("REG_SEQ");
						String drName = jsonObject.getString("SUBDR_NAME");
						if (drName == null || drName.length() == 0)
							drName = jsonObject.getString("DR_NAME");
						else
							drName = mResources.getString(R.string.substitute) + drName;

						String[] inputs = {hospitalId, deptNo, sectNo, noonCode, regDate, regSeq};
						String[][] select = mDatabase.search("register", Table.QUERY_COLUMNS, inputs);

						String[] content = {hospitalId, jsonObject.getString("HOSP_NAME"), deptNo,
							jsonObject.getString("HDEPT_NAME"), drName, regDate, noonCode,
							sectNo, regSeq, select == null ? "0" : "1"};
						if (!"W".equals(hospitalId) || "W".equals(mHospitalId))
							itemList.add(content);
					}
					// what 0 is the only case ViewUpdateHandler handles. The list is handed over
					// whole and becomes the adapter's backing list.
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = itemList;
					mViewUpdate.sendMessage(msg);
				} catch (JSONException e) {
					ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.data_error), mResources.getString(R.string.confirm));
				}
			}

			// Every outcome except a pending retry ends here, so the worker thread lives for one
			// query only.
			if (mThreadHandler != null) {
				mThreadHandler.removeCallbacks(this);
				mThreadHandler = null;
			}
			if (mThread != null) {
				mThread.quit();
				mThread = null;
			}
		}

		private void ShowDialogFragment(byte dialogType, String title, String message, String positiveText) {
			// run() calls this on its worker thread.
			if (!AlertDialogFragment.canShowFrom(this, dialogType, message, () -> ShowDialogFragment(dialogType, title, message, positiveText))) return;
			// Only one dialog tagged "AlertDialogFragment" is shown at a time; a message that
			// arrives while one is open is dropped.
			if (CheckDialogIsDismiss("AlertDialogFragment")) {
				FragmentManager manager = getFragmentManager();
				AlertDialogFragment df = null;

				// Only dialogType 0 builds a dialog; any other value leaves df null, and nothing
				// is shown.
				switch (dialogType) {
					case 0:
						df = AlertDialogFragment.newMessageDialog(title, message, positiveText, null);
						break;
				}

				if (df != null) {
					df.setOnDialogFragmentListener(this);
					df.show(manager, "AlertDialogFragment");
				}
			}
		}

		private boolean CheckDialogIsDismiss(String dialogName) {
			return getFragmentManager().findFragmentByTag(dialogName) == null;
		}

		/**
		 * 將背景執行緒的查詢結果更新到畫面。
		 *
		 */
		static class ViewUpdateHandler extends Handler {

			/**
			 * A weak reference, so a queued message does not keep a destroyed fragment alive.
			 * Messages for a fragment that is gone, being removed, or without a view are ignored.
			 */
			private final WeakReference<RegisterListFragment> mFragment;

			/**
			 * 建立ViewUpdateHandler。
			 */
			public ViewUpdateHandler(RegisterListFragment fragment) {
				mFragment = new WeakReference<>(fragment);
			}

			/**
			 * 處理handleMessage事件。
			 */
			@Override
			public void handleMessage(Message msg) {

				RegisterListFragment fragment = mFragment.get();
				if (fragment != null && !fragment.isRemoving()) {

					if (fragment.getView() == null) return;

					switch (msg.what) {
						case 0:
							List<String[]> itemList = (List<String[]>) msg.obj;
							TextView textView = fragment.getActivity().findViewById(R.id.textView_number);
							// The count shown on the activity matches the new list size;
							// onActivityResult later decrements this same text.
							textView.setText(String.valueOf(itemList.size()));

							ListItemAdapter adapter = (ListItemAdapter) fragment.getListAdapter();
							adapter.setItemList(itemList);
							adapter.notifyDataSetChanged();
							break;
					}
				}
			}
		}

		/**
		 * ListItemAdapter提供List項目顯示。
		 *
		 */
		static class ListItemAdapter extends BaseAdapter {

			private List<String[]> lItemList;
			private LayoutInflater lLayoutInflater;
			private Resources lResources;
			private Calendar lCalendar;
			private SimpleDateFormat lDateFormat;

			/**
			 * 建構ListItemAdapter。
			 *
			 * @param context context。
			 */
			public ListItemAdapter(Context context) {
				lLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				lResources = context.getResources();

				lCalendar = Calendar.getInstance();
				// "E" prints the weekday. The short weekday names are replaced from day_of_week_1,
				// so a date prints as 2024/03/05 followed by that array's entry for Tuesday.
				lDateFormat = new SimpleDateFormat("yyyy/MM/ddE");
				DateFormatSymbols symbols = lDateFormat.getDateFormatSymbols();
				symbols.setShortWeekdays(context.getResources().getStringArray(R.array.day_of_week_1));
				lDateFormat.setDateFormatSymbols(symbols);
			}

			/**
			 * 設定itemList。
			 *
			 * @param itemList itemList。
			 */
			public void setItemList(List<String[]> itemList) {
				lItemList = itemList;
			}

			/**
			 * 設定index的item。
			 *
			 * @param index index。
			 * @param item item。
			 */
			public void setItem(int index, String[] item) {
				// This writes into the list handed over by setItemList, so it expects a list to be
				// set already.
				lItemList.set(index, item);
			}

			/**
			 * 移除index的item。
			 *
			 * @param index index。
			 */
			public void removeItem(int index) {
				// A null list means results never arrived, and the removal is skipped.
				if (lItemList != null)
					lItemList.remove(index);
			}

			/**
			 * 取得項目數量。
			 *
			 * @return itemList size。
			 */
			@Override
			public int getCount() {
				return lItemList == null ? 0 : lItemList.size();
			}

			/**
			 * 取得itemList的單筆資料項目。
			 *
			 * @param position position。
			 * @return itemList item。
			 */
			@Override
			public Object getItem(int position) {
				return lItemList == null ? null : lItemList.get(position);
			}

			/**
			 * 取得項目ID。
			 *
			 * @param position position。
			 * @return position。
			 */
			@Override
			public long getItemId(int position) {
				return lItemList == null ? -1 : position;
			}

			/**
			 * 取得指定position之項目畫面。
			 * 
			 * @param position position
			 * @param convertView View
			 * @param parent ViewGroup
			 * @return View。
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (lItemList == null || lItemList.isEmpty())
					return null;

				// Recycled rows are reused; only rows seen for the first time are inflated.
				if (convertView == null)
					convertView = lLayoutInflater.inflate(R.layout.registerlist_listitem, null);

				String[] item = lItemList.get(position);
				TextView textView = convertView.findViewById(R.id.textView_name);
				textView.setText(item[1]);

				// The date is a three-digit year followed by month and day. For example, "1130305"
				// gives year 113 + 1911 = 2024, month index 2 (March) and day 5.
				String year = item[5].substring(0, 3);
				String month = item[5].substring(3, 5);
				String day = item[5].substring(5, 7);
				lCalendar.set(Integer.parseInt(year) + 1911, Integer.parseInt(month) - 1, Integer.parseInt(day));

				String time = lResources.getString(R.string.morning);
				// Noon code "2" is afternoon, "3" is night, and any other value is shown as
				// morning.
				if (item[6].equals("2"))
					time = lResources.getString(R.string.afternoon);
				else if (item[6].equals("3"))
					time = lResources.getString(R.string.night);
				textView = convertView.findViewById(R.id.textView_time);
				textView.setText(lDateFormat.format(lCalendar.getTime()) + time);

				textView = convertView.findViewById(R.id.textView_department);
				textView.setText(item[3]);

				textView = convertView.findViewById(R.id.textView_doctor);
				textView.setText(item[4]);

				textView = convertView.findViewById(R.id.textView_number);
				textView.setText(item[8]);

				// The reminder icon is hidden only for flag "0", so any other value shows it.
				if (item[9].equals("0"))
					convertView.findViewById(R.id.imageView_remind).setVisibility(View.GONE);
				else
					convertView.findViewById(R.id.imageView_remind).setVisibility(View.VISIBLE);

				// onListItemClick reads the row data back from this tag rather than from the
				// adapter.
				convertView.setTag(item);
				return convertView;
			}
		}
	}
}
