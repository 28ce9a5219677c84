/*
 * Shows one medicine from a bag, lets the user keep a list of daily reminder times for it, and on
 * finishing rewrites its reminder rows and alarms in the local Hospital.db. onCreate reads the
 * medicine and bag number from the intent extras and loads saved reminder times into
 * myMedNotiHList. It then builds the list header and footer and applies the toggle and end-date
 * checks, in an order where each step depends on the one before. The time picker, the row buttons
 * and the toggle only edit myMedNotiHList in memory and rebuild the adapter; nothing is written
 * until the finish button is pressed. The save runs cancelAlarm and doFinishDBProcess on a worker
 * thread and reports back through a Handler that closes the screen.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedNotiD;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedNotiH;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CNotificationID;
import tw.com.valrolin.tpech.R;

/**
 * Handles every click itself; onClick routes by view id to back, speech, save, add-time and toggle
 * actions.
 */
public class M12_I03_Bag_Med_Detail extends Activity implements View.OnClickListener {

	private ListView myListView;
	private ToggleButton btnNotify;
	private Button btnAddRemind;
	private Button btnFinish;

	private ProgressDialog myDialog;
	/**
	 * True from just before the save thread starts until its Handler runs; onDestroy and the
	 * Handler use it to decide which of them closes db.
	 */
	private boolean saving;
	private LinearLayout ll_AlertTimePanel;
	private LinearLayout ll_isReminidMePanel;
	private LinearLayout ll_addAlertTime;
	public TimePickerDialog timePicker;
	/**
	 * Statics, so every instance of this screen shares them; set to 8:00 before the picker is
	 * built and overwritten by each picked time.
	 */
	static int hour;
	static int minute;

	/**
	 * Working copy of reminder times, each ALERTTIME as four digits HHmm such as 0830; the adapter
	 * reads it live and the save writes one header row per entry.
	 */
	public List<CMedNotiH> myMedNotiHList = new ArrayList<CMedNotiH>();

	private String bagNumber;

	private CMedNotiH myMedicineInfo;
	private SQLiteDatabase db;
	private TextToSpeech textToSpeech;

	private String hospitalID;

	/**
	 * 1 makes the next picked time an append; any other value makes it replace the entry at
	 * iNotiEditPos.
	 */
	int iNotiNeworEdit;
	int iNotiEditPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m12_i03_bag_med_detail);

		// Used by the load, the save worker and its alarm helpers; onDestroy or the save Handler
		// closes it.
		db = openOrCreateDatabase("Hospital.db", MODE_PRIVATE, null);

		// Order matters: getDB needs bagNumber and myMedicineInfo from getBundle, initUI sets the
		// toggle from the list getDB filled, changeNotiftStatus needs views from initUI, and
		// checkOverTime runs last so the list reload cannot undo its hiding of an expired
		// medicine.
		getBundle();
		getDB();
		initUI();
		changeNotiftStatus();
		reloadAlertList();
		checkOverTime();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops any speech in progress and releases the engine created in initUI.
		textToSpeech.stop();
		textToSpeech.shutdown();
		// While the save runs, its worker still writes to db; the save's handler closes it then.
		if (!saving)
			db.close();
	}

	private void getBundle() {

		Bundle myBundle = this.getIntent().getExtras();

		// The activity must be started with hospitalID, a serialized CMedNotiH under MedicineInfo
		// and bagNumber; the rest of the screen reads myMedicineInfo and bagNumber without null
		// checks.
		hospitalID = myBundle.getString("hospitalID");

		myMedicineInfo = (CMedNotiH) myBundle
				.getSerializable("MedicineInfo");

		bagNumber = myBundle.getString("bagNumber");

		Log.v("bagNumber", bagNumber);
		Log.v("doseList", myMedicineInfo.dosList);
	}

	/*****************************************************************************************************************/
	/*********************************** 檢查重要日期是否過期 **********************************************/
	/*****************************************************************************************************************/

	private void checkOverTime() {

		// Both dates are compared as yyyyMMdd numbers, so 20240302 > 20240301 means the end date
		// has passed; only a strictly later today hides the reminder panel and empties the list,
		// so the last day still counts as current.
		Log.d("Debug", "checkOverTime");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();

		String strNow = sdf.format(calendar.getTime());

		String strEndDate = CCommon
				.TWDateStr2DateStr(myMedicineInfo.DATEEND);
		if (Double.valueOf(strNow) > Double.valueOf(strEndDate)) {
			ll_isReminidMePanel.setVisibility(View.GONE);
			myListView.setAdapter(null);
		}

	}

	private void scrolltoEnd() {

		Log.v("Log ", "scrolltoEnd");
		// Posted so the selection runs after the list has taken the new adapter; getCount includes
		// the header and footer, so the last index is the footer and the list scrolls fully down.
		myListView.post(new Runnable() {

			@Override
			public void run() {
				myListView.setSelection(myListView.getCount() - 1);

			}
		});

	}

	/*****************************************************************************************************************/
	/*********************************** 介面初始化 UI Init **********************************************/
	/*****************************************************************************************************************/

	public final class ViewHolder {

		/**
		 * Row views cached on each item view through setTag, so recycled rows skip repeated
		 * findViewById calls.
		 */
		TextView txtAlertTime;
		Button btnEdit;
		Button btnDel;

	}

	private void initUI() {

		// 初始化項目資料
		View headerView = getLayoutInflater().inflate(
				R.layout.m12_i03_bag_med_detail_table, null);
		View footerView = getLayoutInflater().inflate(
				R.layout.m12_i03_bag_med_detail_footer, null);
		Button btnVoice = (Button) headerView
				.findViewById(R.id.btn_m12i03_voice);

		btnVoice.setOnClickListener(this);

		TextView txtTitle = findViewById(R.id.txt_m12i03_title);

		txtTitle.setText(myMedicineInfo.MEDICINENAME);

		TextView txtStartDate = (TextView) headerView
				.findViewById(R.id.txt_m12i03_startDate);

		// DATESTART is read as seven characters, three for the year and two each for month and
		// day, so 1130305 shows as 113/03/05; a shorter string throws.
		txtStartDate.setText((String) myMedicineInfo.DATESTART.subSequence(0, 3)
				+ "/"
				+ (String) myMedicineInfo.DATESTART.subSequence(3, 5)
				+ "/"
				+ (String) myMedicineInfo.DATESTART.subSequence(5, 7));

		TextView txtEndDate = (TextView) headerView
				.findViewById(R.id.txt_m12i03_endDate);

		txtEndDate.setText((String) myMedicineInfo.DATEEND.subSequence(0, 3)
				+ "/" + (String) myMedicineInfo.DATEEND.subSequence(3, 5) + "/"
				+ (String) myMedicineInfo.DATEEND.subSequence(5, 7));

		TextView txtFreQuencyname = (TextView) headerView
				.findViewById(R.id.txt_m12i03_frequencyname);
		txtFreQuencyname.setText(myMedicineInfo.FREQUENCYNAME);

		TextView txtDose = headerView.findViewById(R.id.txt_m12i03_Dose);
		txtDose.setText(myMedicineInfo.DOSE);

		TextView txtMemo = headerView.findViewById(R.id.txt_m12i03_MEMO);
		txtMemo.setText(myMedicineInfo.MEMO);

		TextView txtIsSelfBuy = (TextView) headerView
				.findViewById(R.id.txt_m12i03_isselfbuy);
		// Only an exact Y shows 是; any other value, including lowercase y, shows 否.
		if (myMedicineInfo.ISSELFBUY.equals("Y")) {
			txtIsSelfBuy.setText("是");

		} else {
			txtIsSelfBuy.setText("否");
		}

		// Back Button ...
		((Button) this.findViewById(R.id.btn_m12i03_back))
				.setOnClickListener(this);

		myListView = findViewById(R.id.lst_m12_i03_medicine_alerttime);

		ll_AlertTimePanel = (LinearLayout) headerView
				.findViewById(R.id.ll_m12i03_new_remiind);

		// 先移除 Header/Footer 後再加入
		try {
			// Exceptions from removing or adding are ignored; header and footer are attached
			// before reloadAlertList sets the first adapter, which older ListView versions
			// require.
			myListView.removeHeaderView(headerView);
			myListView.removeFooterView(footerView);
		} catch (Exception e) {

		}

		try {
			myListView.addHeaderView(headerView);

			myListView.addFooterView(footerView);

		} catch (Exception e) {

		}

		hour = 8;
		minute = 0;
		// One dialog serves both adding and editing; iNotiNeworEdit, set just before show, decides
		// which branch the listener takes.
		timePicker = new TimePickerDialog(this,
				TimePickerDialog.THEME_HOLO_LIGHT,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker arg0,
							int hour_of_day, int minute) {
						hour = hour_of_day;
						// The parameter minute shadows the static field, hence the qualified name;
						// hour has no such clash.
						M12_I03_Bag_Med_Detail.minute = minute;

						Log.v("Hour Select :", String.valueOf(hour));
						Log.v("Minute Select :", String.valueOf(minute));

						if (iNotiNeworEdit == 1) { // new

							CMedNotiH medNotiH = new CMedNotiH();
							// Formats the pick as four digits, so 7:05 gives 0705, the HHmm form
							// the adapter and the save rely on.
							medNotiH.ALERTTIME = String.format("%02d", hour)
									+ String.format("%02d", minute);
							medNotiH.NO_BAG = bagNumber;
							medNotiH.MEDICINEID = myMedicineInfo.MEDICINEID;
							medNotiH.SCIENTIFICNAME = myMedicineInfo.SCIENTIFICNAME;
							medNotiH.MEDICINENAME = myMedicineInfo.MEDICINENAME;
							medNotiH.DATESTART = myMedicineInfo.DATESTART;
							medNotiH.DATEEND = myMedicineInfo.DATEEND;
							medNotiH.DOSE = myMedicineInfo.DOSE;

							// Appended only in memory; the list is rebuilt and scrolled so the new
							// time is visible.
							myMedNotiHList.add(medNotiH);

							reloadAlertList();
							scrolltoEnd();

						} else { // modify

							CMedNotiH medNotiH = new CMedNotiH();
							medNotiH.ALERTTIME = String.format("%02d", hour)
									+ String.format("%02d", minute);
							medNotiH.NO_BAG = bagNumber;
							medNotiH.MEDICINEID = myMedicineInfo.MEDICINEID;
							medNotiH.SCIENTIFICNAME = myMedicineInfo.SCIENTIFICNAME;
							medNotiH.MEDICINENAME = myMedicineInfo.MEDICINENAME;
							medNotiH.DATESTART = myMedicineInfo.DATESTART;
							medNotiH.DATEEND = myMedicineInfo.DATEEND;
							medNotiH.DOSE = myMedicineInfo.DOSE;

							// Replaces the entry in place, so the list keeps its order; the
							// position is the one captured by editNotiTime.
							myMedNotiHList.set(iNotiEditPos, medNotiH);
							reloadAlertList();
							scrolltoEnd();

						}

					}
				}, hour, minute, true);

		// 是否提醒我服藥
		btnNotify = (ToggleButton) headerView.findViewById(R.id.tb_m12i03_is_notify_me);
		btnNotify.setOnClickListener(this);

		// getDB has already run, so the toggle starts checked exactly when saved reminder times
		// exist for this bag and medicine.
		if (myMedNotiHList.size() > 0) {
			btnNotify.setChecked(true);
		} else {
			btnNotify.setChecked(false);
		}

		btnFinish = footerView.findViewById(R.id.btn_m12i03_setting);
		btnFinish.setOnClickListener(this);

		myDialog = new ProgressDialog(
				new ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Light_Dialog));

		btnAddRemind = headerView.findViewById(R.id.btn_m12i03_add_new);
		btnAddRemind.setOnClickListener(this);

		ll_isReminidMePanel = (LinearLayout) headerView
				.findViewById(R.id.ll_m12i03_RemindMe);

		// Language and rate are set only once onInit reports no error; a failed init leaves them
		// unset.
		textToSpeech = new TextToSpeech(this,
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int arg0) {
						if (arg0 != TextToSpeech.ERROR) {
							textToSpeech.setLanguage(Locale.TAIWAN);
							textToSpeech.setSpeechRate(0.7f);
						}

					}
				});

	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// 語音合成處理
	// ///////////////////////////////////////////////////////////////////////////////////////
	private void Speach() {

		// The voice button toggles: a tap while speaking stops, otherwise it reads name,
		// frequency, dose and memo separated by commas, and QUEUE_FLUSH drops anything still
		// queued.
		if (textToSpeech.isSpeaking()) {
			textToSpeech.stop();
		} else {

			String speakText = myMedicineInfo.MEDICINENAME + ",";
			speakText += myMedicineInfo.FREQUENCYNAME + ",";
			speakText += myMedicineInfo.DOSE + ",";
			speakText += myMedicineInfo.MEMO;

			textToSpeech.speak(speakText, TextToSpeech.QUEUE_FLUSH, null);

		}

	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// 列表
	// ///////////////////////////////////////////////////////////////////////////////////////

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return myMedNotiHList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself; rows are read from myMedNotiHList directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {

			final ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.m12_i03_bag_med_detail_item, null);
				holder = new ViewHolder();
				holder.txtAlertTime = (TextView) convertView
						.findViewById(R.id.txt_12i03_remind_time);
				holder.btnEdit = (Button) convertView
						.findViewById(R.id.btn_12i03_changetime);

				holder.btnDel = (Button) convertView
						.findViewById(R.id.btn_12i03_deletetime);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// 每次綁定目前的 position,避免重複使用的列指向舊項目
			holder.btnEdit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					editNotiTime(position);

				}
			});

			holder.btnDel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					delNotiTime(position);

				}
			});

			CMedNotiH medNotiH = new CMedNotiH();
			medNotiH = myMedNotiHList.get(position);

			// ALERTTIME must hold at least four characters in HHmm form; 0830 is shown as 08:30.
			holder.txtAlertTime.setText(medNotiH.ALERTTIME.substring(0, 2)
					+ ":" + medNotiH.ALERTTIME.substring(2, 4));

			return convertView;

		}

	}

	private void reloadAlertList() {

		// A fresh adapter each time makes the list redraw from the current contents of
		// myMedNotiHList.
		final MyAdapter adapter = new MyAdapter(this);
		myListView.setAdapter(adapter);

	}

	public void getInitMedAlertTime() {

		Log.v("getInitMedAlertTime", "getInitMedAlertTime");

		String DefaultAlertTime = myMedicineInfo.dosList;

		Log.v("DefaultAlertTime", DefaultAlertTime);

		// dosList is read as 24 hourly flags: a 1 at index i adds a reminder at i o'clock, so 1s
		// at indexes 8 and 20 give 0800 and 2000; any other length adds nothing. These entries
		// carry only ALERTTIME.
		if (DefaultAlertTime.length() == 24) {

			for (int i = 0; i < 24; i++) {

				if (DefaultAlertTime.substring(i, i + 1).equals("1")) {
					Log.v("Need Alert", String.valueOf(i));

					CMedNotiH fixAlertTime = new CMedNotiH();

					fixAlertTime.ALERTTIME = String.format("%02d", i) + "00";

					myMedNotiHList.add(fixAlertTime);

				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		// A ToggleButton flips its checked state before its click listener runs, so
		// changeNotiftStatus sees the new value.
		switch (v.getId()) {

		case R.id.btn_m12i03_back:

			M12_I03_Bag_Med_Detail.this.finish();
			break;

		case R.id.btn_m12i03_voice:

			Speach();

			break;

		case R.id.btn_m12i03_setting:

			doFinish();

			break;

		case R.id.btn_m12i03_add_new:

			addAlertTime();

			break;

		case R.id.tb_m12i03_is_notify_me:
			changeNotiftStatus();
			break;
		default:
			break;
		}

	}

	/*****************************************************************************************************************/
	/*********************************** 處理完成動作 **********************************************/
	/*****************************************************************************************************************/

	private void doFinish() {

		myDialog.setTitle("藥袋資料處理中...");
		myDialog.show();
		// Built on the UI thread so handleMessage runs there, where the dialog and finish calls
		// are made.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// If the activity was destroyed while the worker ran, onDestroy skipped closing
				// db, so it is closed here instead and nothing else is touched.
				saving = false;
				if (isDestroyed()) {
					db.close();
					return;
				}
				myDialog.dismiss();
				M12_I03_Bag_Med_Detail.this.finish();

			}

		};

		Thread myThread1 = new Thread() {

			@Override
			public void run() {

				// Existing alarms are cancelled before the rows that hold their IDs are deleted
				// and rewritten.
				cancelAlarm();
				doFinishDBProcess();

				handler.sendEmptyMessage(0);
			}

		};
		// Set before start so an onDestroy during the save never closes db under the worker.
		saving = true;
		myThread1.start();

	}

	private void cancelAlarm() {

		CMedNotiD entity = new CMedNotiD();
		// Called with only the bag number, so the IDs read here are not narrowed to this medicine;
		// an empty cursor skips the loop.
		Cursor cursor = entity.getNotiIDList(db, bagNumber);

		if (cursor.moveToFirst()) {
			do {

				String strNFIDID = cursor.getString(cursor
						.getColumnIndex("NOFIID"));

				CMedNotiD.cancelAlarmReal(db, getApplicationContext(), strNFIDID);

			} while (cursor.moveToNext());
		}
		cursor.close();

	}

	private void doFinishDBProcess() {

		// 先刪除
		CMedNotiD notiD = new CMedNotiD();

		// Both tables are cleared for this bag, medicine, frequency and dose before reinserting,
		// so saving with the toggle off leaves no reminders for this medicine.
		notiD.doDBDelete(db, bagNumber, myMedicineInfo.MEDICINEID, "",
				myMedicineInfo.FREQUENCY, myMedicineInfo.DOSE);

		CMedNotiH notiH = new CMedNotiH();
		notiH.doDBDelete(db, bagNumber, myMedicineInfo.MEDICINEID, "",
				myMedicineInfo.FREQUENCY, myMedicineInfo.DOSE);

		// 再新增
		if (btnNotify.isChecked()) {

			// 建立多筆通知主檔資料
			for (int i = 0; i < myMedNotiHList.size(); i++) {

				// Each reminder time gets one header row carrying the medicine's details from
				// myMedicineInfo plus its own ALERTTIME.
				CMedNotiH h = myMedNotiHList.get(i);

				h.doDBInsert(db, bagNumber, myMedicineInfo.MEDICINEID,
						myMedicineInfo.SCIENTIFICNAME,
						myMedicineInfo.MEDICINENAME, h.ALERTTIME,
						myMedicineInfo.DATESTART, myMedicineInfo.DATEEND,
						myMedicineInfo.DOSE, myMedicineInfo.FREQUENCY,
						myMedicineInfo.dosList, myMedicineInfo.PRODUCTNAME,
						myMedicineInfo.FREQUENCYNAME,
						myMedicineInfo.GRINDMARK, myMedicineInfo.GRINDQTY,
						myMedicineInfo.PERIODTIMES, myMedicineInfo.PERIODHOUR,
						myMedicineInfo.PERIODDAY, myMedicineInfo.MEMO,
						myMedicineInfo.ISSELFBUY, myMedicineInfo.CONTENTURL,
						myMedicineInfo.VIDEOURL);

				// 寫通知
				String strFormat = "yyyyMMdd";
				SimpleDateFormat sdf = new SimpleDateFormat(strFormat);

				String DateStart = CCommon
						.TWDateStr2DateStr(myMedicineInfo.DATESTART);
				String DateEnd = CCommon
						.TWDateStr2DateStr(myMedicineInfo.DATEEND);

				Calendar Now = Calendar.getInstance();
				try {
					// A date that fails to parse is only logged, leaving that Calendar at the
					// current time.
					Now.setTime(sdf.parse(DateStart));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				Calendar DateFrom = Calendar.getInstance();
				try {
					DateFrom.setTime(sdf.parse(DateStart));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar DateTo = Calendar.getInstance();
				try {
					DateTo.setTime(sdf.parse(DateEnd));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Walks day by day from DATESTART through DATEEND inclusive: start 20240301, end
				// 20240303 and time 0800 insert three detail rows, DATENOTI 202403010800 to
				// 202403030800, each with its own ID.
				while (!DateTo.getTime().before(DateFrom.getTime())) {

					String strID = String.valueOf(CNotificationID.getID());
					String strDateNoti = sdf.format(DateFrom.getTime())
							+ h.ALERTTIME;

					notiD.insertDB(db, bagNumber, myMedicineInfo.MEDICINEID,
							h.ALERTTIME, strID, strDateNoti,
							myMedicineInfo.FREQUENCY, myMedicineInfo.DOSE);

					DateFrom.add(Calendar.DAY_OF_MONTH, 1);

				}

			}

		}

		// Init and saveData bracket the IDs drawn for alarms in the loop below.
		CNotificationID.Init(this);

		// Called with only the bag number; each row read here becomes one alarm for its DATENOTI,
		// with text listing every medicine at that bag and time.
		Cursor cursor = notiD.getAlertsFromNow(db, bagNumber);

		if (cursor.moveToFirst()) {
			do {

				String strBagID = cursor.getString(cursor
						.getColumnIndex("NO_BAG"));
				String strNotiDate = cursor.getString(cursor
						.getColumnIndex("DATENOTI"));

				Cursor cursorMed = notiD.getMedNameofNoti(db, strBagID,
						strNotiDate);

				String strMedName = "";
				// Lines join as name 劑量：dose, one per medicine, with a newline only between them.
				if (cursorMed.moveToFirst()) {

					do {
						if (!strMedName.equals("")) {
							strMedName += "\n";
						}

						strMedName += cursorMed.getString(
								cursorMed.getColumnIndex("MEDICINENAME"))
								.trim()
								+ " 劑量："
								+ cursorMed.getString(
										cursorMed.getColumnIndex("DOSE"))
										.trim();

					} while (cursorMed.moveToNext());
				}
				cursorMed.close();

				Log.v("strMedName", strMedName);

				String strID = String.valueOf(CNotificationID.getID());

				// The fresh ID is written back to the rows for this bag and time, so the stored ID
				// matches the alarm set next.
				notiD.updateNotiID(db, strBagID, strNotiDate, strID);

				CMedNotiH h = new CMedNotiH();

				CMedNotiD.setAlarm(db, strID, strNotiDate, strMedName,
						getApplicationContext(), h);

			} while (cursor.moveToNext());
		}
		cursor.close();

		CNotificationID.saveData(this);

	}

	private void getDB() {

		CMedNotiH medNotiH = new CMedNotiH();
		Cursor cursor = medNotiH.queryDB(db, bagNumber,
				myMedicineInfo.MEDICINEID, "", myMedicineInfo.FREQUENCY,
				myMedicineInfo.DOSE);

		// Loops cursor.getCount times, advancing with moveToNext; an empty result leaves the list
		// unchanged, and only the columns read here are filled in each entry.
		if (cursor.moveToFirst()) {

			for (int i = 0; i < cursor.getCount(); i++) {

				medNotiH = new CMedNotiH();

				medNotiH.ALERTTIME = cursor.getString(cursor
						.getColumnIndex("ALERTTIME"));
				medNotiH.NO_BAG = cursor.getString(cursor
						.getColumnIndex("NO_BAG"));
				medNotiH.MEDICINEID = cursor.getString(cursor
						.getColumnIndex("MEDICINEID"));
				medNotiH.SCIENTIFICNAME = cursor.getString(cursor
						.getColumnIndex("SCIENTIFICNAME"));
				medNotiH.MEDICINENAME = cursor.getString(cursor
						.getColumnIndex("MEDICINENAME"));
				medNotiH.DATESTART = cursor.getString(cursor
						.getColumnIndex("DATESTART"));
				medNotiH.DATEEND = cursor.getString(cursor
						.getColumnIndex("DATEEND"));
				medNotiH.DOSE = cursor.getString(cursor.getColumnIndex("DOSE"));
				medNotiH.FREQUENCY = cursor.getString(cursor
						.getColumnIndex("FREQUENCY"));

				myMedNotiHList.add(medNotiH);

				cursor.moveToNext();

			}

		}
		cursor.close();

	}

	private void openVedio() {

	}

	private void goMedUseInfo() {

	}

	/*****************************************************************************************************************/
	/*********************************** 開啟藥物串單 **********************************************/
	/*****************************************************************************************************************/

	private void openMedCard() {

	}

	/*****************************************************************************************************************/
	/*********************************** 通知警鈴處理 **********************************************/
	/*****************************************************************************************************************/

	protected boolean isAppInstalled(String uri) {
		// True when the package manager has a launch intent for the given package name.
		return getPackageManager().getLaunchIntentForPackage(uri) != null;
	}

	// 處理通知警鈴開關
	private void changeNotiftStatus() {

		Log.v("Pos", "Start changeNotiftStatus");
		// Turning the toggle on with an empty list seeds it from dosList; turning it off only
		// hides the panel and detaches the adapter, keeping myMedNotiHList so switching back shows
		// the same times.
		if (btnNotify.isChecked()) {
			ll_AlertTimePanel.setVisibility(View.VISIBLE);

			Log.v("size", String.valueOf(myMedNotiHList.size()));
			// 建立預設服藥時間通知時間
			if (myMedNotiHList.size() == 0) {

				getInitMedAlertTime();
			}

			reloadAlertList();

		} else {
			ll_AlertTimePanel.setVisibility(View.GONE);
			// clear lisview
			myListView.setAdapter(null);

		}

	}

	// 新增服藥通知時間
	private void addAlertTime() {

		iNotiNeworEdit = 1;

		timePicker.setTitle("請選擇提醒時間");
		// New reminders always open the picker at 09:00, whatever was picked last.
		timePicker.updateTime(9, 0);
		timePicker.show();

	}

	// 編輯服藥通知時間
	private void editNotiTime(int position) {

		iNotiNeworEdit = 2;
		iNotiEditPos = position;

		CMedNotiH medNotiH = new CMedNotiH();
		medNotiH = myMedNotiHList.get(position);
		// Reads HH and mm back out of ALERTTIME so the picker opens on the current value; these
		// locals shadow the static fields.
		int hour = Integer.valueOf(medNotiH.ALERTTIME.substring(0, 2));
		int minute = Integer.valueOf(medNotiH.ALERTTIME.substring(2, 4));

		timePicker.setTitle("請選擇提醒時間");
		timePicker.updateTime(hour, minute);
		timePicker.show();

	}

	// 刪除服藥通知時間
	private void delNotiTime(int position) {

		CMedNotiH myNoti = myMedNotiHList.get(position);
		// Removes the entry fetched at position, then rebuilds so every row's buttons rebind to
		// the shifted positions.
		myMedNotiHList.remove(myNoti);
		Log.v("myMedNotiHList", String.valueOf(myMedNotiHList.size()));

		reloadAlertList();

	}

}
