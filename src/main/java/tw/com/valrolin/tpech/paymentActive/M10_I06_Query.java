/*
 * Shows the bills a patient can pay at one hospital and opens the payment detail for the bill
 * chosen. onCreate reads the query values from the intent extras and calls getData. getData fills
 * myPayInfoList on a worker thread, either by deserializing a list passed in by the caller (type
 * "A") or by calling GetPayInfo2. It then posts to a main-thread handler that shows an error, a
 * no-data notice or the list. Each row's detail button calls getReceipt, whose worker fetches that
 * row's receipt and whose handler packs the first receipt into extras for M10_I05_Pay_Detail.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.dataclass.CAppReMark;
import tw.com.valrolin.tpech.paymentActive.dataclass.CCallWebServices;
import tw.com.valrolin.tpech.paymentActive.dataclass.CPayInfo;
import tw.com.valrolin.tpech.paymentActive.dataclass.CPayResult;
import tw.com.valrolin.tpech.paymentActive.dataclass.CReceipt;

/**
 * 查詢病患應繳之帳單清單
 */

public class M10_I06_Query extends MyFragmentActivity implements
		View.OnClickListener {
	private TextView txtView1;
	private View btnBack;
	private Button btnBack2;
	private TextView txtQueryUserName;
	private ListView myListView;
	private String hospitalID;
	private String hospitalName;
	private String IDNumber;
	private String birthday;
	private String reMarkMsg;
	private String hospitalTitle;
	private String payType;
	private String payFlag;
	private String transInfo;
	private String AppSeqNo;
	private String strBankNo ;
	private String sType ;
	private String strMyPayInfoList;
	private String strClinicNoList;
	/**
	 * Bills shown by the list, set by the worker in getData. When payType is "2", MyAdapter's
	 * constructor replaces it with only the entries that have a transaction number, so list
	 * positions always index this array.
	 */
	private CPayInfo[] myPayInfoList;
	/**
	 * Full deserialized list used for type "A"; myPayInfoList is picked out of it by clinic
	 * number.
	 */
	private CPayInfo[] myPayInfoListAll;

	private CReceipt[] myReceiptList;
	private CPayResult[] myPayResultList;
	private CAppReMark[] myMark;
	private ProgressDialog myDialog;
	/**
	 * Used by getReceipt and the field handler. getData declares its own local instance, so the
	 * error fields it checks are separate from this one.
	 */
	final CCallWebServices myWebServices = new CCallWebServices();
	private String clinicNo;
	/**
	 * Row passed to getReceipt, kept so the receipt handler can read that row's receiveMedicineNo.
	 */
	private int selectedIndex;
	FinishActivity fActivity;

	@Override
	protected String getViewTitle() {
		return getString(R.string.FeeRec);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		hospitalID = bundle.getString("hospitalID");
		hospitalName = bundle.getString("hospitalName");
		IDNumber = bundle.getString("IDNumber");
		birthday = bundle.getString("Birthday");
		// A missing AppSeqNo becomes an empty string; it is later forwarded as transNo.
		AppSeqNo = bundle.getString("AppSeqNo") == null ? "" : bundle.getString("AppSeqNo");
		transInfo = bundle.getString("transInfo") ;
		payFlag = bundle.getString("payFlag");
		payType = bundle.getString("payType") ;
		String payMsg = bundle.getString("payMsg");
		// Type defaults to "Q"; only "A" takes the bill list from the extras instead of the web
		// service.
		sType = bundle.getString("type") ==null ?  "Q":bundle.getString("type") ;

        if(sType.equalsIgnoreCase("A")){
        	strMyPayInfoList = bundle.getString("strMyPayInfoList");
        	strClinicNoList = bundle.getString("clinicNoList");
        }
        
		txtView1 = this.findViewById(R.id.textView1);
		txtView1.setText(payMsg);

		txtQueryUserName = findViewById(R.id.txtQueryUserName);
		myListView = this.findViewById(R.id.lst_m10i06_feelist);

		// Hospital name plus the 院區 suffix, shown at the top of every row.
		hospitalTitle = this.hospitalName + "院區";

		btnBack2 = findViewById(R.id.button_right_2);
		btnBack2.setOnClickListener(this);
		btnBack2.setText(R.string.finish);

		btnBack = findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);
		
		// When payFlag is "Y" only the finish button is shown; otherwise only the back button.
		if(payFlag.equalsIgnoreCase("Y") )
		{
			btnBack.setVisibility(View.GONE);
			btnBack2.setVisibility(View.VISIBLE);
		}
		else
		{
			btnBack2.setVisibility(View.GONE);
		}

		// Registers for FINISH_ACTIVITY; the matching unregister is in onDestroy.
		fActivity = new FinishActivity(this,this);
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);

		getData() ;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		fActivity.unregistBroad();
	}
	
	private void getData()
	{
		final CCallWebServices myWebServices = new CCallWebServices();
        // getReceipt reuses the same myDialog field, and each handler dismisses it before doing
        // anything else.
        myDialog = ProgressDialog.show(M10_I06_Query.this,"",getString(R.string.loading),true);

		// Created on the main thread, so handleMessage runs there and can touch views after the
		// worker has set myPayInfoList.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				myDialog.dismiss();

				// An error ID from the local service object takes priority over an empty list, and
				// either dialog finishes the activity when OK is pressed.
				if (myWebServices.strErrorID != null && !myWebServices.strErrorID.equals(""))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(M10_I06_Query.this);
					builder.setMessage(myWebServices.strErrMsg);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							M10_I06_Query.this.finish();
						}});
					builder.create();
					builder.show();
				} else	if (myPayInfoList.length == 0 ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(M10_I06_Query.this);
					builder.setMessage(R.string.noDataFound);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							M10_I06_Query.this.finish();
						}});
					builder.create();
					builder.show();
				} else {
					if (myPayInfoList[0].patientName.equalsIgnoreCase("")) {
						txtQueryUserName.setVisibility(View.GONE);
					} else {
						String idNum = myPayInfoList[0].idNum ;
						String sAsterisk = "" ;
						// Masks the last three characters of the ID, so "A123456789" gives sLast
						// "789" and the text "(A123456***)". replace acts on every occurrence of
						// those three characters. IDs shorter than three characters are shown
						// without brackets.
						if (!idNum.equalsIgnoreCase("") && idNum.length() >= 3){
							String sLast = idNum.substring(idNum.length() - 3) ;
							for(int i = 0 ; i < sLast.length() ; i ++){
								sAsterisk = sAsterisk.concat("*");
							}
							idNum = "(" + 	idNum.replace(sLast, sAsterisk) +")";
						}
						txtQueryUserName.setText(
								myPayInfoList[0].patientName + idNum);
					}
					// The adapter constructor may shrink myPayInfoList for payType "2", so the
					// adapter must be built before the list reads any positions.
					MyAdapter myAdapter = new MyAdapter(M10_I06_Query.this);
					myListView.setAdapter(myAdapter);
				}
			}
		};

		new Thread() {
			public void run() {
				// Type "A" deserializes the full list passed by the caller and keeps only the
				// entries whose clinicNo appears in the comma-separated clinicNoList.
				if(sType.equalsIgnoreCase("A")){
					try
                    {
						myPayInfoListAll =
					            (CPayInfo[])ObjectSerializer.deserialize(strMyPayInfoList);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

					String[] arrClinicNoList = strClinicNoList.split(",");
					ArrayList<String> ClinicNoList = new ArrayList<String>(Arrays.asList(arrClinicNoList));
					// The array is sized by the number of requested clinic numbers and filled in
					// the order of the full list, while iCnt stops writes past its end. For
					// clinicNoList "101,102" and a full list holding 102, 101, 103, the result is
					// [102, 101].
					myPayInfoList = new CPayInfo[arrClinicNoList.length];
					
					int iCnt = 0 ;
					for(int i = 0 ; i < myPayInfoListAll.length ; i ++){
						if(ClinicNoList.contains(myPayInfoListAll[i].clinicNo) && iCnt < arrClinicNoList.length){
							myPayInfoList[iCnt] = myPayInfoListAll[i] ;
							iCnt++;
						}
					}
				}else{
					// Any other type queries the web service with the patient's ID and birthday.
					myPayInfoList = myWebServices.GetPayInfo2(M10_I06_Query.this, hospitalID,
						IDNumber, birthday, "", "", "Y", "zh-TW",payType);
				}
				
				// Signals the main-thread handler once myPayInfoList has been set.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back: {
			// For type "A", back opens the ID entry screen with the hospital ID and name without
			// finishing this one; otherwise it only finishes.
			if(sType.equalsIgnoreCase("A"))
			{
                Bundle bundle = new Bundle();
                bundle.putString("HOSP_ID", hospitalID);
                bundle.putString("HOSP_NAME", hospitalName);
				Intent data = new Intent(M10_I06_Query.this, M10_I02_ID_Enter.class);
				data.putExtras(bundle);
				this.startActivity(data);
			}else{
				this.finish();
			}

			break;
		} case R.id.button_right_2:{
			// Sends FINISH_ACTIVITY to every registered FinishActivity receiver, including this
			// activity's own.
			this.sendBroadcast(new Intent(FinishActivity.FINISH_ACTIVITY));
		}

		}
	}

	@Override
	public void onBackPressed() {
		// Back sends the same broadcast as the finish button instead of the default single-screen
		// finish.
		this.sendBroadcast(new Intent(FinishActivity.FINISH_ACTIVITY));
	}
	//透過交易的一筆掛號序號，取得對應的票據資料(看病需要繳款的帳單)
	private void getReceipt(final int p_iClinicNo)
	{
		Log.d("", String.format("%d", p_iClinicNo));
		selectedIndex = p_iClinicNo;

		myDialog = ProgressDialog.show(M10_I06_Query.this,"",getString(R.string.loading),true);

		// The worker uses the shared myWebServices and posts to the field handler, which then
		// reads myReceiptList and selectedIndex.
		new Thread() {
			public void run() {
				myReceiptList = myWebServices.GetReceipt(M10_I06_Query.this, hospitalID,
						myPayInfoList[p_iClinicNo].clinicNo,"Y","zh-TW",payType);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Handles the receipt result on the main thread. An error ID or an empty receipt list shows an
	 * error through CCommon; otherwise the first receipt is copied into extras and
	 * M10_I05_Pay_Detail is started.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			myDialog.dismiss();

			if (myWebServices.strErrorID.equals("") == false || myReceiptList.length == 0) {
				AlertDialog.Builder updateDialog = new AlertDialog.Builder(M10_I06_Query.this);
				CCommon.showErrorMessage(getApplicationContext(),myWebServices.strErrorID,updateDialog,myWebServices.strErrMsg);
			}
			else
			{
				Bundle bundle = new Bundle();
				bundle.putString("hospitalID", hospitalID);

				bundle.putString("opdTimeName", myReceiptList[0].opdTimeName);
				bundle.putString("clinicNo",myReceiptList[0].clinicNo);//掛號序號
				bundle.putString("opdDate", myReceiptList[0].opdDate);//就醫日期
				bundle.putString("insuranceInfo", myReceiptList[0].insuranceInfo);//保險類別
				bundle.putString("deptName", myReceiptList[0].deptName);//科別
				bundle.putString("patientClass", myReceiptList[0].patientClass);
				bundle.putString("doctorName", myReceiptList[0].doctorName);//醫師
                // receiveMedicineNo comes from the chosen bill, not from the receipt, which is why
                // selectedIndex is kept.
                bundle.putString("receiveMedicineNo", myPayInfoList[selectedIndex].receiveMedicineNo);
				bundle.putString("idNum", myReceiptList[0].idNum);//身分證字號
				bundle.putString("idNum_hidden", myReceiptList[0].idNum_hidden);//身分證字號(隱碼)
				bundle.putString("chartNo", myReceiptList[0].chartNo);
				bundle.putString("patientName", myReceiptList[0].patientName);//名字
				bundle.putString("birthday", myReceiptList[0].birthday);
				bundle.putString("sex", myReceiptList[0].sex);

				// The charge table is sent as keys "account" + row + column. Row 0 holds the three
				// headers, and rows 1 to a_count hold Category, NHIInsuranceAmt and PatientOwnAmt.
				// With two accounts the keys run from account10 to account22.
				bundle.putInt("a_count", myReceiptList[0].account.length);
        
				bundle.putString("account00", getResources().getString(R.string.category));
				bundle.putString("account01", getResources().getString(R.string.NHPay));
				bundle.putString("account02", getResources().getString(R.string.PPay));
				for (int i=1;i<myReceiptList[0].account.length+1;i++)
				{
					// A line break is inserted before each opening bracket in the category, so the
					// bracketed part starts a new line.
					bundle.putString("account"+String.valueOf(i)+"0", myReceiptList[0].account[i-1].Category.replace("(","\n("));
					bundle.putString("account"+String.valueOf(i)+"1", myReceiptList[0].account[i-1].NHIInsuranceAmt);
					bundle.putString("account"+String.valueOf(i)+"2", myReceiptList[0].account[i-1].PatientOwnAmt);
				}

				bundle.putString("receiptNo", myReceiptList[0].receiptNo);
				bundle.putString("payAmt", myReceiptList[0].payAmt);//總金額
				// transNo carries the AppSeqNo from this screen's own extras.
				bundle.putString("transNo", AppSeqNo);
				bundle.putString("transTime", myReceiptList[0].transTime);
				bundle.putString("transInfo", transInfo);
				// The type is passed on so the detail screen receives the same type value.
				bundle.putString("type", sType);
				
				Intent intent = new Intent(M10_I06_Query.this, M10_I05_Pay_Detail.class);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		}
	};

	@Override
	protected int getLayout() {
		return R.layout.m10_i06_query_list;
	}
	/**
	 * Holds a row's views, looked up once per inflated row and reused through the row's tag.
	 */
	public final class ViewHolder
	{
		SingleLineTextView txtHospitalTitle;
		SingleLineTextView txtDate;
		SingleLineTextView txtDoctor;
		SingleLineTextView txtDept;
		SingleLineTextView txtMedicineNoTitle;
		SingleLineTextView txtMedicineNo;
		SingleLineTextView txtSum;
		Button btnDetail;
	}
	private class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// For payType "2" the outer myPayInfoList is replaced by the entries with a non-empty
			// transNo, so row positions and getReceipt indexes refer to the filtered array.
			if(payType.equalsIgnoreCase("2")){
				ArrayList<CPayInfo> list = new ArrayList<CPayInfo>();
				for(int i = 0 ; i < myPayInfoList.length ; i++){
					if(null != myPayInfoList[i].transNo && myPayInfoList[i].transNo.equalsIgnoreCase("") == false){
						list.add(myPayInfoList[i]);
					}
				}
				myPayInfoList = list.toArray(new CPayInfo[list.size()]);
			}
		}

		@Override
		public int getCount() {
			// Counts entries by the same non-empty transNo test; after the constructor's filtering
			// this equals myPayInfoList.length.
			if(payType.equalsIgnoreCase("2")){
				int iCnt = 0 ; 
				for(int i = 0 ; i < myPayInfoList.length ; i++){
					if(null != myPayInfoList[i].transNo && myPayInfoList[i].transNo.equalsIgnoreCase("") == false){
						iCnt ++ ;
					}
				}
				return iCnt;
			}else{
				return myPayInfoList.length;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Views are inflated and looked up only for a new row; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.m10_i06_query_list_item, null);
				holder = new ViewHolder();
				holder.txtHospitalTitle = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i06_item_hospitalTitle);
				holder.txtDate = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i06_item_date);
				holder.txtDoctor = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i06_item_doctor);
				holder.txtDept = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i06_item_dept);
				// txtMedicineNoTitle is looked up only for payType "2", the only case that uses
				// it.
				if(payType.equalsIgnoreCase("2")){
					holder.txtMedicineNoTitle = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i06_item_receiveMedicineNo);
				}
				holder.txtMedicineNo = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i06_item_medicineNo);
				holder.txtSum = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i06_sum);
				holder.btnDetail = (Button) convertView.findViewById(R.id.btn_m10i06_detail);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtHospitalTitle.setText(hospitalTitle);
			holder.txtDoctor.setText(myPayInfoList[position].doctorName);
			holder.txtDept.setText(myPayInfoList[position].deptName);
			// Rows for payType "2" hide the medicine number and show the fee start and end dates
			// as "start~end". Other rows show the medicine number and the formatted visit date
			// followed by opdTimeName.
			if(payType.equalsIgnoreCase("2")){
				holder.txtMedicineNoTitle.setVisibility(View.GONE);
				holder.txtMedicineNo.setText("");
				String sDateS = CCommon.dateFormat(getApplicationContext(), myPayInfoList[position].feesDate, 0);
				String sDateE = CCommon.dateFormat(getApplicationContext(), myPayInfoList[position].feeeDate, 0);
				sDateS = sDateS + "~" + sDateE ;

				holder.txtDate.setText(sDateS);
			}else{
				holder.txtMedicineNo.setText(myPayInfoList[position].receiveMedicineNo);
				holder.txtDate.setText(CCommon.dateFormat(getApplicationContext(), myPayInfoList[position].opdDate, "yyyy/MM/dd", 5) +
						myPayInfoList[position].opdTimeName);
			}
			holder.txtSum.setText(myPayInfoList[position].payAmt);

			// The listener is set on every bind, so a recycled button opens the receipt for its
			// current position.
			holder.btnDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getReceipt(position);

				}
			});

			return convertView;
		}
	}
}
