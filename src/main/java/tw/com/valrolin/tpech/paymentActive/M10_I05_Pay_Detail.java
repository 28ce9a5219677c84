/*
 * Shows the detail of one payment: transaction fields, patient and visit fields, and a fee table
 * built in code from intent extras. onCreate reads the type extra first; types A and Q show the
 * transaction rows, and Q then hides some of them again along with the right button. Account lines
 * are read from numbered extras into a two-dimensional array and laid out as table rows, followed
 * by a total row, after which getData copies the remaining fields into their text views. The back
 * button closes the screen, and the right button opens the ID entry screen for the same hospital.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;

public class M10_I05_Pay_Detail extends MyFragmentActivity implements
		View.OnClickListener {
	/**
	 * tr1v to tr3v are the separator views between the transaction rows; they are looked up only
	 * for types A and Q.
	 */
	private View tr1v, tr2v, tr3v, btnFinish;
	private TableRow tr1, tr2, tr3, tr4;
	private Button btnScan, btnSure, btnCon;
	/**
	 * One entry per account line with three columns, each read from an extra named "account" plus
	 * the 1-based row number plus the 0-based column number.
	 */
	private String[][] account;
	/**
	 * Number of account lines; Bundle.getInt returns 0 when the extra is absent, which leaves only
	 * the total row in the table.
	 */
	private int a_count;
	private TextView txttransNo, txttransInfo, txttransTime, txtReceiveMedicineNo,
			txtclinicNo, txtopdDate, txtdeptName, txtdoctorName, txtidNum,
			txtidNum_hidden, txtchartNo, txtpatientName, txtbirthday, txtsex,
			txtinsuranceInfo, txtpatientClass, txtbillRecNo, txtreceiptNo,txtexplain;

	/* 交易資料 */
	private String transNo, transInfo, transTime, stype, receiptNo, opdTimeName, clinicNo, opdDate, deptName, 
		doctorName, patientName, idNum, birthday, sex, insuranceInfo, patientClass, billRecNo, receiveMedicineNo, regAmt, helPartAmt, 
		drugPartAmt, payAmt, hospitalID, chartNo, idNum_hidden;

	protected String getViewTitle() {
		return getString(R.string.payDetail);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The right button gets its listener here for every type; the A/Q branch looks it up again
		// and makes it visible.
		btnCon = (Button) findViewById(R.id.button_right_2);
		btnCon.setBackgroundResource(R.drawable.selector_sub_button_2); // 改變背景
		btnCon.setOnClickListener(this);

		btnFinish = findViewById(R.id.button_back);
		btnFinish.setOnClickListener(this);

		Bundle bundle = this.getIntent().getExtras();
		stype = bundle.getString("type");
		// The type extra must be present, since equalsIgnoreCase is called on it. Matching ignores
		// case, so "a" counts as A.
		if (stype.equalsIgnoreCase("A") || stype.equalsIgnoreCase("Q")) {
			transNo = bundle.getString("transNo"); // 交易序號
			transTime = bundle.getString("transTime"); // 交易時間
			transInfo = bundle.getString("transInfo"); // 交易訊息
			receiptNo = bundle.getString("receiptNo"); // 掛號序號
			
			tr1 = (TableRow) findViewById(R.id.tableRow1);
			tr2 = (TableRow) findViewById(R.id.tableRow2);
			tr3 = (TableRow) findViewById(R.id.tableRow3);
			tr4 = (TableRow) findViewById(R.id.tableRow4);
			tr1v = findViewById(R.id.tableRow1View);
			tr2v = (View) findViewById(R.id.tableRow2View);
			tr3v = (View) findViewById(R.id.tableRow3View);
			
			// All four rows and three separators are made visible for both A and Q. The Q block
			// below then hides some of them, and it relies on tr1v and tr3v, which are assigned
			// only here.
			tr1.setVisibility(View.VISIBLE);
			tr2.setVisibility(View.VISIBLE);
			tr3.setVisibility(View.VISIBLE);
			tr4.setVisibility(View.VISIBLE);
			tr1v.setVisibility(View.VISIBLE);
			tr2v.setVisibility(View.VISIBLE);
			tr3v.setVisibility(View.VISIBLE);		
			
			txttransNo = findViewById(R.id.txt_m10i05_trans_no1);
			txttransInfo = (TextView)findViewById(R.id.txt_m10i05_trans_message1);
			txttransTime = (TextView)findViewById(R.id.txt_m10i05_trans_time1);
			txtreceiptNo = (TextView)findViewById(R.id.txt_m10i05_receiptNo1);
			
			txttransNo.setText(transNo);
			txttransInfo.setText(transInfo);
			txttransTime.setText(transTime);
			txtreceiptNo.setText(receiptNo);
			
			txtexplain = (TextView)findViewById(R.id.txt_explain);
			txtexplain.setText(R.string.explain);
			// The explanation text is shown in red for both A and Q.
			txtexplain.setTextColor(getResources().getColor(R.color.colorRed));
			
			btnCon = (Button) findViewById(R.id.button_right_2);
			btnCon.setVisibility(View.VISIBLE);
			btnCon.setOnClickListener(this);
			
		} 
		
		// Q keeps only rows 2 and 3 and the separator between them, and hides the right button.
		if (stype.equalsIgnoreCase("Q")) {			
			tr1 = (TableRow) findViewById(R.id.tableRow1);
			tr4 = (TableRow) findViewById(R.id.tableRow4);
			tr1.setVisibility(View.GONE);
			tr1v.setVisibility(View.GONE);
			tr3v.setVisibility(View.GONE);
			tr4.setVisibility(View.GONE);				
			btnCon.setVisibility(View.GONE);
			
		} 
		
		receiveMedicineNo = bundle.getString("receiveMedicineNo"); // 領藥號
		hospitalID = bundle.getString("hospitalID"); // 醫療院所代號
		opdTimeName = bundle.getString("opdTimeName"); 
		clinicNo = bundle.getString("clinicNo"); // 就診號碼
		opdDate = bundle.getString("opdDate");
		deptName = bundle.getString("deptName");
		doctorName = bundle.getString("doctorName");
		idNum = bundle.getString("idNum");
		idNum_hidden = bundle.getString("idNum_hidden");
		chartNo = bundle.getString("chartNo");
		patientName = bundle.getString("patientName");
		birthday = bundle.getString("birthday");
		sex = bundle.getString("sex");
		insuranceInfo = bundle.getString("insuranceInfo");
		patientClass = bundle.getString("patientClass");
		billRecNo = bundle.getString("billRecNo");
		regAmt = bundle.getString("regAmt"); // 掛號費
		helPartAmt = bundle.getString("helPartAmt"); // 部分負擔
		drugPartAmt = bundle.getString("drugPartAmt"); // 藥品費
		
		a_count = bundle.getInt("a_count");
		account = new String[a_count][3];
		// Key example: row i = 0, column j = 2 reads "account12"; row i = 9, column j = 0 reads
		// "account100".
		for (int i = 0; i < a_count; i++) {
			for (int j = 0; j < 3; j++) {
				account[i][j] = bundle.getString("account"
						+ String.valueOf(i + 1) + String.valueOf(j));
			}
		}
		TableLayout stk = findViewById(R.id.TableLayout1);
		TableRow[] tbrow = new TableRow[a_count]; // 表格每一列
		View a_View;
		for (int i = 0; i < a_count; i++) {
			// 第i排
			tbrow[i] = new TableRow(this);
			// Each account row has a first cell of weight 1 with a 20-pixel left margin, a
			// 1-pixel-wide divider, then two cells of weight 2, so the last two cells take the
			// larger share of spare width.
			tbrow[i].setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			// 建立第一行
			TextView tv = new TextView(this);
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 0, 0, 0);
			params.weight = 1; // 平均分割長度
			tv.setLayoutParams(params);
			tv.setGravity(Gravity.CENTER);
			tv.setText(account[i][0]);
			tv.setTextColor(getResources().getColor(R.color.normalTextColor));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			tbrow[i].addView(tv);

			// This divider gets no background color, unlike the white divider in the total row.
			a_View = new View(this);
			TableRow.LayoutParams v_params = new TableRow.LayoutParams(1,
					LayoutParams.FILL_PARENT);
			a_View.setLayoutParams(v_params);
			tbrow[i].addView(a_View);

			// 第二行
			TextView tv2 = new TextView(this);
			TableRow.LayoutParams params2 = new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params2.weight = 2;
			tv2.setLayoutParams(params2);
			tv2.setGravity(Gravity.CENTER);
			tv2.setText(account[i][1]);
			tv2.setTextColor(getResources().getColor(R.color.textColor1));
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			tbrow[i].addView(tv2);

			// 第三行
			TextView tv3 = new TextView(this);
			TableRow.LayoutParams params3 = new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params3.weight = 2;
			tv3.setLayoutParams(params3);
			tv3.setGravity(Gravity.CENTER);
			tv3.setText(account[i][2]);
			tv3.setTextColor(getResources().getColor(R.color.textColor1));
			tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			tbrow[i].addView(tv3);
			// 加入表格
			stk.addView(tbrow[i], new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// A 1-pixel-high light gray line follows every account row as a separator.
			View myView = new View(this);
			myView.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, 1));
			myView.setBackgroundColor(getResources().getColor(
					R.color.colorLightGray));
			stk.addView(myView);
		}
		// payAmt is taken as given for the total; it is not summed from the account rows.
		payAmt = bundle.getString("payAmt"); // 總計
		// 添加最後一行
		TableRow tbrow_f = new TableRow(this);
		tbrow_f.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		// 總計
		TextView tv_f = new TextView(this);
		TableRow.LayoutParams params_f = new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params_f.setMargins(20, 0, 0, 0);
		params_f.weight = 1;
		tv_f.setLayoutParams(params_f);
		tv_f.setGravity(Gravity.CENTER);
		tv_f.setText(getResources().getString(R.string.Fee));
		tv_f.setTextColor(getResources().getColor(R.color.normalTextColor));
		tv_f.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		tbrow_f.addView(tv_f);

		View t_View = new View(this);
		TableRow.LayoutParams t_params = new TableRow.LayoutParams(1,
				LayoutParams.FILL_PARENT);
		t_View.setLayoutParams(t_params);
		t_View.setBackgroundColor(getResources().getColor(R.color.colorWhite));
		tbrow_f.addView(t_View);

		// 第二行
		TextView tvf2 = new TextView(this);
		TableRow.LayoutParams paramsf2 = new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		paramsf2.weight = 2;
		tvf2.setLayoutParams(paramsf2);
		tvf2.setGravity(Gravity.CENTER);
		tvf2.setText(payAmt);
		tvf2.setTextColor(getResources().getColor(R.color.textColor1));
		tvf2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		tbrow_f.addView(tvf2);

		// 第三行
		TextView tvf3 = new TextView(this);
		TableRow.LayoutParams paramsf3 = new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		paramsf3.weight = 2;
		tvf3.setLayoutParams(paramsf3);
		tvf3.setGravity(Gravity.CENTER);
		tvf3.setText("");
		tvf3.setTextColor(getResources().getColor(R.color.textColor1));
		tvf3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		tbrow_f.addView(tvf3);
		// 加入表格
		stk.addView(tbrow_f, new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		/****************************************************************************/
		txtclinicNo = (TextView) findViewById(R.id.txt_m10i05_clinicNo1);
		txtopdDate = (TextView) findViewById(R.id.txt_m10i05_consting_date1);
		txtdeptName = (TextView) findViewById(R.id.txt_m10i05_div1);
		txtdoctorName = (TextView) findViewById(R.id.txt_m10i05_consult_doctor1);
		txtidNum = (TextView) findViewById(R.id.txt_m10i05_id1);
		// txtidNum and txtidNum_hidden refer to the same view, so in getData the value written
		// second, idNum_hidden, is the one left on screen.
		txtidNum_hidden = (TextView) findViewById(R.id.txt_m10i05_id1);
		txtchartNo = (TextView) findViewById(R.id.txt_m10i05_chartNo1);
		txtpatientName = (TextView) findViewById(R.id.txt_m10i05_name);
		txtbirthday = (TextView) findViewById(R.id.txt_m10i05_birthday1);
		txtsex = (TextView) findViewById(R.id.txt_m10i05_gender1);
		txtinsuranceInfo = (TextView) findViewById(R.id.txt_m10i05_patient_type1);
		txtpatientClass = (TextView) findViewById(R.id.txt_m10i05_clinic_type1);
		txtbillRecNo = (TextView) findViewById(R.id.txt_m10i05_receiptNo1);
		txtReceiveMedicineNo = (TextView) findViewById(R.id.txt_m10i05_receiveMedicineNo1);

		// Must come after the lookups above, because it writes through these fields.
		getData();
	}

	// 將資料顯示於畫面
	private void getData() {
		txtclinicNo.setText(clinicNo);
		txtpatientName.setText(patientName);
		txtidNum.setText(idNum);
		txtidNum_hidden.setText(idNum_hidden);
		// Dates are formatted by CCommon.dateFormat with the pattern given; the visit date is
		// followed by a space and opdTimeName.
		txtbirthday.setText(CCommon.dateFormat(getApplicationContext(),
				birthday, "yyyy年MM月dd日", 99));
		txtsex.setText(sex);
		txtopdDate.setText(CCommon.dateFormat(getApplicationContext(), opdDate,
				"yyyy/MM/dd", 5) + " " + opdTimeName);

		txtinsuranceInfo.setText(insuranceInfo);
		txtdeptName.setText(deptName);
		txtpatientClass.setText(patientClass);
		txtdoctorName.setText(doctorName);
		txtchartNo.setText(chartNo);
		txtReceiveMedicineNo.setText(receiveMedicineNo);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		// Opens M10_I02_ID_Enter with the hospital ID under the key "HOSP_ID" and leaves this
		// screen on the back stack.
		case R.id.button_right_2:
			Bundle bundle2=new Bundle();		
			bundle2.putString("HOSP_ID", hospitalID);	
			Intent intent2= new Intent(M10_I05_Pay_Detail.this,
					M10_I02_ID_Enter.class);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		}

	}

	@Override
	protected int getLayout() {
		return R.layout.m10_i05_pay_detail;
	}
}
