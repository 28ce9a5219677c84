/*
 * Lists next-visit reminders read from the local Hospital.db through
 * CNextSeeNoti.getNextSeeRemindBeforeToday, and lets the user delete them or change their alert
 * times. onCreate opens the database, reads the hospital extras, binds the buttons and loads the
 * list. MyAdapter draws myNextSeeNotiList and shows per-row delete and change-time buttons only in
 * edit mode. Deletions and time changes touch only that in-memory list until Edit is pressed a
 * second time; doSaveData then replaces the stored rows and reschedules alarms. The date-time
 * dialog answers through onDialogFragmentClick, which uses iNotiEditPos, set by editNotiTime, to
 * know which row to replace.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CNextSeeNoti;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CNotificationID;
import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class M12_I10_NextSee_Remind_List extends MyFragmentActivity implements View.OnClickListener, OnDialogFragmentListener
{
	/**
	 * Opened in initDB and closed in onDestroy; every CNextSeeNoti call in this activity goes
	 * through it.
	 */
	private SQLiteDatabase db;
	
	private ListView myListView;
	private Button btnToMedUseNoti;
	private Button btnBack;
	private Button btnEdit;
	/**
	 * Read by getView to show or hide the row buttons, and by changeMode to decide whether leaving
	 * edit mode must save.
	 */
	private boolean bEditMode;
	/**
	 * Working copy that the adapter renders; removals and new times change only this list until
	 * doSaveData writes it back.
	 */
	public List<CNextSeeNoti> myNextSeeNotiList = new ArrayList<CNextSeeNoti>();

	/**
	 * Index of the row whose time is being changed; the dialog callback replaces the entry at this
	 * index.
	 */
	private int iNotiEditPos;

	/**
	 * Taken from the launching intent and passed on unchanged when opening
	 * M12_I04_Med_Remind_List.
	 */
	private String hospital;
	private String hospitalName;

	 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m12_i10_nestsee_remind_list);	
		
		// Order matters: db must be open before getData queries it, and initUI must bind
		// myListView before reloadList gives it an adapter.
		initDB();
		getBundle();
		initUI();
		getData();
	}
	
	private void getData()
	{
		myNextSeeNotiList = CNextSeeNoti.getNextSeeRemindBeforeToday(db);
		reloadList();
	}
	
	/**
	 * A fresh adapter each time makes every row rebuild from the current list and the current
	 * bEditMode.
	 */
	private void reloadList()
	{
		MyAdapter myAdapter = new MyAdapter(M12_I10_NextSee_Remind_List.this);
		myListView.setAdapter(myAdapter);
	}
	
	private void initUI()
	{
		btnToMedUseNoti = findViewById(R.id.btn_m12i10_to_med_remind);
		btnToMedUseNoti.setOnClickListener(this);
		btnBack = findViewById(R.id.btn_m12i10_back);
		btnBack.setOnClickListener(this);
		btnEdit = findViewById(R.id.btn_m12i10_edit);
		btnEdit.setOnClickListener(this);

		myListView = (ListView)findViewById(R.id.lst_m12i10_notices);
		bEditMode = false;

		Button button = findViewById(R.id.btn_m12i10_to_med_remind);
		button.setOnClickListener(this);
	}

	private void getBundle()
	{
		// Expects the launching intent to carry "hospital" and "hospitalName" extras.
		Bundle myData = this.getIntent().getExtras();
		hospital = myData.getString("hospital");
		hospitalName = myData.getString("hospitalName");
	}
	
	private void initDB()
	{
		db =	openOrCreateDatabase("Hospital.db",MODE_PRIVATE, null);
	}

	@Override
	public void onDestroy()
	{
		if (db != null)
		{
			db.close();
		}
		super.onDestroy();
	}


	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btn_m12i10_to_med_remind)
		{
			toM12I04();
		}
		else if (id == R.id.btn_m12i10_back)
		{
			finish();
		}
		else if (id == R.id.btn_m12i10_edit)
		{
			changeMode();
		}
	}

	
	/**
	 * Pressing the button once enters edit mode and relabels it as save; pressing it again
	 * relabels it as edit and saves the list.
	 */
	private void changeMode()
	{
		bEditMode = !bEditMode;
		if(bEditMode)
		{
			btnEdit.setText("儲存");
			reloadList();
		}
		else
		{
			btnEdit.setText("編輯");
			doSaveData();
		}
	}
	
	/**
	 * Replaces the stored state wholesale: scheduled reminders are cancelled and all rows deleted
	 * before the list is written back. As a result, an entry removed from the list is neither
	 * stored nor scheduled afterward.
	 */
	private void doSaveData()
	{
		CNextSeeNoti.cancelAllNextRemind(db, this);
		CNextSeeNoti.deleteAllNextSee(db);
		intsertNextSee();
		setNextSeeRemind();
		reloadList();
	}
	
	private void intsertNextSee()
	{
		Log.v("intsertNextSee","intsertNextSee");
		for(int i = 0; i < myNextSeeNotiList.size(); i++)
		{
			CNextSeeNoti cNextSeeNoti = myNextSeeNotiList.get(i);
			// Entries with an empty ALERTTIME are skipped here and in setNextSeeRemind, so saving
			// drops them from the database.
			if(!cNextSeeNoti.ALERTTIME.equals(""))
			{
				CNextSeeNoti.insertNextSeeNoti(db, cNextSeeNoti);
			}
		}
	}
	
	private void setNextSeeRemind()
	{
		Log.v("setNextSeeRemind","setNextSeeRemind");
		// Init comes before any getID call, and saveData after the loop, so the IDs handed out
		// here are recorded once.
		CNotificationID.Init(this);

		for(int i = 0; i < myNextSeeNotiList.size(); i++)
		{
			CNextSeeNoti cNextSeeNoti = myNextSeeNotiList.get(i);

			if(!cNextSeeNoti.ALERTTIME.equals(""))
			{
				String strID = String.valueOf(CNotificationID.getID());
				// The same ID is written to the row and given to setAlarm, which ties each stored
				// reminder to its alarm. updateNotifyID relies on the row already having been
				// inserted by intsertNextSee.
				cNextSeeNoti.NOTIFYID = strID;
				CNextSeeNoti.updateNotifyID(db, cNextSeeNoti);
				CNextSeeNoti.setAlarm(db, strID, cNextSeeNoti.ALERTTIME, this);
			}
		}
		CNotificationID.saveData(this);
	}
	
	/**
	 * Opens the medication reminder list for the same hospital.
	 */
	public void toM12I04()
	{
		Bundle mBundle = new Bundle();
		Intent intent = new Intent();
		mBundle.putString("hospital",	hospital);
		mBundle.putString("hospitalName",	hospitalName);

		intent.setClass(this, M12_I04_Med_Remind_List.class);
		intent.putExtras(mBundle);
		startActivity(intent);
	}
	

	/**
	 * getItem and getItemId return fixed values; rows read myNextSeeNotiList by position instead.
	 */
	private class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public MyAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public int getCount()
		{
			return myNextSeeNotiList.size();
		}

		public View getView(final int position, View convertView,	ViewGroup parent)
		{
			 ViewHolder holder;

	            // A new row view is inflated only when none is recycled; its child views are
	            // cached in a ViewHolder tag so later binds skip findViewById.
	            if (convertView == null)
	            {
	                convertView = mInflater.inflate(R.layout.m12_i10_nestsee_remind_item, null);
	                holder = new ViewHolder();
	                holder.txtALERTTIME = (TextView) convertView.findViewById(R.id.txt_m12i10_notices_list_item_alert_time);
	                holder.txtBagNumber = (TextView) convertView.findViewById(R.id.txt_m12i10_notices_list_item_bagNumber);
	                holder.btnDelete = (Button) convertView.findViewById(R.id.btn_m12i10_notices_list_item_message_delete);
					holder.btnChange = (Button) convertView.findViewById(R.id.btn_m12i10_changetime);

	                convertView.setTag(holder);
	            }
	            else
	            {
	                holder = (ViewHolder) convertView.getTag();
	            }

				CNextSeeNoti cNextSeeNoti = myNextSeeNotiList.get(position);
				// ALERTTIME is a yyyyMMddHHmm string (see editNotiTime); CCommon converts it and
				// inserts separators for display.
				holder.txtALERTTIME.setText(CCommon.addSperatorofTWDateTime(CCommon.DateTimeStr2TwDateTimeStr(cNextSeeNoti.ALERTTIME)));
				// Shows the entry's DATE_START to DATE_END range.
				holder.txtBagNumber.setText(CCommon.addSperatorofTWDate(cNextSeeNoti.DATE_START) + " ~ " + CCommon.addSperatorofTWDate(cNextSeeNoti.DATE_END));

				if(bEditMode)
		    	{
		    		holder.btnDelete.setVisibility(View.VISIBLE);
					holder.btnChange.setVisibility(View.VISIBLE);
		    	}
		    	else
		    	{
		    		holder.btnDelete.setVisibility(View.GONE);
					holder.btnChange.setVisibility(View.GONE);
		    	}

		    	// Listeners are set on every bind because a recycled row would otherwise keep the
		    	// position it was first built for.
		    	holder.btnDelete.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						removeAlarm(position);
					}
				});

				holder.btnChange.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						editNotiTime(position);
					}
				});

			return convertView;
		}
	}

	/**
	 * Changes memory only; with three rows, removing index 1 moves the old index 2 to index 1, and
	 * reloadList rebinds the rows. The database changes only on save.
	 */
	private void removeAlarm(int pos)
	{
		Log.v("List", "remove " + String.valueOf(pos));
		myNextSeeNotiList.remove(pos);
		Log.v("List", "Count " + String.valueOf(myNextSeeNotiList.size()));
		reloadList();
	}

	/**
	 * Slices ALERTTIME as yyyyMMddHHmm. Characters 4–6 give the month, minus one, because the
	 * picker takes zero-based months: "12" becomes 11.
	 */
	private void editNotiTime(int pos)
	{
		CNextSeeNoti cNextSeeNoti = myNextSeeNotiList.get(pos);
		iNotiEditPos = pos;

		String strDT = cNextSeeNoti.ALERTTIME;
		int iYear = Integer.valueOf(strDT.substring(0, 4));
		int iMonth = Integer.valueOf(strDT.substring(4, 6)) - 1;
		int iDay = Integer.valueOf(strDT.substring(6, 8));
		int iHach = Integer.valueOf(strDT.substring(8, 10));
		int iMin = Integer.valueOf(strDT.substring(10, 12));

		ShowDialogFragment(AlertDialogFragment.TYPE_DATE_TIME_PICKER, iYear, iMonth, iDay, iHach, iMin);
	}

	/**
	 * The dialog is shown only when no fragment with this tag exists, so repeated taps do not
	 * stack dialogs. A type without a case leaves dialog null, and nothing is shown.
	 */
	private void ShowDialogFragment(byte DialogType, int iDatePickerYear, int iDatePickerMonth, int iDatePickerDay,
									int iTimePickerHour, int iTimePickerMinute)
	{
		if (CheckDialogIsDismiss("AlertDialogFragment" + DialogType))
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			String strBTPositive = "確定";
			String strBTNegative = "取消";
			AlertDialogFragment dialog = null;

			switch (DialogType)
			{
				// date/time picker dialog
				case 2:
					dialog = AlertDialogFragment.newDateTimePickerDialog(strBTPositive, strBTNegative, iDatePickerYear, iDatePickerMonth, iDatePickerDay, iTimePickerHour, iTimePickerMinute);
					break;
			}

			if (dialog != null)
			{
				dialog.setOnDialogFragmentListener(this);
				dialog.show(fragmentManager,	"AlertDialogFragment" + DialogType);
			}
		}
	}

	@Override
	public void onDialogFragmentClick(int DialogType, int which, String strDateTime)
	{
		// Only the positive button of the date-time picker changes anything; cancelling leaves the
		// list as it was.
		if (DialogType == AlertDialogFragment.TYPE_DATE_TIME_PICKER  &&	which == DialogInterface.BUTTON_POSITIVE)
		{
			//strDateTime format: year/month(zero-based)/day/hour/minute
			Log.v("dateTime", strDateTime);
			String splitStr[] = strDateTime.split("/");

			for (int i = 0;	i < splitStr.length; i++)
			{
				Log.v(String.valueOf(i), splitStr[i]);
			}

			int iYear = Integer.parseInt(splitStr[0]);
			int iMonth = Integer.parseInt(splitStr[1]);
			int iDay = Integer.parseInt(splitStr[2]);
			int iHour = Integer.parseInt(splitStr[3]);
			int iMin = Integer.parseInt(splitStr[4]);
			// Rebuilds yyyyMMddHHmm and adds 1 back to the zero-based month. For example, month 0,
			// day 7, hour 9 and minute 5 become "01", "07", "09" and "05".
			String strDT =
					String.format("%04d", iYear) +
							String.format("%02d", iMonth + 1) +
							String.format("%02d", iDay) +
							String.format("%02d", iHour) +
							String.format("%02d", iMin);
			Log.v("strDT", strDT);

			CNextSeeNoti cNextSeeNoti = myNextSeeNotiList.get(iNotiEditPos);

			// A new entry copies only NO_BAG and the date range with the new time. NOTIFYID is
			// left unset; setNextSeeRemind assigns a fresh one on save.
			final CNextSeeNoti data = new CNextSeeNoti();
			data.ALERTTIME = strDT;
			data.NO_BAG = cNextSeeNoti.NO_BAG;
			data.DATE_START = cNextSeeNoti.DATE_START;
			data.DATE_END = cNextSeeNoti.DATE_END;

			Log.v("NEW ALERTTIME",data.ALERTTIME);

			myNextSeeNotiList.set(iNotiEditPos,data);
			reloadList();
		}
	}

	/**
	 * True when no fragment with this tag is attached, meaning that dialog is not open.
	 */
	private boolean CheckDialogIsDismiss(String FlagName)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment dialog = fragmentManager.findFragmentByTag(FlagName);
		return dialog == null;
	}

	/**
	 * Caches one row's child views so getView can rebind them without looking them up again.
	 */
	public final class ViewHolder
	{
		TextView txtALERTTIME;
		TextView txtBagNumber;
		Button btnDelete;
		Button btnChange;
	}
}
