/*
 * Collects a postal mailing choice and address and hands them back to the calling screen through
 * setResult. onCreate reads any earlier choice from the intent extras, fills the city spinner from
 * the city table in the local pay.db database and the district spinner from city_divition for the
 * selected city, then restores the earlier selections if a mail address was passed. The mail
 * toggle drives MailOn, which keeps strChecked in step with the toggle and shows or hides the
 * address block and the save button. goSave checks the inputs and returns the city and district
 * positions, the district ID as Zip, the address and the service fee.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.dataclass.CCallWebServices;
import tw.com.valrolin.tpech.paymentActive.dataclass.CHospital;

public class M10_I04_Address extends MyFragmentActivity implements
		View.OnClickListener {
	private Button btnBack;
	private Button btnSave;

	private EditText edtAddress;
	private TextView txtMailNotice;
	private ToggleButton btnMail;
	private Spinner cmbCitys;
	private Spinner cmbCityDivitions;
	private ProgressDialog myDialog;
	private CHospital myHospital;

	private LinearLayout ll1;

	private String hospitalID;

	/**
	 * Holds "true" or "false" as text; it is sent back as the Checked extra and decides whether
	 * the back button returns a result at all.
	 */
	private String strChecked;
	/**
	 * Spinner positions received as strings; they are parsed with Integer.valueOf only when a mail
	 * address was also passed, so in that case they must be numeric or onCreate throws.
	 */
	private String strCityPosition;
	private String strCityDivPosition;
	private String strMailAddress;

	/**
	 * Parallel arrays: index i of an ID array and of its name array describe the same database
	 * row, and that index equals the spinner position, which is how goSave maps a selection back
	 * to an ID.
	 */
	private String[] arrCityID;
	private String[] arrCityName;
	private String[] arrCityDivID;
	private String[] arrCityDivName;
	/** The city position that the district list was last built for. */
	private int cityOfDivisions = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m10_i04_address);

		// 取得由上一頁面傳來的資料
		Bundle bundle = this.getIntent().getExtras();
		hospitalID = bundle.getString("hospitalID");
		strCityPosition = bundle.getString("CityPosition");
		strCityDivPosition = bundle.getString("CityDivPosition");
		strMailAddress = bundle.getString("MailAddress");

		// 宣告介面物件的名稱
		edtAddress = (EditText) findViewById(R.id.edt_m10i04_address);

		txtMailNotice = findViewById(R.id.tv_m10i04_mailNotice);
		btnBack = findViewById(R.id.btn_m10i04_back);
		btnBack.setOnClickListener(this);
		btnSave = findViewById(R.id.btn_m10i04_save);
		btnSave.setOnClickListener(this);

		cmbCitys = findViewById(R.id.cmb_m10i04_city);
		cmbCityDivitions = findViewById(R.id.cmb_m10i04_citydivition);
		ll1 = findViewById(R.id.ll_m10i04_LL1);
		btnMail = (ToggleButton) (Button) findViewById(R.id.tb_m10i04_mail);
		btnMail.setOnClickListener(this);
		cmbCitys.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Each city change reloads the district list for that city. The call that follows
				// the first layout, or a restore, leaves the list and its restored district alone.
				if (position != cityOfDivisions) bindCityDivision();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		// Only serviceFee is read from this object, in the handler below and in goSave.
		myHospital = new CHospital();
		// 取得報到服務費
		getServiceFee();
		// Must run before the restore block below, because bindCityDivision indexes arrCityID and
		// the city spinner needs its adapter before setSelection.
		initData();

		if (strMailAddress != null) {
			// 已選過郵寄,畫面設定
			strChecked = "true";
			btnMail.setChecked(true);
			MailOn();
			// Order matters: the city is selected first so bindCityDivision queries that city's
			// districts, and the district is selected only after the new district adapter is set.
			// For example, CityPosition "3" and CityDivPosition "2" select the fourth city, load
			// its districts, then pick the third of those.
			cmbCitys.setSelection(Integer.valueOf(strCityPosition));
			bindCityDivision();
			cmbCityDivitions.setSelection(Integer.valueOf(strCityDivPosition));
			edtAddress.setText(strMailAddress.trim());
		} else {
			// 未選過
			strChecked = "false";
		}

	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_m10i04_back:
			// 返回
			if (strChecked.equalsIgnoreCase("false")) {
				// 傳未選過的字號給上一頁知
				intent = new Intent(M10_I04_Address.this, getClass());
				bundle = new Bundle();

				bundle.putString("Checked", strChecked);
				intent.putExtras(bundle);
				this.setResult(RESULT_OK, intent);
			}

			finish();
			break;

		case R.id.btn_m10i04_save:
			// 存檔
			goSave();
			break;
		case R.id.tb_m10i04_mail:
			// 郵寄開關-改變版面與參數
			MailOn();
			break;
		}
	}

	private void getServiceFee() {
		// Shows a progress dialog, then a worker thread posts an empty message at once. The
		// no-argument Handler is tied to the main thread's looper, so the dialog dismissal and the
		// notice text run on the UI thread, where views may be changed.
		new CCallWebServices();
		// 啟用進度對話盒
		myDialog = ProgressDialog.show(M10_I04_Address.this, "",
				getString(R.string.loading), true);

		// 宣告Handler
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				myDialog.dismiss();

				// The fee comes from myHospital, set up empty in onCreate, so the notice shows
				// whatever serviceFee holds at that point.
				txtMailNotice.setText("#需加收行政處理與郵寄掛號費"
						+ myHospital.serviceFee + "元");

			}
		};

		Thread t = new Thread() {

			public void run() {
				// 傳送訊息給handler
				handler.sendEmptyMessage(0);
			}
		};
		t.start();

	}

	private void goSave() {
		Intent intent;
		Bundle bundle;
		// 判斷是否有選郵寄
		if (btnMail.isChecked()
				&& cmbCitys.getSelectedItemPosition() == 0) {
			// 有選郵寄但 1.未選縣市
			AlertDialog.Builder builder = new AlertDialog.Builder(
					M10_I04_Address.this);
			builder.setMessage(R.string.PleaseSelectCity);

			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create();
			builder.show();

		} else if (btnMail.isChecked()
				&& edtAddress.getText().toString().trim().length() == 0) {
			// 有選郵寄但2.未輸入地址
			AlertDialog.Builder builder = new AlertDialog.Builder(
					M10_I04_Address.this);
			builder.setMessage(R.string.PleaseInputAddress);

			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create();
			builder.show();
		} else {
			// 回傳資料給上一頁
			intent = new Intent(M10_I04_Address.this, getClass());
			bundle = new Bundle();
			bundle.putString("Checked", strChecked);
			// Zip is looked up by the district spinner's position in arrCityDivID, which
			// bindCityDivision last filled for the city now selected.
			bundle.putString("Zip", arrCityDivID[cmbCityDivitions
					.getSelectedItemPosition()]);
			bundle.putString("MailAddress", edtAddress.getText().toString()
					.trim());
			bundle.putString("serviceFee", myHospital.serviceFee);
			bundle.putString("CityPosition",
					String.valueOf(cmbCitys.getSelectedItemPosition()));
			bundle.putString("CityDivPosition",
					String.valueOf(cmbCityDivitions.getSelectedItemPosition()));
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void MailOn() {
		// Keeps strChecked matching the toggle; both the back button and goSave read it, not the
		// toggle itself.
		if (btnMail.isChecked()) {
			strChecked = "true";
			ll1.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.VISIBLE);
		} else {
			strChecked = "false";
			ll1.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
		}
	}

	// 初始化資料
	private void initData() {
		// bindCitys must come first: bindCityDivision uses arrCityID and the city spinner's
		// current position, which is 0 straight after the adapter is set.
		bindCitys();
		bindCityDivision();
	}

	// 繫結縣市
	private void bindCitys() {

		// Each bind call opens pay.db and closes it again before building the adapter.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("pay.db"), null);
		// 查詢所有縣市資料
		Cursor c = db
				.rawQuery("select city_id,city_name from city", null);

		int j = 0;
		arrCityID = new String[0];
		arrCityName = new String[0];

		// On an empty result the arrays stay zero-length and the spinner is bound to no items.
		if (c.moveToFirst()) {
			arrCityID = new String[c.getCount()];
			arrCityName = new String[c.getCount()];
			String cityID;
			String cityName;
			do {
				// 取得欄位內容
				cityID = c.getString(c.getColumnIndex("city_id"));
				cityName = c.getString(c.getColumnIndex("city_name"));
				// 將縣市代碼與名稱存入陣列中
				arrCityID[j] = cityID;
				arrCityName[j] = cityName;
				j++;

			} while (c.moveToNext());
		}
		c.close();
		db.close();

		// 設定縣市下拉選單adapter
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
				M10_I04_Address.this, R.layout.spinner_style, arrCityName);
		// 設定下拉選單的樣式
		spAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 將縣市選單繫結
		cmbCitys.setPrompt(getString(R.string.city));
		cmbCitys.setAdapter(spAdapter);

	}

	// 繫結縣市區域
	private void bindCityDivision() {
		// Recorded before the query, so that when the city listener fires for this same position
		// it does not reload and reset the districts.
		cityOfDivisions = cmbCitys.getSelectedItemPosition();
		SQLiteDatabase db = SQLiteDatabase
				.openOrCreateDatabase(
						getDatabasePath("pay.db"), null);
		// 查詢所選縣市的區域資料
		Cursor c = db
				.rawQuery(
						"select div_id,city_id,div_name from city_divition where city_id=?",
						new String[] { String.valueOf(arrCityID[cmbCitys
								.getSelectedItemPosition()]) });

		int j = 0;
		arrCityDivID = new String[0];
		arrCityDivName = new String[0];

		if (c.moveToFirst()) {
			arrCityDivID = new String[c.getCount()];
			arrCityDivName = new String[c.getCount()];
			String div_id;
			String div_name;
			do {
				// 取得欄位內容
				div_id = c.getString(c.getColumnIndex("div_id"));
				div_name = c.getString(c.getColumnIndex("div_name"));
				// 將區域代碼與名稱存入陣列中
				arrCityDivID[j] = div_id;
				arrCityDivName[j] = div_name;
				j++;

			} while (c.moveToNext());
		}
		c.close();
		db.close();

		// 設定區域下拉選單adapter
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
				M10_I04_Address.this, R.layout.spinner_style, arrCityDivName);
		// 設定下拉選單的樣式
		spAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 將區域選單繫結
		cmbCityDivitions.setPrompt(getString(R.string.citydivition));
		// Setting a new adapter returns the district spinner to its first item, so any district
		// restore must follow this call.
		cmbCityDivitions.setAdapter(spAdapter);

	}

}
