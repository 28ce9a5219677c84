/*
 * Shows one chronic-refill entry, chosen by the position extra from a CChronicInfo, and books a
 * pickup date for it. getBundle fills the fields before initUI writes the entry to the screen,
 * sets the start-date fields and fills the date spinner through bindBookDate. The confirm button
 * runs doReg, which checks the phone number, takes the spinner choice and calls
 * CExeChronic.exeChronic on a worker thread. A Handler then, on the main thread, shows the error
 * or opens CM16I08_ChronicRegFinish with the result. Date strings hold a three-digit year, then a
 * two-digit month and a two-digit day.
 */
package tw.com.valrolin.tpech.M16_Refill;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicInfo;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CExeChronic;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class CM16I04_RefillDetail extends CM16Base implements View.OnClickListener,OnDialogFragmentListener {
	private int  mCertificateType = 0;
	private String mID = null;       // ID No.
	private String hospitalID;
	private String hospitalName;
	private CChronicInfo myChronicInfo;
	/**
	 * Result of the booking call; the worker thread in doReg fills it and goRegFinished passes it
	 * on.
	 */
	private CExeChronic myExeChromicInfo;
	private ListView myListView;
	/**
	 * Index into myChronicInfo.ChronicDetailList of the entry being shown.
	 */
	private int position;
	/**
	 * Date string in the same year-month-day form as TAKE_SDATE; dosplaySelectDate and the date
	 * picker set it, and doReg replaces it with the spinner's choice before sending.
	 */
	private String mChornicRegDate = null;
    /**
     * Two parallel lists: list 0 holds the raw date strings and list 1 their display text for the
     * spinner, so the same index picks the same date in both.
     */
    private ArrayList<ArrayList<String>> theBookDate;
	/**
	 * mMonth is zero-based, as Calendar expects; initUI replaces all three starting values.
	 */
	private int mYear =50;
	private int mMonth=5;
	private int mDay=15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m16i04_activity_refill_detail);

		getBundle();
		initUI();
		
	}
    private void getBundle(){
    	Bundle myBundle = this.getIntent().getExtras();
    	hospitalID = myBundle.getString("hospitalID");
    	hospitalName = myBundle.getString("hospitalName");
    	// getInt returns 0 when the extra is missing, which selects the first entry.
    	position = myBundle.getInt("position");
    	myChronicInfo = (CChronicInfo)myBundle.getSerializable("ChronicInfo");
    	
    	Log.d("hospitalID",hospitalID);
    	Log.d("position",String.valueOf(position));
    	Log.d("myChronicInfo",myChronicInfo.ChronicDetailList[position].SHEET_PRINT_NO);
    	
    }
    private void initUI(){
		 // 醫院名稱
	     TextView txtHospName = findViewById(R.id.txt_m16i04_hosp_name);
	     txtHospName.setText(myChronicInfo.HOSP_NAME);
	       	
	     // 領藥日期
	     TextView txtHospDate = findViewById(R.id.txt_m16i04_reg_date);
	     txtHospDate.setText(TWDateStrDisplay(myChronicInfo.ChronicDetailList[position].REG_DATE));
	     
	     // 科別
	     TextView txtDeptId = findViewById(R.id.txt_m16i04_hdept_name);
	     txtDeptId.setText(myChronicInfo.ChronicDetailList[position].HDEPT_NAME);
	     
	     // 醫生
	     TextView txtDrName = findViewById(R.id.txt_m16i04_dr_name);
	     txtDrName.setText(myChronicInfo.ChronicDetailList[position].DR_NAME);
		
	     // 醫囑單號
	     TextView txtSheetNo = findViewById(R.id.txt_m16i04_sheet_no);
	     txtSheetNo.setText(myChronicInfo.ChronicDetailList[position].SHEET_NO);
	
	     // 建議領藥日期
	     TextView txtSuggestTakeDate = findViewById(R.id.txt_m16i04_suggest_take_date);
	     txtSuggestTakeDate.setText(TWDateStrDisplay(myChronicInfo.ChronicDetailList[position].TAKE_SDATE)
	    				 +" ~ "+TWDateStrDisplay(myChronicInfo.ChronicDetailList[position].TAKE_EDATE));
	     
	     
	     //mYear,mMonth,mDay 領藥日設定
	     mYear = Integer.parseInt(myChronicInfo.ChronicDetailList[position].TAKE_SDATE.substring(0,3));
	     // A TAKE_SDATE such as "1120315" splits into year 112, month index 2 (after the -1) and
	     // day 15.
	     mMonth = Integer.parseInt(myChronicInfo.ChronicDetailList[position].TAKE_SDATE.substring(3,5))-1;
	     mDay = Integer.parseInt(myChronicInfo.ChronicDetailList[position].TAKE_SDATE.substring(5,7));
	     
	     Log.d("mYear",String.valueOf(mYear));
	     Log.d("mMonth",String.valueOf(mMonth));
	     Log.d("mDay",String.valueOf(mDay));
	     // Shows the start date and builds mChornicRegDate from the three fields.
	     this.dosplaySelectDate();
	     
	     // Replaces the string dosplaySelectDate just built with the raw TAKE_SDATE.
	     mChornicRegDate = myChronicInfo.ChronicDetailList[position].TAKE_SDATE;
	     
	     Calendar c_TAKE_SDATE = Calendar.getInstance();
	     // The year fields hold the calendar year minus 1911, as the reverse step below shows, so
	     // 1911 is added back for Calendar; the time of day stays at the current time because only
	     // date fields are set.
	     c_TAKE_SDATE.set(Calendar.YEAR, mYear+1911);
	     c_TAKE_SDATE.set(Calendar.DAY_OF_MONTH, mDay);    
	     c_TAKE_SDATE.set(Calendar.MONTH, mMonth);
	     
	     Date date = new Date();    
	     Calendar c_Date = Calendar.getInstance();    
	     c_Date.setTime(date);   // 设置当前日期
	     // If tomorrow falls after the suggested start, the shown date moves to tomorrow; for
	     // example, a start on day 15 and today on day 20 of the same month show day 21.
	     c_Date.add(Calendar.DATE, 1); // 日期加1(如果是加一个月要在DATE改为MONTH)
	     if(c_Date.getTime().after(c_TAKE_SDATE.getTime()))
	     {
	    	 mYear = c_Date.get(Calendar.YEAR)-1911;
		     mMonth = c_Date.get(Calendar.MONTH);
		     mDay = c_Date.get(Calendar.DATE);
		     this.dosplaySelectDate();
		     Log.d("mChornicRegDate",mChornicRegDate);
	     }
	     findViewById(R.id.txt_m16i04_reg_take_date).setOnClickListener(this);
	     findViewById(R.id.btn_m16i04_confirm).setOnClickListener(this);
	     findViewById(R.id.btn_m16i04_back).setOnClickListener(this);
	     // The spinner filled here is what doReg reads for the booking date, not the date shown in
	     // the text field.
	     bindBookDate(); 
	    
    }
  
    
    private void bindBookDate(){
    	// The lists are rebuilt on each call, so the spinner never keeps dates from an earlier
    	// binding.
    	this.theBookDate = new ArrayList<ArrayList<String>>(2); // 初始化容量2的ArrayList
    	this.theBookDate.add(new ArrayList<String>()); 
    	this.theBookDate.add(new ArrayList<String>());
	    
	    int num = 0;
	    // Each Book_dateList entry adds its raw BOOK_DATE to list 0 and the formatted text to list
	    // 1 at the same index num; an empty Book_dateList leaves both lists empty, which doReg
	    // reports as having no bookable date.
	    for(int i=0;i< myChronicInfo.ChronicDetailList[position].Book_dateList.length;i++)
	    {
	    	String bookdate = myChronicInfo.ChronicDetailList[position].Book_dateList[i].BOOK_DATE;
	    	
	    	this.theBookDate.get(0).add(num, bookdate);
	    	this.theBookDate.get(1).add(num, TWDateStrDisplay(bookdate));
			num=num+1;
	    }
	    
    	// 領藥日期 Spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_green, this.theBookDate.get(1));
        // The adapter wraps list 1 directly, so the spinner's selected position also indexes list
        // 0 for the raw value.
        adapter.setDropDownViewResource( R.layout.spinner_dropdown_item);
	    Spinner sp = findViewById(R.id.sp_m16i04_reg_take_date);
	    sp.setAdapter(adapter);
    }

    /**
     * Builds the spinner choices from every day between TAKE_SDATE and TAKE_EDATE instead of from
     * Book_dateList, keeping only the days that are not before today.
     */
    private void bindBookDate1(){
    	
    	int Start_Year = Integer.parseInt(myChronicInfo.ChronicDetailList[position].TAKE_SDATE.substring(0,3));
    	int Start_Month = Integer.parseInt(myChronicInfo.ChronicDetailList[position].TAKE_SDATE.substring(3,5))-1;
    	int Start_Day = Integer.parseInt(myChronicInfo.ChronicDetailList[position].TAKE_SDATE.substring(5,7));
    	int End_Year = Integer.parseInt(myChronicInfo.ChronicDetailList[position].TAKE_EDATE.substring(0,3));;
    	int End_Month = Integer.parseInt(myChronicInfo.ChronicDetailList[position].TAKE_EDATE.substring(3,5))-1;
    	int End_Day = Integer.parseInt(myChronicInfo.ChronicDetailList[position].TAKE_EDATE.substring(5,7));
		
    	
    	this.theBookDate = new ArrayList<ArrayList<String>>(2); // 初始化容量2的ArrayList
    	this.theBookDate.add(new ArrayList<String>()); 
    	this.theBookDate.add(new ArrayList<String>());
    	
    	Calendar c_End_Date = Calendar.getInstance();
    	c_End_Date.set(Calendar.YEAR, End_Year+1911);
    	c_End_Date.set(Calendar.MONTH, End_Month);
    	c_End_Date.set(Calendar.DAY_OF_MONTH, End_Day);    
    	// Hour, minute and millisecond are zeroed on the end, today and start calendars before
    	// they are compared.
    	c_End_Date.set(Calendar.HOUR_OF_DAY, 0);
    	c_End_Date.set(Calendar.MINUTE,0);
    	c_End_Date.set(Calendar.MILLISECOND, 0);
    	
    	Date date = new Date();    
    	Calendar c_Date = Calendar.getInstance();
    	c_Date.setTime(date);   // 设置当前日期
    	c_Date.set(Calendar.HOUR_OF_DAY, 0);
    	c_Date.set(Calendar.MINUTE, 0);
    	c_Date.set(Calendar.MILLISECOND, 0);
    	Calendar c_start = Calendar.getInstance();  
    	c_start.set(Calendar.YEAR, Start_Year+1911);
    	c_start.set(Calendar.MONTH, Start_Month);
    	c_start.set(Calendar.DAY_OF_MONTH, Start_Day);    
    	c_start.set(Calendar.HOUR_OF_DAY, 0);
    	c_start.set(Calendar.MINUTE,0);
    	c_start.set(Calendar.MILLISECOND, 0);
    	
    	int num = 0;
    	// The before-or-equals test makes the end date inclusive; for a start on day 10 and an end
    	// on day 12, the loop visits days 10, 11 and 12.
    	while (c_start.getTime().before(c_End_Date.getTime())||c_start.getTime().equals(c_End_Date.getTime())) {
    	  
    	  // Built from the Start_ fields, which are read back from c_start after each step, so
    	  // month and year rollovers carry into the string.
    	  String bookdate = TWDateString(Start_Year, Start_Month, Start_Day);
    	  
    	  Log.d("DTs", c_Date.getTime().toString()+"\n"+c_start.getTime().toString()+"\n"+c_End_Date.getTime().toString()+"\n"+c_End_Date.getTime().toString()+"\n"); 
		
		// 只加入今天以後的日期
   		if(c_Date.getTime().before(c_start.getTime())||c_Date.getTime().equals(c_start.getTime()))
		{
   			
			// Only days from today onward are added, so num counts the kept days and both lists
			// stay aligned.
			this.theBookDate.get(0).add(num, bookdate);
        	this.theBookDate.get(1).add(num, TWDateStrDisplay(bookdate));
        	num=num+1;
		}
    	
    	c_start.add(Calendar.DATE, 1);
    	Start_Year = c_start.get(Calendar.YEAR)-1911;
		Start_Month = c_start.get(Calendar.MONTH);
		Start_Day = c_start.get(Calendar.DATE);
	    }
    	
    	// 領藥日期 Spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_green, this.theBookDate.get(1));
        adapter.setDropDownViewResource( R.layout.spinner_dropdown_item);
	    Spinner sp = findViewById(R.id.sp_m16i04_reg_take_date);
	    sp.setAdapter(adapter);
    }
  
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txt_m16i04_reg_take_date:
			// Opens the picker at the date currently shown.
			ShowDialogFragment(AlertDialogFragment.TYPE_DATE_PICKER, mYear, mMonth, mDay);
			break;
		case R.id.btn_m16i04_confirm:
			doReg();
			break;
		case R.id.btn_m16i04_back:
			finish();
			break;
		}
	}
    private void doReg(){
    	Log.d("--Start--",new Object(){}.getClass().getName() + "." +new Object(){}.getClass().getEnclosingMethod().getName());
    	
    	//檢查手機號碼
    	if(((EditText)findViewById(R.id.edt_m16i04_cellphone)).getText().toString().length()==0 ||
    			((EditText)findViewById(R.id.edt_m16i04_cellphone)).getText().toString().length()<10){
    		// Any input shorter than 10 characters, including empty input, is rejected before any
    		// network call.
    		showMessageDlg("輸入錯誤", "請輸入10碼手機號碼");
    		return; 
    	}
    	// An empty list means no date was bound, and the get below would throw without this check.
    	if(theBookDate.get(0).isEmpty())
    	{
    		showMessageDlg("輸入錯誤", "無可預約日期");
    		return;
    	}
    	// The spinner position is the same index in list 0, because both lists were filled
    	// together.
    	int i = ((Spinner)findViewById(R.id.sp_m16i04_reg_take_date)).getSelectedItemPosition();
    	mChornicRegDate = theBookDate.get(0).get(i);
		Log.d("mChornicRegDate",mChornicRegDate);

		showBaseProgressDialog("預約中...");
    	// The Handler is created on the main thread, so handleMessage runs there and may touch
    	// views; the worker thread only signals it.
    	Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Success or failure is read from the static CExeChronic.strWSErrMsg rather than
				// from the message; non-empty text is shown in a dialog titled with strWSErrTitle.
				if(!CExeChronic.strWSErrMsg.equals("")){
					hideBaseProgressDialog();
					showMessageDlg(CExeChronic.strWSErrTitle, CExeChronic.strWSErrMsg);
				}
				else {
					hideBaseProgressDialog();
					goRegFinished();
				}
			}
		};
		// The booking call runs off the main thread; it reads mChornicRegDate and the phone text
		// inside run, after doReg has set the date.
		new Thread() {
			public void run() {
				String mCellNumber = ((EditText)findViewById(R.id.edt_m16i04_cellphone)).getText().toString();
				myExeChromicInfo = CExeChronic.exeChronic(CM16I04_RefillDetail.this,hospitalID, "1", 
						myChronicInfo.ChronicDetailList[position].SHEET_PRINT_NO, mChornicRegDate, mCellNumber);
				handler.sendEmptyMessage(0);
				
			}
		}.start(); 
    }
    private void goRegFinished() {
    	Bundle bundle = new Bundle();
    	bundle.putString("hospitalID", hospitalID);
    	bundle.putString("hospitalName", hospitalName);
    	// The booking result and the original chronic info are both forwarded with the position,
    	// so the finish screen can refer to the same entry.
    	bundle.putSerializable("ExeChromicInfo",myExeChromicInfo);
    	bundle.putSerializable("ChronicInfo",myChronicInfo);
    	bundle.putInt("position", position);
    	
    	Intent intent = new Intent();
    	intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, CM16I08_ChronicRegFinish.class);
		
		CM16I04_RefillDetail.this.startActivity(intent);
    }
    /** 顯示對話盒 */
	private void ShowDialogFragment(byte bType, int pYear, int pMonth, int pDay) {
		// The tag includes the dialog type, so one dialog of each type can be open at a time, and
		// a second tap while it is shown returns early.
		String sDialogFragmentName = "AlertDialogFragment" + bType;
		// 假如對話盒不存在才顯示
		if (CheckDialogIsDismiss(sDialogFragmentName) == false)
			return;
		
		FragmentManager fm = getSupportFragmentManager();
		AlertDialogFragment dialog = null;
		switch (bType) {
		// Only type 1 builds a dialog; any other type leaves dialog null and shows nothing.
		case 1:
			dialog = AlertDialogFragment.newDatePickerDialog(pYear, pMonth, pDay);
			break;
		}
		if (dialog != null) {
			// The picked value comes back through onDialogFragmentClick on this activity.
			dialog.setOnDialogFragmentListener(this);
			dialog.show(fm, sDialogFragmentName);
		}
	}
	/** 檢查對話盒是否已釋放 */
	private boolean CheckDialogIsDismiss(String pName) {
		FragmentManager fm = getSupportFragmentManager();
		return (fm.findFragmentByTag(pName) == null);
	}
	
	
	private void dosplaySelectDate(){
    	
		String month, day;
		// The month is shown one-based, and both month and day are zero-padded: mMonth 2 and mDay
		// 5 give "03" and "05".
		month = ((mMonth + 1) < 10) ? "0" + (mMonth + 1) : "" + (mMonth + 1);
		day = (mDay < 10) ? "0" + mDay : "" + mDay;
		mChornicRegDate = String.valueOf(mYear);
		
		// Pads the year to three characters: 5 becomes "005", 42 becomes "042" and -3 becomes
		// "-03", while 100 and above stay as they are, so year 112, month index 2 and day 5 give
		// "1120305".
		if(mYear < 0 && mYear > -10){
			mChornicRegDate = "-0" + Math.abs(mYear);
		}else if(mYear > -1 && mYear < 10){
			mChornicRegDate = "00" + mChornicRegDate;
		}else if(mYear > -1 && mYear < 100){
			mChornicRegDate = "0" + mChornicRegDate;
		}
		mChornicRegDate = mChornicRegDate + month + day;
		
		TextView txtDate = findViewById(R.id.txt_m16i04_reg_take_date);
	    // Negative years are shown with the before_roc prefix and their absolute value; other
	    // years use the roc prefix.
	    txtDate.setText((mYear < 0) ? getString(R.string.before_roc) + Math.abs(mYear) + "/" + month + "/" + day : getString(R.string.roc) + mYear + "/" + month + "/" + day);

	    // Moves focus to the content root, away from the date text.
	    findViewById(android.R.id.content).requestFocus();
		
		
		
	}
	
	@Override
	public void onDialogFragmentClick(int pDialogId, int pWhichButton, String pValue) {
		switch (pDialogId) {
		case AlertDialogFragment.TYPE_DATE_PICKER:				 
			// pValue is split on "/" into year, month and day; fewer than three parts or
			// non-numeric text throws here.
			String []values = pValue.split("/");
			mYear 		= Integer.parseInt(values[0]);
			// The second field goes into mMonth unchanged and is shown below as mMonth + 1.
			mMonth 	= Integer.parseInt(values[1]) ;
			mDay 		= Integer.parseInt(values[2]);
			
			

			// This repeats the padding and display steps of dosplaySelectDate inline for the
			// picked date.
			String month, day;
			month = ((mMonth + 1) < 10) ? "0" + (mMonth + 1) : "" + (mMonth + 1);
			day = (mDay < 10) ? "0" + mDay : "" + mDay;
			mChornicRegDate = String.valueOf(mYear);
			
			if(mYear < 0 && mYear > -10){
				mChornicRegDate = "-0" + Math.abs(mYear);
			}else if(mYear > -1 && mYear < 10){
				mChornicRegDate = "00" + mChornicRegDate;
			}else if(mYear > -1 && mYear < 100){
				mChornicRegDate = "0" + mChornicRegDate;
			}
			mChornicRegDate = mChornicRegDate + month + day;
			
			
			
			
			TextView txtDate = findViewById(R.id.txt_m16i04_reg_take_date);
		    txtDate.setText((mYear < 0) ? getString(R.string.before_roc) + Math.abs(mYear) + "/" + month + "/" + day : getString(R.string.roc) + mYear + "/" + month + "/" + day);

		    findViewById(android.R.id.content).requestFocus();
			break;
		}
	}
  
    
}
