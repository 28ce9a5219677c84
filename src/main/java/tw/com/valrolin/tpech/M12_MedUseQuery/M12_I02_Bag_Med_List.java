package tw.com.valrolin.tpech.M12_MedUseQuery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedNotiH;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedWebService;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CNextSeeNoti;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CNotificationID;
import tw.com.valrolin.tpech.R;

/**
 * The medicines of one bag, fetched by WS13_PHA_Auth with either ID + birthday + visit date or the
 * bag's bar code. A row opens M12_I03 to set its reminders, and its clock shows once it has some.
 * Below the medicines come the next-visit periods of strLongDate ("yyyMMdd~yyyMMdd" in ROC dates,
 * joined by ","). Each period can carry one alarm, by default at 09:00 on its first day; a change
 * is saved at once into NEXTSEE_NOTIFICATION, where M12_I10 lists it.
 */
public class M12_I02_Bag_Med_List extends Activity {
    private ListView myListView;
    private ListView lstNextSee;
    private ArrayAdapter<CMedNotiH> myAdapter;
    private ArrayAdapter<CNextSeeNoti> nextSeeAdapter;
    private SQLiteDatabase db;
    private ProgressDialog myDialog;
    private TextToSpeech textToSpeech;
    private TimePickerDialog timePicker;
    private int iNextSeeEditPos;

    private String birthday, regData, idNumber, bagBarCode, hospitalID;
    private final CMedWebService myWebService = new CMedWebService();
    private CMedNotiH[] myMedList = new CMedNotiH[0];
    /** An empty ALERTTIME means the period has no alarm, as in M12_I10. */
    private final List<CNextSeeNoti> myNextSeeList = new ArrayList<CNextSeeNoti>();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.m12_i02_bag_med_list);
        // M12_I01 has created the tables before starting this screen.
        db = openOrCreateDatabase("Hospital.db", MODE_PRIVATE, null);
        getBundle();
        initUI();
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reminders may have been changed in M12_I03, so the clocks are redrawn.
        if (myAdapter != null)
            myAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        textToSpeech.stop();
        textToSpeech.shutdown();
        db.close();
    }

    private void getBundle() {
        Bundle bundle = this.getIntent().getExtras();
        birthday = bundle.getString("birthday");
        regData = bundle.getString("regData");
        idNumber = bundle.getString("idNumber");
        bagBarCode = bundle.getString("bagBarCode");
        hospitalID = bundle.getString("hospitalID");
    }

    private void initUI() {
        findViewById(R.id.btn_m12i02_back).setOnClickListener(v -> finish());
        myListView = findViewById(R.id.elst_m12i02_beg_med_list);
        myListView.setOnItemClickListener((a, v, i, l) -> goDetail(i));

        myDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));

        //語音
        textToSpeech = new TextToSpeech(this, status -> {
            if (status != TextToSpeech.ERROR) {
                textToSpeech.setLanguage(Locale.TAIWAN);
                textToSpeech.setSpeechRate((float) 0.7);
            }
        });

        // The chosen time replaces HHmm on the alarm's day and is saved at once.
        timePicker = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, (view, hour, minute) -> {
            CNextSeeNoti item = myNextSeeList.get(iNextSeeEditPos);
            item.ALERTTIME = item.ALERTTIME.substring(0, 8) + String.format("%02d", hour) + String.format("%02d", minute);
            saveNextSee();
        }, 9, 0, true);
    }

    /**
     * The web service runs on a worker thread; the handler, made on the UI thread, shows the result.
     */
    private void getData() {
        myDialog.setTitle("藥袋資料查詢中...");
        myDialog.show();
        final Handler handler = new Handler(message -> {
            myDialog.dismiss();
            // db is closed once the screen is destroyed.
            if (isDestroyed())
                return true;
            showData();
            return true;
        });
        new Thread() {
            @Override
            public void run() {
                myMedList = myWebService.getMedicineInfo(M12_I02_Bag_Med_List.this, idNumber, birthday, regData, hospitalID, bagBarCode);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void showData() {
        if (myMedList.length == 0) {
            Toast.makeText(this, myWebService.strErrMsg, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        initNextSee();
        // Listeners are set on every bind, so a recycled row acts on its current position.
        myAdapter = new ArrayAdapter<CMedNotiH>(this, R.layout.m12_i02_bag_med_list_item, myMedList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.m12_i02_bag_med_list_item, null);

                CMedNotiH aMedData = myMedList[position];
                ((TextView) convertView.findViewById(R.id.txt_m12i02_item_scientificName)).setText(aMedData.SCIENTIFICNAME);
                ((TextView) convertView.findViewById(R.id.txt_m12i02_item_chineseName)).setText(aMedData.MEDICINENAME);
                ((TextView) convertView.findViewById(R.id.txt_m12i02_item_productName)).setText(aMedData.PRODUCTNAME);

                // The small picture (type=s); a tap opens the full one.
                ImageView imgMedPic = convertView.findViewById(R.id.img_m12i02_item_medpic);
                M12_I04_Med_Remind_List.BitmapManager.INSTANCE.loadBitmap("https://websrv01.hospital.example/WebServiceTransform/ESMC/LoadImage?type=s" + "&odr_code=" + aMedData.MEDICINEID + "&sn_sort=1", imgMedPic, 0, 0);
                imgMedPic.setOnClickListener(view -> loadPic(position));
                convertView.findViewById(R.id.btn_m12i02_item_voice).setOnClickListener(view -> Speach(position));
                convertView.findViewById(R.id.btn_m12i02_item_edit).setOnClickListener(view -> goDetail(position));

                // The clock shows when reminders are stored for this bag, medicine, frequency and
                // dose, the key M12_I03 reads them by.
                Cursor c = new CMedNotiH().queryDB(db, aMedData.NO_BAG, aMedData.MEDICINEID, "", aMedData.FREQUENCY, aMedData.DOSE);
                convertView.findViewById(R.id.img_m12i02_clock).setVisibility(c.getCount() > 0 ? View.VISIBLE : View.GONE);
                c.close();
                return convertView;
            }
        };
        myListView.setAdapter(myAdapter);
    }

    /**
     * Builds one row per period of strNextSee, with the alarm already stored for it, and shows them
     * in a footer under the medicines. A part that is not "start~end" is skipped.
     */
    private void initNextSee() {
        for (String range : myWebService.strNextSee.split(",")) {
            String[] dates = range.trim().split("~");
            if (dates.length != 2)
                continue;
            CNextSeeNoti item = new CNextSeeNoti();
            item.NO_BAG = myMedList[0].NO_BAG;
            item.DATE_START = dates[0];
            item.DATE_END = dates[1];
            item.ALERTTIME = "";
            Cursor c = CNextSeeNoti.queryDB(db, item.NO_BAG, item.DATE_START, item.DATE_END);
            if (c.moveToFirst())
                item.ALERTTIME = c.getString(c.getColumnIndex("ALERTTIME"));
            c.close();
            myNextSeeList.add(item);
        }
        if (myNextSeeList.isEmpty())
            return;

        View footerView = getLayoutInflater().inflate(R.layout.m12_i02_bag_med_nextsee_list, null);
        lstNextSee = footerView.findViewById(R.id.lst_m12i02_nextsee);
        nextSeeAdapter = new ArrayAdapter<CNextSeeNoti>(this, R.layout.m12_i02_bag_med_nextsee_item, myNextSeeList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.m12_i02_bag_med_nextsee_item, null);

                CNextSeeNoti item = myNextSeeList.get(position);
                boolean bRemind = !item.ALERTTIME.equals("");
                ((TextView) convertView.findViewById(R.id.txt_m12i02_nextsee_item_date)).setText(CCommon.addSperatorofTWDate(item.DATE_START) + " ~ " + CCommon.addSperatorofTWDate(item.DATE_END));
                convertView.findViewById(R.id.ll_m12i02_nextsee_item_show_alert).setVisibility(bRemind ? View.VISIBLE : View.GONE);
                if (bRemind)
                    ((TextView) convertView.findViewById(R.id.txt_m12i02_nextsee_item_alter_time)).setText(CCommon.addSperatorofTWDateTime(CCommon.DateTimeStr2TwDateTimeStr(item.ALERTTIME)));

                ToggleButton tbRemind = convertView.findViewById(R.id.tb_m12i02_nextsee_item_isremind);
                tbRemind.setChecked(bRemind);
                // Switching on sets the default alarm, 09:00 on the period's first day (ROC date
                // to yyyyMMdd); switching off clears it.
                tbRemind.setOnClickListener(view -> {
                    item.ALERTTIME = ((ToggleButton) view).isChecked() ? CCommon.TWDateStr2DateStr(item.DATE_START) + "0900" : "";
                    saveNextSee();
                });
                convertView.findViewById(R.id.btn_m12i02_nextsee_item_change_time).setOnClickListener(view -> editNextSeeTime(position));
                return convertView;
            }
        };
        lstNextSee.setAdapter(nextSeeAdapter);
        CCommon.setDynamicHeight(lstNextSee);
        myListView.addFooterView(footerView, null, false);
    }

    /**
     * Rewrites this bag's next-visit rows and alarms from myNextSeeList: old alarms are cancelled
     * while their rows still hold the ids, then each period with an alarm is stored with a new id.
     */
    private void saveNextSee() {
        String strBag = myMedList[0].NO_BAG;
        CNextSeeNoti.cancelBagNoti(db, this, strBag);
        CNextSeeNoti.deleteBagNextSee(db, strBag);
        CNotificationID.Init(this);
        for (CNextSeeNoti item : myNextSeeList) {
            if (!item.ALERTTIME.equals("")) {
                CNextSeeNoti.insertNextSeeNoti(db, item);
                item.NOTIFYID = String.valueOf(CNotificationID.getID());
                CNextSeeNoti.updateNotifyID(db, item);
                CNextSeeNoti.setAlarm(db, item.NOTIFYID, item.ALERTTIME, this);
            }
        }
        CNotificationID.saveData(this);
        nextSeeAdapter.notifyDataSetChanged();
        CCommon.setDynamicHeight(lstNextSee);
    }

    private void editNextSeeTime(int iPos) {
        iNextSeeEditPos = iPos;
        String strAlertTime = myNextSeeList.get(iPos).ALERTTIME;
        timePicker.setTitle("請選擇提醒時間");
        timePicker.updateTime(Integer.valueOf(strAlertTime.substring(8, 10)), Integer.valueOf(strAlertTime.substring(10, 12)));
        timePicker.show();
    }

    private void goDetail(int iPos) {
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("bagNumber", myMedList[iPos].NO_BAG);
        bundle.putSerializable("MedicineInfo", myMedList[iPos]);

        Intent intent = new Intent(this, M12_I03_Bag_Med_Detail.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadPic(int iPos) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", "https://websrv01.hospital.example/WebServiceTransform/ESMC/LoadImage?odr_code=" + myMedList[iPos].MEDICINEID + "&sn_sort=1");
        bundle.putString("Title", myMedList[iPos].MEDICINENAME);

        Intent intent = new Intent(this, M12_I09_Med_Pic.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A tap while speaking only stops the speech; otherwise name, dose, frequency and memo are read.
     */
    private void Speach(int iPos) {
        if (textToSpeech.isSpeaking())
            textToSpeech.stop();
        else {
            CMedNotiH item = myMedList[iPos];
            String strSpeech = item.MEDICINENAME + "," + item.DOSE + "," + item.FREQUENCYNAME + "," + item.MEMO;
            textToSpeech.speak(strSpeech, TextToSpeech.QUEUE_FLUSH, null);
        }
    }
}
