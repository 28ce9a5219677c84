/*
 * Shows a medication reminder as a dialog-style screen built from the "message" and "pid" extras,
 * and offers three actions. Cancel simply closes it. The query button reads the reminder's alert
 * time from the local Hospital.db and opens the reminder list with it. The snooze button copies
 * the reminder's medicine rows under a new notification id set ten minutes ahead, schedules an
 * alarm for it and closes. Both database actions look rows up by the pid kept from onCreate.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedNotiD;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedNotiH;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CNotificationID;
import tw.com.valrolin.tpech.R;

public class M12_I05_MedUseNotiDlg extends Activity implements View.OnClickListener {

	private String pid;
	private CMedNotiH myMedicineInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("北市聯醫用藥提醒");
		setContentView(R.layout.m12_i05_med_remind_dlg);
		Intent it = getIntent();
		Bundle myintent = it.getExtras();
		String fullmsg = myintent.getString("message");
		// pid is the notification id that both button actions use as their lookup key.
		pid = myintent.getString("pid");
		TextView txtMsg =findViewById(R.id.txt_m12i05_message);

		txtMsg.setText(fullmsg);

		Button btn10 = findViewById(R.id.btn_m12i05_noti10);
		btn10.setOnClickListener(this);
		Button btnCancel =findViewById(R.id.btn_m12i05_cancel);
		btnCancel.setOnClickListener(this);
		Button btnQuery = findViewById(R.id.btn_m12i05_query);
		btnQuery.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_m12i05_cancel:
			finish();
			break;
		case R.id.btn_m12i05_noti10:
			process10min();
			break;
		case R.id.btn_m12i05_query:
			toMedInfoList();
			break;
		}

	}
	private void toMedInfoList()
	{
    	SQLiteDatabase db;
    	Cursor c;

    	String strdate ="";
    	db =openOrCreateDatabase("Hospital.db", Context.MODE_PRIVATE, null);
    	CMedNotiD myNotiD = new CMedNotiD();
    	c = myNotiD.getDataByNotiID(db, pid);
    	// Only the first matching row is read; with no row, RemindTime stays the empty string.
    	if(c.getCount()>0)
    	{

       		c.moveToFirst();
			strdate = c.getString(c.getColumnIndex("ALERTTIME"));

    	}

		c.close();
		db.close();
		Bundle bdMedicineInfo = new Bundle();
		bdMedicineInfo.putString("hospitalID", "");
		bdMedicineInfo.putString("hospitalName", "");
		bdMedicineInfo.putString("RemindTime", strdate);

    	Intent it = new Intent();
		it.putExtras(bdMedicineInfo);
		// With CLEAR_TOP, if the reminder list is already in the task, the activities above it
		// (this one included) are cleared rather than stacking a second copy.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.setClass(M12_I05_MedUseNotiDlg.this, M12_I04_Med_Remind_List.class);
		startActivity(it);
	}
	private void process10min()
	{
		//延後提醒
    	SQLiteDatabase db;
    	Cursor c;
		String strMsg ="";
    	db =openOrCreateDatabase("Hospital.db", Context.MODE_PRIVATE, null);
    	CMedNotiD myNotiD = new CMedNotiD();

    	c = myNotiD.getDataByNotiID(db, pid);
    	// With no row for pid nothing is scheduled, but the screen still closes.
    	if(c.getCount()>0)
    	{

       		c.moveToFirst();
       		SimpleDateFormat dtfmt =new SimpleDateFormat("yyyyMMddHHmmss");
			Calendar c1 = Calendar.getInstance();
			c1.setTime(new Date());
			// Calendar.add carries over, so a reminder snoozed at 23:55 is set for 00:05 of the
			// next day; the result is then formatted as yyyyMMddHHmmss.
			c1.add(Calendar.MINUTE, 10);
			String snoozeTime= dtfmt.format(c1.getTime());
			// Init is called before getID, and saveData only after the alarm has been set.
			CNotificationID.Init(M12_I05_MedUseNotiDlg.this);
			// A new id for the snoozed reminder, so the original notification's rows are left as
			// they are.
			String snoozePid= String.valueOf(CNotificationID.getID());
			String bag= c.getString(c.getColumnIndex("NO_BAG"));
			String strDate=  c.getString(c.getColumnIndex("DATENOTI"));
 			// Every medicine with the same bag and DATENOTI value is copied, not just the row
 			// found for pid.
 			Cursor c1Cursor= myNotiD.getMedNameofNoti(db, bag, strDate);

			if(c1Cursor.moveToFirst())
			{
				do
				{
					//1. 插入D的Table
					myNotiD.insertDB(db, bag, c1Cursor.getString(c1Cursor.getColumnIndex("MEDICINEID")), c1Cursor.getString(c1Cursor.getColumnIndex("ALERTTIME")), snoozePid, snoozeTime, c1Cursor.getString(c1Cursor.getColumnIndex("FREQUENCY")), c1Cursor.getString(c1Cursor.getColumnIndex("DOSE")));
					//2. 組合藥品名稱
					if(!strMsg.equals(""))
						strMsg+= "\n";
					strMsg += c1Cursor.getString(c1Cursor.getColumnIndex("MEDICINENAME")).trim() +" 劑量：" + c1Cursor.getString(c1Cursor.getColumnIndex("DOSE")).trim();
 				}while(c1Cursor.moveToNext());
			}
			c1Cursor.close();
			//3. 設定提醒  入pid & 藥品名稱
			CMedNotiD.setAlarm(db, snoozePid, snoozeTime, strMsg, getApplicationContext(), myMedicineInfo);
			CNotificationID.saveData(M12_I05_MedUseNotiDlg.this);
    	}
		c.close();
		db.close();
		finish();
	}
}
