/*
 * Shows today's medication reminders, grouped by alert time, from the local SQLite database. Each
 * time onResume runs, it queries today's alert times and builds one radio button per time inside a
 * horizontal scroll view. Checking a button refills myMedNotiHList_Display with that time's rows
 * and rebinds the list adapter. Each row shows names and a thumbnail fetched over HTTPS on its own
 * thread while a progress dialog counts pending loads. Rows also offer TextToSpeech playback and
 * open the detail and picture screens. Delete-all cancels the stored alarms, then calls both
 * delete helpers with empty filters and rebuilds the buttons; db is opened in onCreate and closed
 * in onDestroy.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Collections;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedNotiD;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedNotiH;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedUseNotification;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CNextSeeNoti;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CNotificationID;
import tw.com.valrolin.tpech.MyConnection;
import tw.com.valrolin.tpech.R;

/**
 * Button clicks for back, next-visit and delete-all all arrive in onClick below; list rows, radio
 * buttons and dialogs use their own listeners.
 */
public class M12_I04_Med_Remind_List extends Activity implements View.OnClickListener {
    private View btnBack;
    private Button btnDeleteAll;
    private Button btnToRegRec, btnToNorices, btnToNextSeeRemind;
    private Button btnEdit, btnSave;
    private boolean bEditMode;
    private ListView myListView;
    public List<CMedNotiH> myMedNotiHList = new ArrayList<CMedNotiH>();
    /**
     * Rows for the currently checked alert time. changeRadio empties and refills it, and the
     * adapter reads it by position, so every position handed to goDetail, loadPic, Speach or
     * editNotiTime indexes into this list.
     */
    public List<CMedNotiH> myMedNotiHList_Display = new ArrayList<CMedNotiH>();


    /**
     * Today's alert times as four-character HHmm strings, in cursor order. Entry i matches radio
     * button i in rgp, so a checked button maps to its time by child index.
     */
    private String[] aTime2MedUse;
    private SQLiteDatabase db;
    /**
     * strDefaultTime is compared against aTime2MedUse entries in select1stRadio to choose which
     * button starts checked.
     */
    private String hospital, hospitalName, strDefaultTime;
    private RadioGroup rgp;
    private HorizontalScrollView scv_buttons;
    /**
     * Shared by loadImage, which shows it while thumbnails download, and doSave, which shows it
     * during the database rewrite.
     */
    private ProgressDialog myDialog;
    /**
     * Number of thumbnail threads that have not yet reported back; the dialog is dismissed when it
     * returns to zero. It changes only on the thread that calls loadImage, because the callback
     * handler is created there.
     */
    private int pendingImageLoads;
    private TextToSpeech textToSpeech;

    /**
     * initDB must run first because every later query uses db. The radio buttons are built in
     * onResume, which the platform calls after onCreate, so rgp and myDialog already exist by
     * then.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.m12_i04_med_remind_list);
        initDB();
        getBundle();
        initUI();
        Log.v("Log", "Start genTimeButton");
    }

    @Override
    public void onResume() {
        super.onResume();
        // genTimeButton only rebinds the list when today has alert times, so clearing the adapter
        // here keeps stale rows off screen when none remain.
        myListView.setAdapter(null);
        genTimeButton();
    }

    /**
     * The speech engine is stopped and released and the dialog dismissed before db is closed,
     * since the dialog and engine are tied to this activity's lifetime.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        textToSpeech.stop();
        textToSpeech.shutdown();
        myDialog.dismiss();
        db.close();
    }

    /**
     * A fresh adapter makes the ListView read getCount again from myMedNotiHList_Display.
     */
    private void reloadList() {
        MyAdapter myAdapter = new MyAdapter(this);
        myListView.setAdapter(myAdapter);
    }


    /**
     * Loads the rows for alert time iIndex. queryDB receives today's date as yyyyMMdd and
     * aTime2MedUse[iIndex] as two of its arguments. For example, index 1 with times
     * {"0800","1200"} loads today's rows whose alert time is "1200".
     */
    private void changeRadio(int iIndex){
        String today;

        // Removing the list from itself empties it, so rows from the previously checked time do
        // not remain.
        myMedNotiHList_Display.removeAll(myMedNotiHList_Display);
        CMedNotiH notiH = new CMedNotiH();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        today = df.format(cal.getTime());
        Cursor c = notiH.queryDB(db,"","",today,"",aTime2MedUse[iIndex],"");
        // The loop runs getCount times and advances with moveToNext, so each cursor row becomes
        // exactly one entry.
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                CMedNotiH myNotie = new CMedNotiH();
                myNotie.NO_BAG = c.getString(c.getColumnIndex("NO_BAG"));
                myNotie.MEDICINEID = c.getString(c.getColumnIndex("MEDICINEID"));
                myNotie.SCIENTIFICNAME = c.getString(c.getColumnIndex("SCIENTIFICNAME"));
                myNotie.MEDICINENAME = c.getString(c.getColumnIndex("MEDICINENAME"));
                myNotie.ALERTTIME = c.getString(c.getColumnIndex("ALERTTIME"));
                myNotie.DATESTART = c.getString(c.getColumnIndex("DATESTART"));
                myNotie.DATEEND = c.getString(c.getColumnIndex("DATEEND"));
                myNotie.DOSE = c.getString(c.getColumnIndex("DOSE"));
                myNotie.FREQUENCY = c.getString(c.getColumnIndex("FREQUENCY"));
                myNotie.dosList = c.getString(c.getColumnIndex("DOSELIST"));
                myNotie.PRODUCTNAME = c.getString(c.getColumnIndex("PRODUCTNAME"));
                myNotie.FREQUENCYNAME = c.getString(c.getColumnIndex("FREQUENCYNAME"));
                myNotie.GRINDMARK = c.getString(c.getColumnIndex("GRINDMARK"));
                myNotie.GRINDQTY = c.getString(c.getColumnIndex("GRINDQTY"));
                myNotie.PERIODTIMES = c.getString(c.getColumnIndex("PERIODTIMES"));
                myNotie.PERIODHOUR = c.getString(c.getColumnIndex("PERIODHOUR"));
                myNotie.PERIODDAY = c.getString(c.getColumnIndex("PERIODDAY"));
                myNotie.MEMO = c.getString(c.getColumnIndex("MEMO"));
                myNotie.ISSELFBUY = c.getString(c.getColumnIndex("ISSELFBUY"));
                myNotie.CONTENTURL = c.getString(c.getColumnIndex("CONTENTURL"));
                myNotie.VIDEOURL = c.getString(c.getColumnIndex("VIDEOURL"));

                myMedNotiHList_Display.add(myNotie);
                c.moveToNext();
            }

        }
        // The cursor is closed before rebinding; the list already holds copies of every column it
        // needs.
        c.close();
        reloadList();
    }

    /**
     * Rebuilds the time buttons from today's alert times. select1stRadio then checks one button,
     * which fires the group listener and calls changeRadio to fill the list.
     */
    private void genTimeButton() {
        String today;
        Cursor c;
        int i;

        CMedNotiH notiH = new CMedNotiH();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        today = df.format(cal.getTime());
        // The cursor size fixes the array length, so the array and the button group always have
        // the same count.
        c = notiH.queryDBAlertTime(db,today);

        aTime2MedUse = new String[c.getCount()];
        //動態產生ButtonGroup
        RadioButton rdoItem;
        // 依螢幕密度換算按鈕寬度
        final float fScale = this.getResources().getDisplayMetrics().density;
        // Converts 85 dp to pixels with rounding: at density 2.0 this gives 170.5, truncated to
        // 170 px.
        int iButtonWidth = (int)(85 * fScale + 0.5f);
        // Clearing the group first keeps repeated onResume calls from stacking duplicate buttons.
        rgp.removeAllViews();

        // Delete-all is offered only when today has at least one alert time.
        if (c.getCount()==0)
            btnDeleteAll.setVisibility(View.GONE);
        else
            btnDeleteAll.setVisibility(View.VISIBLE);

        if (c.moveToFirst()) {
            for (i = 0; i < c.getCount(); i++) {
                aTime2MedUse[i] = c.getString(c.getColumnIndex("ALERTTIME"));
                // Expects at least four characters: "0830" is shown as "08:30". A shorter value
                // throws here.
                String h = aTime2MedUse[i].substring(0,2);
                String m = aTime2MedUse[i].substring(2,4);
                rdoItem = new RadioButton(this);
                rdoItem.setText(h+":"+m);
                // Ids run 0..n-1 in insertion order, matching the index in aTime2MedUse.
                rdoItem.setId(i);

                rdoItem.setBackgroundResource(R.drawable.radio);
                // With the default check circle removed, the radio background drawable becomes the
                // whole visible button.
                rdoItem.setButtonDrawable(null);
                rdoItem.setGravity(Gravity.CENTER);
                rdoItem.setTextColor(getResources().getColor(R.color.normalTextColor));
                rdoItem.setWidth(iButtonWidth);


                RadioGroup.LayoutParams myLayoutParams=new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT
                );
                //--- 設置margin
                myLayoutParams.setMargins(0, 0, 0, 0);
                rdoItem.setLayoutParams(myLayoutParams);

                rgp.addView(rdoItem);//Adds this view as a child of this view group.
                c.moveToNext();
            }
            // Only reached when at least one button exists, which select1stRadio relies on when it
            // checks child 0.
            select1stRadio();
            reloadList();
        }
        c.close();
    }


    /**
     * Appends today's rows to myMedNotiHList, copying only nine columns. The list is not cleared
     * first, so each call adds the rows again.
     */
    private void getDB() {
        String today;
        Cursor c;
        int i;

        CMedNotiH notiH = new CMedNotiH();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        today = df.format(cal.getTime());
        c = notiH.queryDB(db,"","",today,"","");
        if (c.moveToFirst()) {
            for (i = 0; i < c.getCount(); i++) {
                CMedNotiH myNotie = new CMedNotiH();
                myNotie.NO_BAG = c.getString(c.getColumnIndex("NO_BAG"));
                myNotie.MEDICINEID = c.getString(c.getColumnIndex("MEDICINEID"));
                myNotie.SCIENTIFICNAME = c.getString(c.getColumnIndex("SCIENTIFICNAME"));
                myNotie.MEDICINENAME = c.getString(c.getColumnIndex("MEDICINENAME"));
                myNotie.ALERTTIME = c.getString(c.getColumnIndex("ALERTTIME"));
                myNotie.DATESTART = c.getString(c.getColumnIndex("DATESTART"));
                myNotie.DATEEND = c.getString(c.getColumnIndex("DATEEND"));
                myNotie.DOSE = c.getString(c.getColumnIndex("DOSE"));
                myNotie.FREQUENCY = c.getString(c.getColumnIndex("FREQUENCY"));
                myMedNotiHList.add(myNotie);
                c.moveToNext();
            }
        }

    }

    /**
     * Opens the picture screen for the row at position, passing the full-size image address built
     * from MEDICINEID, and MEDICINENAME as the title.
     */
    private void loadPic(int position) {
        Bundle bundle = new Bundle();

        CMedNotiH medInfo = myMedNotiHList_Display.get(position);
        bundle.putString("URL", "https://websrv01.hospital.example/WebServiceTransform/ESMC/LoadImage?odr_code=" + medInfo.MEDICINEID + "&sn_sort=1");
        bundle.putString("Title", medInfo.MEDICINENAME);

        Intent intent = new Intent(this, M12_I09_Med_Pic.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


        /**
         * Opens the app-private database file and runs the three table helpers before any query in
         * this screen uses their tables.
         */
        private void initDB() {
        db = this.openOrCreateDatabase("Hospital.db", Context.MODE_PRIVATE, null);
        CMedNotiH.CreateAndAlterNotiHTable(db);
        CMedUseNotification.createUpdateTable(db);
        CNextSeeNoti.createUpdateTable(db);
    }
    /**
     * Requires the launching intent to carry extras. getExtras returns null otherwise, and the
     * getString calls below would throw.
     */
    private void getBundle() {
        Bundle bundle = this.getIntent().getExtras();
        hospital = bundle.getString("HospitalID");
        hospitalName = bundle.getString("HospitalName");
        // A missing extra (the medicine-service menu sends none) acts like "": the first time is
        // checked.
        strDefaultTime = bundle.getString("RemindTime", "");
    }

    /**
     * Passes the whole entry as a Serializable extra, plus its bag number and an empty hospital
     * id, to the detail screen.
     */
    private void goDetail(int iPos) {
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", "");
        CMedNotiH medInfo = myMedNotiHList_Display.get(iPos);
        bundle.putString("bagNumber", medInfo.NO_BAG);
        bundle.putSerializable("MedicineInfo", medInfo);

        Intent intent = new Intent(this, M12_I03_Bag_Med_Detail.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initUI() {
        btnBack = findViewById(R.id.button_back);
        btnBack.setOnClickListener(this);

        TextView txtTitle = findViewById(R.id.textView_title);
        txtTitle.setText(R.string.MedRemind);

        btnDeleteAll = findViewById(R.id.btn_m12i04_delete_all);
        btnDeleteAll.setOnClickListener(this);

        myListView = findViewById(R.id.lst_m12i04_notices);
        // The row position indexes myMedNotiHList_Display, the same list the adapter draws from.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long l) {
                goDetail(i);
            }});

        bEditMode = false;
        Log.v("Log", "3");

        // The picker starts at the static hour and minute. Its listener replaces the entry at
        // iNotiEditPos with a copy carrying the new time, for example 9 and 5 become "0905". Only
        // the nine fields below are copied into the new entry. The change stays in memory until
        // doFinishDBProcess writes the list.
        timePicker = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                hour = selectedHour;
                minute = selectedMinute;
                Log.v("Hour Select :", String.valueOf(hour));
                Log.v("Minute Select :", String.valueOf(minute));
                CMedNotiH edited = myMedNotiHList_Display.get(iNotiEditPos);
                CMedNotiH newBean = new CMedNotiH();
                newBean.ALERTTIME = String.format("%02d",hour) +String.format("%02d",minute);
                newBean.NO_BAG      = edited.NO_BAG;
                newBean.MEDICINEID  = edited.MEDICINEID;
                newBean.SCIENTIFICNAME  = edited.SCIENTIFICNAME;
                newBean.MEDICINENAME = edited.MEDICINENAME;
                newBean.DATESTART   = edited.DATESTART;
                newBean.DATEEND     = edited.DATEEND;
                newBean.DOSE        = edited.DOSE;
                newBean.FREQUENCY   = edited.FREQUENCY;
                Log.v("NEW ALERTTIME", newBean.ALERTTIME);
                myMedNotiHList_Display.set(iNotiEditPos, newBean);
                reloadList();

            }
        }, hour, minute, true);
        myDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));



        Log.v("Log", "Start RPG");
        rgp = findViewById(R.id.rdg_m11i08_medUse);

        Log.v("Log", "Start RPG OnCheckedChangeListener");
        // The checked button's child index is its position in aTime2MedUse, because genTimeButton
        // adds buttons in array order.
        rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rbnSelected = group.findViewById(checkedId);
                int iPos = rgp.indexOfChild(findViewById(rgp.getCheckedRadioButtonId()));
                changeRadio( iPos);
            }
        });




        //語音
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.TAIWAN);
                    textToSpeech.setSpeechRate((float) 0.7);
                }
            }
        });

            btnToNextSeeRemind = (Button) findViewById(R.id.btn_m12i04_to_nextsee_remind);
            btnToNextSeeRemind.setOnClickListener(this);
            scv_buttons = findViewById(R.id.hsv_m11i08_times);
    }


    /**
     * smoothScrollBy is relative to the current scroll offset. Posting it 100 ms later lets the
     * newly added buttons be laid out before scrolling, so from offset 0 the view ends at x.
     */
    public void autoSmoothScroll(final int x) {
        scv_buttons.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scv_buttons.smoothScrollBy(x, 0);

            }
        }, 100);
    }


    /**
     * Shared by every instance, because they are static. The last picked hour and minute become
     * the picker's initial time when this activity is next created.
     */
    public TimePickerDialog timePicker;
    static int hour = 0;
    static int minute = 0;

        /**
         * Unchecks every button, then checks the one whose time equals strDefaultTime and scrolls
         * to it. If strDefaultTime is empty, the first button is checked instead. If it is
         * non-empty but matches no time, nothing is checked, so the list stays empty.
         */
        private void select1stRadio(){
            int i;

            final float fScale = M12_I04_Med_Remind_List.this.getResources().getDisplayMetrics().density;
            int iWidth = (int)(85 * fScale + 0.5f);
            int iMagin = (int)(4 * fScale + 0.5f);
            int iScrollPos = 0;

            for (i = 0; i < aTime2MedUse.length; i++) {
                RadioButton rbn = (RadioButton) rgp.getChildAt(i);
                rbn.setChecked(false);
            }

            if (!strDefaultTime.equals("")){
                for (i = 0; i < aTime2MedUse.length; i++) {
                    if (aTime2MedUse[i].equals(strDefaultTime)) {
                        RadioButton rbn = (RadioButton) rgp.getChildAt(i);
                        rbn.setChecked(true);

                        // Estimates the button's left edge as width plus 4 dp per preceding
                        // button: at density 2.0 and i = 3, this is 3*170 + 3*8 = 534 px.
                        iScrollPos = (iWidth * i) + (iMagin * i);
                        Log.v("getLeft",String.valueOf(iScrollPos));
                        autoSmoothScroll(iScrollPos);

                        break;
                    }
                }
            } else {
                ((RadioButton) rgp.getChildAt(0)).setChecked(true);
                autoSmoothScroll(iScrollPos);


            }
        }

    /**
     * Disabling each child as well as the group is what stops taps; the group's own enabled flag
     * does not reach its children.
     */
    private void setRgpReadonly(boolean bReadonly) {
        int i;
        Log.v("SetEndable", String.valueOf(bReadonly));
        rgp.setEnabled(!bReadonly);
        for (i = 0; i < rgp.getChildCount(); i++) {
            (rgp.getChildAt(i)).setEnabled(!bReadonly);
        }
    }


    /**
     * Asks for confirmation first. Only the positive button deletes; the negative button just
     * closes the dialog.
     */
    private void doDeleteAll() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("請問是否刪除所有用藥提醒？");
        dialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            doDeleteAllReal();
            }
        });
        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * cancelAlarm must run before the delete helpers, because it reads the stored notification ids
     * from the very rows being deleted.
     */
    private void doDeleteAllReal() {
        cancelAlarm();
        new CMedNotiD().doDBDelete(db,"","","","","");
        new CMedNotiH().doDBDelete(db,"","","","","");
        myMedNotiHList_Display.removeAll(myMedNotiHList_Display);
        myListView.setAdapter(null);
        genTimeButton();
    }


        /**
         * Passes the hospital id and name under lower-camel keys, unlike the keys getBundle reads.
         */
        public void toM12I10() {
            Bundle bundle = new Bundle();
            bundle.putString("hospital", hospital);
            bundle.putString("hospitalName", hospitalName);
            Intent intent = new Intent(this, M12_I10_NextSee_Remind_List.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.btn_m12i04_to_nextsee_remind:
                toM12I10();
                break;
            case R.id.btn_m12i04_delete_all:
                doDeleteAll();
                break;
        }
    }

    /**
     * Shows the progress dialog, then cancels alarms and rewrites the rows on a worker thread. The
     * handler is created here on the calling thread's looper, so genTimeButton and the dismiss run
     * back on that thread once the worker posts its message.
     */
    private void doSave() {
        myDialog.setTitle("用藥提醒處理中...");
        myDialog.show();

        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                genTimeButton();
                myDialog.dismiss();
            }
        };
        // 開啟一個新執行緒執行耗時的資料庫處理
        new Thread() {
            @Override
            public void run() {
                cancelAlarm();
                doFinishDBProcess();
                // 向handler發訊息
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Replaces every stored reminder for the checked alert time with the current display list.
     * Each entry is then expanded into one detail row per day. Finally, every row returned by
     * getAlertsFromNow gets a fresh notification ID and an alarm.
     */
    private void doFinishDBProcess(){
        // Requires a checked time button. Its index selects the alert time whose rows are
        // replaced.
        int iPos = rgp.indexOfChild(findViewById(rgp.getCheckedRadioButtonId()));
        String timeTohandle = aTime2MedUse[iPos];
        int i;

        CMedNotiD myPlans = new CMedNotiD();
        // Detail and header rows for this time are deleted before reinsertion, so saving twice
        // does not duplicate them.
        myPlans.doDBDelete(db, "", "", timeTohandle, "", "");
        CMedNotiH notiH = new CMedNotiH();
        notiH.doDBDelete(db, "", "", timeTohandle, "", "");

        for (i = 0; i < myMedNotiHList_Display.size(); i++) {
            //Store to database again
            CMedNotiH bean = myMedNotiHList_Display.get(i);
            // The header row is written with all 21 fields of the in-memory entry.
            bean.doDBInsert(db, bean.NO_BAG, bean.MEDICINEID, bean.SCIENTIFICNAME,
                    bean.MEDICINENAME, bean.ALERTTIME, bean.DATESTART, bean.DATEEND,
                    bean.DOSE, bean.FREQUENCY, bean.dosList, bean.PRODUCTNAME,
                    bean.FREQUENCYNAME, bean.GRINDMARK, bean.GRINDQTY, bean.PERIODTIMES,
                    bean.PERIODHOUR, bean.PERIODDAY, bean.MEMO, bean.ISSELFBUY,
                    bean.CONTENTURL, bean.VIDEOURL);

            String curDateStr;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String startDate = bean.DATESTART;
            String endDate = bean.DATEEND;
            Calendar start = Calendar.getInstance();
            // If a date fails to parse, the stack trace is printed and the Calendar keeps the
            // current time.
            try {
                start.setTime(sdf.parse(startDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar counter = Calendar.getInstance();
            try {
                counter.setTime(sdf.parse(startDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar end = Calendar.getInstance();
            try {
                end.setTime(sdf.parse(endDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Inclusive day loop: a start and end three days apart produce four detail rows, and
            // an end before the start produces none. Each row's key is yyyyMMdd followed by the
            // HHmm alert time, 12 characters in all.
            while (! end.getTime().before(counter.getTime())  ) {
                curDateStr = sdf.format(counter.getTime());
                String datenotie = curDateStr + bean.ALERTTIME;
                myPlans.insertDB(db, bean.NO_BAG, bean.MEDICINEID, bean.ALERTTIME,
                        "0", datenotie, bean.FREQUENCY, bean.DOSE);
                counter.add(Calendar.DATE, 1);
            }
        }

        String strMedName = "";
        // Init runs before any getID and saveData after the loop, so the ids handed out here
        // persist for the next run.
        CNotificationID.Init(this);
        //更新 update
        Cursor c;
        c = myPlans.getAlertsFromNow(db,"");
        if (c.moveToFirst()){
            do{
                String NO_BAG    =  c.getString(c.getColumnIndex("NO_BAG"));
                String DATENOTI  =  c.getString(c.getColumnIndex("DATENOTI"));

                // Collects every medicine due for this bag at this moment into one alarm text.
                Cursor cMedName = myPlans.getMedNameofNoti(db,NO_BAG,DATENOTI);
                strMedName = "";
                if (cMedName.moveToFirst()){
                    do{
                        if (!strMedName.equals(""))
                            strMedName += "\n";
                        // Lines are joined with "\n", for example two medicines give two lines of
                        // name plus dose.
                        strMedName += cMedName.getString(cMedName.getColumnIndex("MEDICINENAME")).trim() + " 劑量：" + cMedName.getString(cMedName.getColumnIndex("DOSE")).trim();
                    } while (cMedName.moveToNext());
                }
                cMedName.close();

                Log.v("strMedName", strMedName);

                // The new id is stored in the detail row before the alarm is set, so cancelAlarm
                // can later find it through the NOFIID column.
                String strNotificationID = String.valueOf(CNotificationID.getID());
                myPlans.updateNotiID(db, NO_BAG, DATENOTI, strNotificationID);
                CMedNotiH bean = new CMedNotiH();
                CMedNotiD.setAlarm(db, strNotificationID, DATENOTI, strMedName, getApplicationContext(), bean);

            } while (c.moveToNext());
        }
        c.close();

        CNotificationID.saveData(this);
    }

    /**
     * For each header row returned by queryDB, loads its detail rows by bag, medicine and alert
     * time, then cancels the alarm under each stored NOFIID. With no detail rows, the inner loop
     * does not run.
     */
    private void cancelAlarm(){
        CMedNotiD notiD;
        Cursor c, cc;
        String strNotiID = "";

        Log.v("cancelAlarm", "===== Start =====");

        CMedNotiH notiH = new CMedNotiH();
        c = notiH.queryDB(db, "", "");
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                notiD = new CMedNotiD();
                cc = notiD.getDBMedNotiD(db,c.getString(c.getColumnIndex("NO_BAG")),c.getString(c.getColumnIndex("MEDICINEID")),c.getString(c.getColumnIndex("ALERTTIME")));
                Log.v("DELETE",c.getString(c.getColumnIndex("NO_BAG")) + "|" + c.getString(c.getColumnIndex("MEDICINEID")) + "|" + c.getString(c.getColumnIndex("ALERTTIME")));
                cc.moveToFirst();
                for (int j = 0; j < cc.getCount(); j++) {
                    strNotiID = cc.getString(cc.getColumnIndex("NOFIID"));
                    CMedNotiD.cancelAlarmReal(db, getApplicationContext(), strNotiID);
                    cc.moveToNext();
                }
                cc.close();
                c.moveToNext();
            }
        }
        c.close();
        Log.v("cancelAlarm", "===== End =====");
    }


    /**
     * Removes the entry from the in-memory list only; the database changes when doFinishDBProcess
     * rewrites the list.
     */
    private void removeAlarm(int iPos){
        Log.v("List", "remove " + String.valueOf(iPos));
        myMedNotiHList_Display.remove(iPos);
        Log.v("List", "Count " + String.valueOf(myMedNotiHList_Display.size()));
        reloadList();
    }

    /**
     * Row position set by editNotiTime and read back by the picker's listener.
     */
    int iNotiEditPos;

    /**
     * Parses the HHmm time into integers, so "0905" gives 9 and 5. Non-digit text makes
     * Integer.valueOf throw. The picker is then opened at that time.
     */
    private void editNotiTime(int iPos){
        iNotiEditPos = iPos;
        CMedNotiH aNotice = myMedNotiHList_Display.get(iPos);
        int h = Integer.valueOf(aNotice.ALERTTIME.substring(0, 2));
        int m = Integer.valueOf(aNotice.ALERTTIME.substring(2, 4));

        timePicker.setTitle("請選擇提醒時間");
        timePicker.updateTime(h, m);
        timePicker.show();
    }

    /**
     * Enum singleton for loading bitmaps. Downloads run on a fixed pool of five threads, and
     * results are cached per URL. imageViews records the latest URL requested for each view, so a
     * finished download is shown only if the view still wants that URL.
     */
    public enum BitmapManager {
        INSTANCE;

        private Bitmap placeholder;

        private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        /**
         * Values are SoftReferences: once the garbage collector clears one, get() returns null and
         * loadBitmap downloads the bitmap again.
         */
        private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
        private final ExecutorService pool = Executors.newFixedThreadPool(5);

        public void setPlaceholder(Bitmap bmp) {
            placeholder = bmp;
        }

        public Bitmap getBitmapFromCache(String url) {
            if (cache.containsKey(url)) {
                return cache.get(url).get();
            }
            return null;
        }

        /**
         * Must be called on a thread with a Looper, because the Handler binds to the caller's
         * thread. A null result shows the placeholder instead.
         */
        public void queueJob(final String url, final ImageView imageView, final int w, final int h) {
            /* Create handler in UI thread. */
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String tag = imageViews.get(imageView);
                    if (tag != null && tag.equals(url)) {
                        if (msg.obj != null) {
                            imageView.setImageBitmap((Bitmap) msg.obj);
                        } else {
                            imageView.setImageBitmap(placeholder);
                            Log.d(null, "fail " + url);
                        }
                    }
                }
            };

            pool.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bmp = downloadBitmap(url, w, h);
                    Message message = Message.obtain();
                    message.obj = bmp;
                    Log.d(null, "Item downloaded: " + url);
                    handler.sendMessage(message);
                }
            });
        }

        /**
         * The URL is recorded before the cache lookup, so any earlier pending job for this view is
         * ignored when it finishes.
         */
        public void loadBitmap(final String url, final ImageView imageView, final int w, final int h) {
            imageViews.put(imageView, url);
            Bitmap bitmap = getBitmapFromCache(url);

            // check in UI thread, so no concurrency issues
            if (bitmap != null) {
                Log.d(null, "Item loaded from cache: " + url);
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageBitmap(placeholder);
                queueJob(url, imageView, w, h);
            }
        }

        /**
         * Reads the whole response into memory, decodes it, and caches only a successful decode.
         * It returns null on any I/O failure, which queueJob turns into the placeholder.
         */
        private Bitmap downloadBitmap(String url, int width, int height) {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                InputStream is = con.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] bArr = getBytes(is);
                Bitmap bm = BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
                bis.close();
                if (bm != null) {
                    bm = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);
                    cache.put(url, new SoftReference<Bitmap>(bm));
                }

                return bm;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Copies the stream in 1024-byte chunks until read returns -1 and returns everything read;
         * the caller closes the stream.
         */
        public static byte[] getBytes(InputStream is) throws IOException {
            int len;
            int size = 1024;
            byte[] buf;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            buf = new byte[size];
            while ((len = is.read(buf, 0, size)) != -1) {
                bos.write(buf, 0, len);
                bos.flush();
            }

            return bos.toByteArray();
        }
    }

    /**
     * Reads myMedNotiHList_Display directly, so the adapter must be replaced, through reloadList,
     * whenever that list changes.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter(Context c){
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return myMedNotiHList_Display.size();
        }

        /**
         * Row views are recycled through the ViewHolder. Listeners are reassigned on every bind so
         * they capture the current position rather than the one the view was first built for.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null){
                convertView = mInflater.inflate(R.layout.m12_i02_bag_med_list_item,null);
                holder = new ViewHolder();
                holder.txtScientificName = (TextView)convertView.findViewById(R.id.txt_m12i02_item_scientificName);
                holder.txtChineseName = (TextView)convertView.findViewById(R.id.txt_m12i02_item_chineseName);
                holder.txtProductName = (TextView)convertView.findViewById(R.id.txt_m12i02_item_productName);
                holder.imgMedPic = (ImageView)convertView.findViewById(R.id.img_m12i02_item_medpic);
                holder.btnEdit = (Button)convertView.findViewById(R.id.btn_m12i02_item_edit);
                holder.btnVoice = (Button)convertView.findViewById(R.id.btn_m12i02_item_voice);
                holder.imgAlarm = (ImageView)convertView.findViewById(R.id.img_m12i02_clock);

                convertView.setTag(holder);
            } else{
                holder = (ViewHolder)convertView.getTag();
            }

            CMedNotiH aMedData = myMedNotiHList_Display.get(position);
            holder.txtScientificName.setText(aMedData.SCIENTIFICNAME);
            holder.txtChineseName.setText(aMedData.MEDICINENAME);
            holder.txtProductName.setText(aMedData.PRODUCTNAME);
            // Every bind starts a new thumbnail thread and bumps the pending counter, so scrolling
            // shows the progress dialog again.
            loadImage("https://websrv01.hospital.example/WebServiceTransform/ESMC/LoadImage?type=s" + "&odr_code=" + aMedData.MEDICINEID + "&sn_sort=1", holder.imgMedPic);

            holder.btnVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Speach(position);
                }
            });

            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edit button opens the detail screen, the same action as tapping the row.
                    goDetail(position);
                }
            });

            // The alarm icon is hidden on every row of this list.
            holder.imgAlarm.setVisibility(View.GONE);

            holder.imgMedPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPic(position);
                }
            });

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    private void toEditMode(){
    }

    private void toMedRemind(){
    }

    private void toNormalMode(){
    }

    private void toNotices(){
    }

    private void toRegRec(){
    }

    /**
     * Holds a row's child views, stored as the row's tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        TextView txtScientificName;
        TextView txtChineseName;
        TextView txtProductName;
        ImageView imgMedPic;
        Button btnEdit;
        Button btnVoice;
        ImageView imgAlarm;
    }



    /**
     * Acts as a toggle: if speech is playing it stops. Otherwise it reads name, dose, frequency
     * name and memo, separated by commas. A null field is spoken as "null" by string
     * concatenation. QUEUE_FLUSH drops anything still queued.
     */
    private void Speach(int iPos){
        CMedNotiH item;
        String strSpeech;

        if (textToSpeech.isSpeaking())
            textToSpeech.stop();
        else {
            item = myMedNotiHList_Display.get(iPos);
            strSpeech = item.MEDICINENAME + ",";
            strSpeech += item.DOSE + ",";
            strSpeech += item.FREQUENCYNAME + ",";
            strSpeech += item.MEMO;
            textToSpeech.speak(strSpeech, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * The view's tag holds the requested URL, so a recycled view ignores a late result for an
     * older URL. The one-element array lets the worker thread hand its bitmap to the callback
     * lambda.
     */
    private void loadImage(final String url, final ImageView imageView) {
        pendingImageLoads++;
        myDialog.show();
        imageView.setTag(url);
        final Bitmap[] bitmap = {null};
        // Created on the calling thread's looper, so the counter, the dialog and the ImageView are
        // touched only there.
        Handler handler = new Handler(message -> {
            pendingImageLoads--;
            if (pendingImageLoads == 0)
                myDialog.dismiss();
            if (url.equals(imageView.getTag()))
                imageView.setImageBitmap(bitmap[0]);
            return true;
        });

        new Thread()
        {
            @Override
            public void run()
            {
                HttpsURLConnection conn = null;
                try {
                    // MyConnection.getContext is called before the connection is opened.
                    MyConnection.getContext(M12_I04_Med_Remind_List.this, "websrv01");
                    URL myFileUrl = new URL(url);
                    conn = (HttpsURLConnection) myFileUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(20 * 1000);
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                }catch (IOException | CertificateException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException e){
                    e.printStackTrace();
                }
                try {
                    InputStream is = conn.getInputStream();
                    try {
                        bitmap[0] = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
                // Sent on success and failure alike, so the pending counter always drops. A failed
                // load sets a null bitmap, which clears the image.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

}
