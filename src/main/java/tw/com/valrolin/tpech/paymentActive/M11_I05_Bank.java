/*
 * Shows a searchable list of banks for one hospital and returns the chosen bank to the activity
 * that started it. onCreate reads hospitalID and calls getBank, which fetches the list on a
 * background thread and then signals the handler. The handler runs on the UI thread and builds the
 * adapter and the item listener from the fetched array myBankList. The search box filters the
 * adapter as the text changes, and a tap finishes with RESULT_OK carrying BankNo and BankName.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.dataclass.CBankList;
import tw.com.valrolin.tpech.paymentActive.dataclass.CCallWebServices;
import tw.com.valrolin.tpech.utility.view.DialogHelper;

public class M11_I05_Bank extends MyFragmentActivity implements View.OnClickListener{
	private View btnBack;
	private ListView lv;
	ArrayList<HashMap<String, String>> bankList;
	EditText inputSearch;
    ArrayAdapter<String> adapter;
	    
	final CCallWebServices myWebServices = new CCallWebServices();
	private String hospitalID;
	private ProgressDialog myDialog;
	private CBankList[] myBankList;
	private DialogHelper dialogHelper;

	@Override
	protected String getViewTitle() {
		return getString(R.string.Account);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent Intent = getIntent();
		Bundle bundle = Intent.getExtras();
		hospitalID = bundle.getString("hospitalID");
		
		dialogHelper = new DialogHelper(this);
		btnBack = findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);
		lv = findViewById(R.id.list_view);
		inputSearch = findViewById(R.id.inputSearch);

		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// adapter stays null until the fetch has finished, so typing before then filters
				// nothing.
				if (adapter != null)
					adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		getBank();
		
	}

	@Override
	protected int getLayout() {
		return R.layout.m11_i05_bank;
	}

	// 取得銀行清單
	private void getBank()
	{
		myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		new Thread() {
			public void run() {
				// The network call runs off the UI thread; its result goes into the field
				// myBankList, and the empty message hands control to the handler that reads it.
				myBankList = myWebServices.GetBankList(M11_I05_Bank.this, hospitalID, "zh-TW", "1");
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	// 利用handler來處理回函結果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 關閉processdialog
			if (myDialog != null && myDialog.isShowing())
				myDialog.dismiss();
			
			// 檢查錯誤代碼與銀行清單
			if (myWebServices.strErrorID.equals("")) {
				if (myBankList != null && myBankList.length > 0) {
					ArrayList<String> bankList = new ArrayList<>();
					for (int i = 0; i < myBankList.length; i++)
						bankList.add(myBankList[i].bankNo+myBankList[i].bankName);

					adapter = new ArrayAdapter<String>(M11_I05_Bank.this,R.layout.m11_i06_bank_item, R.id.BankNo, bankList);
					lv.setAdapter(adapter);
            
				 	lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
				 		@Override
			        	public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
				 			// With no connection the selection is refused with an Err01 dialog.
				 			if(!CCommon.haveInternet(getApplicationContext())){
				 				dialogHelper.creat("", CCommon.getErrorMessage(getApplicationContext(), "Err01", ""));
				 				return;
				 			}
				 			String item = lv.getItemAtPosition(position).toString();
				 			// the list may be filtered, so find the bank by its text
				 			int index = position;
				 			for (int j = 0; j < myBankList.length; j++) {
				 				if ((myBankList[j].bankNo + myBankList[j].bankName).equals(item)) {
				 					index = j;
				 					break;
				 				}
				 			}
				 			inputSearch.setText(item);
				 			Log.d("",M11_I05_Bank.super.getClass().toString());
				 			// This intent only carries the result back; the caller reads BankNo
				 			// from its extras.
				 			Intent intent =new Intent(M11_I05_Bank.this, M11_I05_Bank.super.getClass());
							Bundle bundle = new Bundle();
							bundle.putString("BankNo", myBankList[index].bankNo);
							bundle.putString("BankName", myBankList[index].bankName);
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							finish();
			        	}
				 	});
				}
				else {
					dialogHelper.creat("", CCommon.getErrorMessage(getApplicationContext(), "Err08", myWebServices.strErrMsg));
				}
			}
			else {
				dialogHelper.creat("", CCommon.getErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg));
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.button_back:
				finish();
				break;
		}
	}
	
}
