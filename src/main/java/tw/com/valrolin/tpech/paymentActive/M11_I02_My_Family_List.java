/*
 * Lists the family members saved on the device and lets the user pick one for whatever flow opened
 * this screen. The list is a serialized HashMap stored under "myFamily" in the "myFamilyFile"
 * preferences. getData loads it and optionally filters it by ID type, and a MyAdapter redraws rows
 * from it. Tapping a row goes through goFunction, which, depending on the "fun" extra, returns the
 * chosen member to the caller, opens a detail or query screen, or opens the edit screen. Adding,
 * editing, deleting and certification results all write the map back or reload it, then redraw the
 * list.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tw.com.valrolin.tpech.M15_FoodOrder.CM15I04_DataQuery;
import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.dataclass.CAppReMark;
import tw.com.valrolin.tpech.paymentActive.dataclass.CCallWebServices;
import tw.com.valrolin.tpech.paymentActive.dataclass.CFamilyInfo;

/**
 * Holds the family map, the current mode string and the three pay-type flags as shared state,
 * which every click handler and the adapter read.
 */
public class M11_I02_My_Family_List extends MyFragmentActivity implements View.OnClickListener{

	public static final String Filter_IdNumber = "1";
	public static final String Filter_PatNumber = "2";

	private View btnBack, btnAdd, btnEdit;
	/** 送出
	 * 
	 */
	private Button btnToDept;
	/*
	 * 移至家人選單
	 */
	private Button  btnToFamily;
	/**
	 * Family members keyed by ID number. deleteRecReal removes by that key and onActivityResult
	 * looks up by it, so the same key must be used when writing the map.
	 */
	private HashMap hmFamily;
	private CheckBox cbPayReg, cbPayHospitalized,cbPayHospitalFood;
	/**
	 * App remarks from the web service. They are only read by goQuery, and only when the first
	 * entry reports success.
	 */
	private CAppReMark[] myMark;
	
	/**
	 * fun selects the screen's mode in onCreate, goFunction and the adapter; the comparisons are
	 * case-insensitive except for SelectFamily.
	 */
	private String hospitalID, strIDNumber, fun = "",hospitalName,reMarkMsg;
	/**
	 * Rebuilt from hmFamily.values() on every getView call, so row positions follow the HashMap's
	 * iteration order. goFunction and the delete code index into it with the adapter position.
	 */
	private List<CFamilyInfo> familyList;
	private String  editFlag = "N";								//當編修是否顯示刪除按鍵
	private ListView myListView;
	/**
	 * Exactly one of the first three flags is true at a time. onClick enforces this, and goQuery
	 * turns the flags into a pay type.
	 */
	private Boolean  isPayReg = true, isPayHospitalized = false, isPayHospitalFood = false,isFromCer;
	private ProgressDialog myDialog;							//讀取畫面
	private RelativeLayout rlBottom;
	private TextView txtHit,txtTitle ;
    private LinearLayout checkbox_list_title;
	/**
	 * Passed by getFamily as the result code, not a request code, so the caller has to compare
	 * resultCode against this value.
	 */
	public static final int RequestCodeGetFamily=223;
    /**
     * SelectFamily的family type filter
     */
	private String idTypeFilter = "";

	/**
	 * Listens for the FINISH_ACTIVITY broadcast so this screen closes together with the others. It
	 * is unregistered in onDestroy.
	 */
	FinishActivity fActivity;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m10_i10_family_pay);
		
		Bundle bl = getIntent().getExtras();
		cbPayReg = findViewById(R.id.cb_pay_reg);
		cbPayReg.setOnClickListener(this);
		cbPayHospitalized = (CheckBox) findViewById(R.id.cb_pay_hospitalized);
		cbPayHospitalized.setOnClickListener(this);
		cbPayHospitalFood = (CheckBox) findViewById(R.id.cb_pay_hospitalfood);
		cbPayHospitalFood.setOnClickListener(this);
		cbPayReg.setChecked(isPayReg);
		cbPayHospitalized.setChecked(isPayHospitalized);		
		checkbox_list_title = findViewById(R.id.checkbox_list_title);
		
		btnBack = findViewById(R.id.btn_m10i10_back);
		btnBack.setOnClickListener(this);
		btnAdd = (View) findViewById(R.id.btn_m10i10_add);
		btnAdd.setOnClickListener(this);
		
		btnEdit = (View) findViewById(R.id.btn_m10i10_edit);
		btnEdit.setOnClickListener(this);
		
		btnToFamily = findViewById(R.id.btn_m10i10_family);
		btnToFamily.setOnClickListener(this);
		
		btnToDept = findViewById(R.id.btn_m10i10_user_select_dept);
		btnToDept.setOnClickListener(this);
		
		rlBottom = findViewById(R.id.r_m10i10_user_buttom);
		txtHit = findViewById(R.id.txt_m10i10_textView1);

		txtTitle = (TextView) findViewById(R.id.txtFloorInfoTitle);
		txtTitle.setText(R.string.FamilyList);
		
		hospitalID = bl.getString("HOSP_ID");
		hospitalName = bl.getString("HOSP_NAME");
	
		// Reads the mode with "" as the default, so a missing extra falls into the final else
		// branch below.
		Log.d("fun",fun = bl.getString("fun", "") );
		
		isFromCer = bl.getBoolean("cer");
			
		// Only the UI set-up differs by mode here. For example, fun "edit" matches none of these
		// branches and lands in the else, so the hint is hidden and the edit button stays visible.
		if(fun.equalsIgnoreCase("familyAccount")){
			btnEdit.setVisibility(View.GONE);
		}else if (fun.equalsIgnoreCase("reg")) {
			btnEdit.setVisibility(View.GONE);
		}else if (fun.equalsIgnoreCase("query")) {
			btnEdit.setVisibility(View.GONE);
		}else if (fun.equalsIgnoreCase("progress")) {
			btnEdit.setVisibility(View.GONE);
			txtTitle.setText(R.string.qryCallingStatus2);
			rlBottom.setVisibility(View.VISIBLE);
		}else if (fun.equalsIgnoreCase("qr")) {
			txtHit.setVisibility(View.GONE);
		}else if (tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon.SelectFamily.equals(fun)) {
			// Keeps only members whose idType equals this value. getData applies the filter when
			// it is non-empty.
			idTypeFilter=bl.getString(tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon.FamilyIdType,"");
			btnEdit.setVisibility(View.GONE);
			checkbox_list_title.setVisibility(View.GONE);
		} else{
			txtHit.setVisibility(View.GONE);
		}
		
		myListView = findViewById(R.id.lst_m10i10_familylist);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
					// Row taps and name-label taps both route through goFunction with the same
					// position.
					goFunction(position);
			}
		});
		
		// when im finishing , finishing others
		fActivity = new FinishActivity(this,this);
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);	
		
		// Loading the data last ensures the list view and the title checkbox row already exist
		// when the adapter or the empty-list dialog touches them.
		getData();		
	}

	/**
	 * Modes without a branch here, such as "progress", ignore taps.
	 */
	private void goFunction(int position) {
		if (fun.equalsIgnoreCase("familyAccount")){
			goDetail(position);  //明細
		}else if (fun.equalsIgnoreCase("query")){
			goQuery(position);
		}else if (fun.equalsIgnoreCase("edit")){
			goRealEdit(position);
		}else if (fun.equalsIgnoreCase("reg")){
			goReg(position);
		}else if (fun.equalsIgnoreCase("qr")){
			backVisit(position);
		} else if (tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon.SelectFamily.equals(fun)){
			getFamily(position);
		} // if
	}

	/**
	 * Used in SelectFamily mode. It returns the chosen member's ID number, birthday and ID type to
	 * the caller, then closes.
	 */
	private void getFamily(int position) {
		try{
			// super.getClass() returns this object's runtime class, so the intent only carries the
			// result back and is not used to start anything.
			Intent intent = new Intent(this, super.getClass());
			Bundle bundle = new Bundle();
			bundle.putString("idNumber",familyList.get(position).idNumber);
			bundle.putString("birthday",familyList.get(position).birthday);
			bundle.putString("idType", familyList.get(position).idType);
			intent.putExtras(bundle);
			// Any exception here is swallowed before setResult or finish run, so the screen stays
			// open without returning a result.
			setResult(RequestCodeGetFamily,intent);
			finish();
		}catch(Exception e){
			// do NOT raise exception
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fActivity.unregistBroad();  
	}
	
	//偵測手機上的按鈕
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// dispatchKeyEvent sees both the press and the release of a key. Key code 4 is the Android
		// back key, so every back event sends the finish broadcast after normal handling.
		super.dispatchKeyEvent(event);
		if(event.getKeyCode() == 4){
			Intent in = new Intent(FinishActivity.FINISH_ACTIVITY);
			sendBroadcast(in);
		}
		// Returning true marks every key event as handled.
		return true;
	}
	/**
	 * 執行編修該名家人的資料
	 */
	protected void goRealEdit(int position) {
		Bundle bl = new Bundle();
		bl.putString("hospital", hospitalID);
		bl.putString("hospitalName", hospitalName);
		bl.putString("IDNumber", familyList.get(position).idNumber);
		
		Intent intent = new Intent(this, M11_I03_Family_Add.class);
		intent.putExtras(bl);
		// Request 112 is shared with goAdd. onActivityResult reloads the list when the add/edit
		// screen returns RESULT_OK.
		startActivityForResult(intent, 112);  //欄位有無變動(有無編修)
	}

	/***
	 * 新增
	 */
	private void goAdd() {
		// Checks connectivity first. Without internet it shows the Err01 message and opens
		// nothing.
		if (!CCommon.haveInternet(getApplicationContext())) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(M11_I02_My_Family_List.this);			
			CCommon.showErrorMessage(getApplicationContext(), "Err01", "", alertDialogBuilder);
			return;
		}
		
		Bundle bl = new Bundle();
		bl.putString("hospital", hospitalID);
		bl.putString("hospitalName", hospitalName);
		bl.putString("fun",fun);

        Intent intent = new Intent(M11_I02_My_Family_List.this, M11_I03_Family_Add.class);
		intent.putExtras(bl);
		startActivityForResult(intent, 112);  //欄位有無變動(無編修)	

	}
	private void goQuery(int position){
		// Members who are not yet certified go to the certification screen under request 312.
		// Certified members go directly to the query screen.
		if (!SharedPreferencesHelper.getInstance(this,"payment").isAuth()){
			Bundle bl = new Bundle();
			bl.putString("hospital", hospitalID);
			bl.putString("hospitalName", hospitalName);
			bl.putString("Name", familyList.get(position).name);
			bl.putString("IDNumber", familyList.get(position).idNumber);
			bl.putString("Birthday", familyList.get(position).birthday);
			
			Intent intent = new Intent(this, M11_I07_Certify.class);
			intent.putExtras(bl);			
			startActivityForResult(intent, 312);			
		}else{
			Bundle bl = new Bundle();
			bl.putString("hospitalID", hospitalID);
			bl.putString("hospitalName", hospitalName);
			bl.putString("IDNumber", familyList.get(position).idNumber);
			bl.putString("Birthday", familyList.get(position).birthday);
			bl.putString("Name", familyList.get(position).name);
			// Hospital food takes priority over the other flags. Otherwise isPayReg picks the
			// general type and its absence picks hospitalized.
			if (isPayHospitalFood){
				bl.putString("payType", M10_I02_ID_Enter.Type_Food);
			}else{
				bl.putString("payType", isPayReg ? M10_I02_ID_Enter.Type_General : M10_I02_ID_Enter.Type_Hospitalized);	
			}
			

			bl.putString("payFlag", "N");
			String payExplain = this.getString(R.string.queryExplain);
			// The default explanation text is replaced by the description of a remark with type
			// "3". If several match, the last one wins: for remark types "1","3","3", the third
			// remark's description is used.
			if(myMark!=null){
				String isSucssess = myMark[0].isSuccess;
				if (isSucssess.equalsIgnoreCase("Y")) {
					try {
						for (int i = 0; i < myMark.length; i++) {
							if (myMark[i].type
									.equalsIgnoreCase("3"))
								payExplain = myMark[i].description;
						}
					} catch (Exception e) {
					}
				}
			}
			bl.putString("payMsg", payExplain);
			// The same bundle goes to the food-order query screen or the fee query screen,
			// depending on the selected pay type.
			if (isPayHospitalFood){
				Intent intent = new Intent(this, CM15I04_DataQuery.class);
				intent.putExtras(bl);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, M10_I06_Query.class);
				intent.putExtras(bl);
				startActivity(intent);
			}
		}
	}
	/**
	 * 明細
	 */
	private void goDetail(int position){
		Bundle bl = new Bundle();
		bl.putString("hospitalID", hospitalID);
		bl.putString("hospitalName", hospitalName);
		bl.putString("IDNumber", familyList.get(position).idNumber);
		bl.putString("Birthday", familyList.get(position).birthday);
		bl.putString("BankNo", familyList.get(position).bankNo);
		bl.putString("BankAccount", familyList.get(position).bankAccount);
		bl.putString("BankName", familyList.get(position).bankName);

		// Tells the fee list that the bank details come from a family member rather than the user.
		bl.putString("type", "family");
		Intent intent = new Intent(this, M10_I03_Fee_List.class);
		intent.putExtras(bl);
		startActivity(intent);		
	}
	/**
	 * 返回前頁
	 */
	private void backVisit(int position){
		// In "qr" mode, hands the member's ID number and name back with RESULT_OK and closes.
		Intent intent = new Intent(this, super.getClass());
		Bundle bl = new Bundle();	
		bl.putString("IDNumber", familyList.get(position).idNumber);
		bl.putString("Name", familyList.get(position).name);
		intent.putExtras(bl);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 網頁掛號
	 */
	private void goReg(int position){
		// In "reg" mode, returns the member's ID number and birthday with RESULT_OK so the
		// registration caller can fill its form.
		Intent intent = new Intent(this, super.getClass());
		Bundle bl = new Bundle();		
		//因應掛號傳送編號
		bl.putString("IDNumber", familyList.get(position).idNumber);
		bl.putString("Birthday", familyList.get(position).birthday);
		intent.putExtras(bl);
		setResult(RESULT_OK, intent);
		finish(); 
	}
	
	// 取得APPRemark(檢查最新公告訊息)判斷參數      
    private void getAppReMark() {
		// Clears the remark message, shows a progress dialog, fetches the remarks on a worker
		// thread, then reloads the list.
		reMarkMsg = "";
		final CCallWebServices myWebServices = new CCallWebServices();
		
		myDialog = ProgressDialog.show(this, "", this.getString(R.string.loading), true);
		
		// A Handler created here is bound to the calling thread's looper. When this runs on the UI
		// thread, the dismiss and the getData call happen there, after the worker thread has
		// assigned myMark.
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				myDialog.dismiss();

				getData();
			}
		};
		new Thread() {
			public void run() {
				myMark = myWebServices.GetAppRemark(M11_I02_My_Family_List.this, hospitalID, "zh-TW", "");
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	
	private void getData() {
		//取出已經存在手機中的內容
		SharedPreferences myPref = getSharedPreferences("myFamilyFile",MODE_PRIVATE);
		try {
			// The default is a serialized empty map, so a missing key gives an empty list rather
			// than an error. If deserializing throws, the exception is only printed.
			hmFamily = (HashMap) ObjectSerializer.deserialize(myPref.getString("myFamily",ObjectSerializer.serialize(new HashMap())));
			// The filter removes entries from the in-memory map only. Nothing is written back to
			// preferences here.
			if (!TextUtils.isEmpty(idTypeFilter)){
				for(Iterator it = hmFamily.entrySet().iterator(); it.hasNext();){
					Map.Entry entry = (Map.Entry) it.next();				
					if(!idTypeFilter.equals(((CFamilyInfo) entry.getValue()).idType)){
						it.remove();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A fresh adapter forces the ListView to query the count and rebuild every row.
		MyAdapter adapter = new MyAdapter(this);
		myListView.setAdapter(adapter);
	
		// With no members, an offer to add one is shown. "No" closes this screen and "OK" starts
		// the add flow.
		if ((hmFamily == null) || (hmFamily.isEmpty()) ){
			checkbox_list_title.setVisibility(View.GONE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.addFamily);
			builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// if is no ,then exit;
					M11_I02_My_Family_List.this.finish();
				}
				});


			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// if is yes,then add
					goAdd(); 
			    }
			});
			builder.create();
			builder.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back sends the finish broadcast and closes this screen, so screens registered for
		// FINISH_ACTIVITY close too.
		switch(v.getId()){
		case R.id.btn_m10i10_back:  //回上頁  finish()
			Intent in = new Intent(FinishActivity.FINISH_ACTIVITY);
			sendBroadcast(in);
			finish();
			break;
		case R.id.btn_m10i10_add:  //新增家人.
			goAdd();
			break;
			
		case R.id.btn_m10i10_edit:  //編修
			goEdit();
			break;
			
		case R.id.btn_m10i10_user_select_dept:  //前往門診科別
			toDept();
			break;
			

		// The three pay checkboxes act as a radio group. Checking one clears the other two, and
		// unchecking the selected one re-checks it from its flag: tapping a checked "reg" box
		// leaves isPayReg true and the box checked again.
		case R.id.cb_pay_reg:  //掛號
			if (((CheckBox) v).isChecked()==true){
				isPayReg = true;
				isPayHospitalized = false;				
				isPayHospitalFood = false;
				
				cbPayHospitalized.setChecked(isPayHospitalized);
				cbPayHospitalFood.setChecked(isPayHospitalFood);
				
			}else{
				cbPayReg.setChecked(isPayReg);
			}
			break;
		case R.id.cb_pay_hospitalized:  //住診
			if (((CheckBox) v).isChecked()==true){
				isPayHospitalized = true;
				isPayReg = false;
				isPayHospitalFood = false;
				cbPayReg.setChecked(isPayReg);
				cbPayHospitalFood.setChecked(isPayHospitalFood);
			}else{
				cbPayHospitalized.setChecked(isPayHospitalized);
			}
			break;
			
		case R.id.cb_pay_hospitalfood:  //住院伙食	
			if (((CheckBox) v).isChecked()==true){
				isPayHospitalized = false;
				isPayReg = false;
				isPayHospitalFood = true;
				
				cbPayHospitalized.setChecked(isPayHospitalized);
				cbPayReg.setChecked(isPayReg);
				
			}else{
				cbPayHospitalFood.setChecked(isPayHospitalFood);
			}
			break;	
		}
	}
	/***
	 * 轉換可供編修的模式
	 */
	private void goEdit() {
		// Toggles between "N" and "Y". The new adapter makes getView show delete buttons while the
		// flag is "Y".
		if (editFlag.equalsIgnoreCase("N")){
			editFlag = "Y";
		}else{
			editFlag = "N";
		}
		MyAdapter adapter = new MyAdapter(this);
		myListView.setAdapter(adapter);
	}
	
	/**
	 * 執行件數減一的動作
	 */
	private void deleteRec(final int position){
		// Asks for confirmation first. Only the positive button removes the member, and cancel
		// does nothing.
		AlertDialog.Builder b = new AlertDialog.Builder(M11_I02_My_Family_List.this);		
		b.setTitle(getResources().getString(R.string.RealyWantDelete));
		b.setPositiveButton(getResources().getString(R.string.sure), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteRecReal(position);  //刪除資訊
			}
		});
		b.setNegativeButton(R.string.cancel, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		b.create();
		b.show();

	}

	/**
	 * 將資訊從Sharedpreference中刪除
	 */
	private void deleteRecReal(final int position){
		//==========================從HashMap中刪除
		hmFamily.remove(familyList.get(position).idNumber);
		
		//=========================重新更新到Sharedpreference中
		SharedPreferences myPref = getSharedPreferences("myFamilyFile",MODE_PRIVATE);
		// Writes the whole map back under the same key, replacing the stored list. commit saves
		// synchronously before the list is redrawn.
		SharedPreferences.Editor prefsPrivateEditor = myPref.edit();
		try {
			prefsPrivateEditor.putString("myFamily", ObjectSerializer.serialize(hmFamily));
		} catch (Exception e) {
			e.printStackTrace();
		}
		prefsPrivateEditor.commit();		
		
		//====================================================重新取出顯示
		MyAdapter adapter = new MyAdapter(this);
		myListView.setAdapter(adapter);
	}
	
	/**
	 * Caches a row's views in the row's tag so recycled rows skip the findViewById calls.
	 */
	public final class ViewHolder {
        TextView txtName;
     	ImageView  imgIcon;
     	Button  btnDel;
     	/*** 家人證明鈕**/
     	ImageView imgCertify; 
     	Button btnArrow;
     }   	 

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Besides returning the map size (0 when the map is null), this sets the visibility of the
		 * checkbox title row on every call. "edit", "qr" and SelectFamily modes, or an empty map,
		 * hide it.
		 */
		public int getCount() {
			int myFlag = 0;
			if (fun.equalsIgnoreCase("edit")){		
				checkbox_list_title.setVisibility(View.GONE);
			}else{
				if ((hmFamily == null) || (hmFamily.size() == 0)) {
					checkbox_list_title.setVisibility(View.GONE);						
				}else{
					checkbox_list_title.setVisibility(View.VISIBLE);
				}
			}
			if (fun.equalsIgnoreCase("qr") || tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon.SelectFamily.equals(fun)){
				checkbox_list_title.setVisibility(View.GONE);
			}
			if (hmFamily != null) myFlag = hmFamily.size();

			return myFlag;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.m10_i10_family_pay_list, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.imageFamily);
                holder.txtName = (TextView) convertView.findViewById(R.id.textView1);				
				holder.btnDel = (Button) convertView.findViewById(R.id.btn_m11i10_delete);	
				holder.btnArrow = (Button) convertView.findViewById(R.id.btn_m11i10_Arrow1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			// The list is rebuilt from the map before indexing. This keeps positions aligned with
			// the count that getCount returned.
			familyList = new ArrayList(hmFamily.values()); 			
		    //===================================================Begin.. Bitmap
            byte[] decodeBase64Bytes = Base64.decode(((CFamilyInfo) familyList.get(position)).photo.getBytes(), Base64.DEFAULT);
			Bitmap bitmaps = BitmapFactory.decodeByteArray(decodeBase64Bytes, 0, decodeBase64Bytes.length);
			holder.imgIcon.setImageBitmap(bitmaps);			
			//================================================= END .. Bitmap
			
			//只要是編輯模式,所有項目都必須顯示刪除鍵
			if (editFlag.equalsIgnoreCase("Y")){
				holder.btnDel.setVisibility(View.VISIBLE);
			}else{
				holder.btnArrow.setVisibility(View.VISIBLE);
			}
			
			holder.txtName.setText(((CFamilyInfo) familyList.get(position)).name);			
			holder.txtName.setOnClickListener(new View.OnClickListener() { //命名事件
				@Override
				public void onClick(View v) {
					goFunction(position);
				}
			});
			
			//查詢,家人戶況時,已認證需顯示為" 刪除符號 "
			if ((fun.equalsIgnoreCase("query") || fun.equalsIgnoreCase("edit")) 
				 &&	familyList.get(position).isAuth.equalsIgnoreCase("Y") ){
				// In "query" or "edit" mode, certified members get the delete label on that
				// button.
				holder.btnDel.setText(R.string.delete);
			}	
		
			holder.btnDel.setOnClickListener(new View.OnClickListener() {  //刪除鈕點選事件.
				@Override
				public void onClick(View v) {					
					deleteRec(position);  //呼叫刪除資料
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		//新增
		case 112:  
			if (resultCode == RESULT_OK) {
				getData();
			}
			
			break;
		case 312:  // 查詢(自動執行便捷認證)		
			if (resultCode == RESULT_OK) {
				Bundle bl = data.getExtras();		
				// On certification success with a non-empty AuthCode, the member's ID number from
				// the result is used to find the map entry.
				String isAuth = bl.getString("AuthResult").trim();
				if (isAuth.equalsIgnoreCase("Y")){
					if (bl.getString("AuthCode").length()>0){					
						strIDNumber = bl.getString("IDNumber").trim();
						
						// The entry is marked certified, the auth code is stored, and the map is
						// saved back to preferences.
						CFamilyInfo info = (CFamilyInfo) hmFamily.get(strIDNumber);
						info.isAuth = 	"Y";
						info.authCode = bl.getString("AuthCode");
						hmFamily.put(strIDNumber, info);
								
						//====================================重新更新到Sharedpreference中
						SharedPreferences myPref = getSharedPreferences("myFamilyFile",MODE_PRIVATE);
					    SharedPreferences.Editor prefsPrivateEditor = myPref.edit();
						try {
							prefsPrivateEditor.putString("myFamily", ObjectSerializer.serialize(hmFamily));
						} catch (Exception e) {
								e.printStackTrace();
						}
						prefsPrivateEditor.commit();				
								
						//==================================================================重新取出顯示
						Bundle bundle = new Bundle();
						bundle.putString("HOSP_ID",hospitalID);
						bundle.putString("fun","query");
						bundle.putString("HOSP_NAME",bl.getString("hospitalName"));
						// A new instance of this screen is started in "query" mode with the
						// updated data. It takes the hospital name from the certification result.
						Intent in = new Intent(this,  M11_I02_My_Family_List.class);
						in.putExtras(bundle);            
						this.startActivity(in);
			         }else{
				      //不成功者,無須處理
			         }				
				}
			}				
			break;
		}
	}

	private void toDept() {
		
	}
}
