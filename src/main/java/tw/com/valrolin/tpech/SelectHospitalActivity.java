/*
 * Hospital selection screen. Buttons 0–4 load a hospital string array from resources and pass it
 * to goMainmenu, which opens MainMenuActivity with the array under "HOSPITAL". Buttons 5 and 6
 * open SelectHospitalSubActivity with SUB 0 or 1, button 7 opens M13_I01_VisitQR, and button 8
 * opens SelectHospitalOutsideActivity. Once the permission request resolves either way,
 * checkHospital looks up a saved hospitalId in the "SelectedHosp" preferences; if getHospital
 * finds it, the screen goes straight to the main menu.
 */
package tw.com.valrolin.tpech;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tw.com.valrolin.tpech.M13_VisitQR.M13_I01_VisitQR;
import tw.com.valrolin.tpech.utility.AppHelper;
import tw.com.valrolin.tpech.utility.IPermission;
import tw.com.valrolin.tpech.utility.model.HospitalData;

/**
 * 選擇院所頁
 */
public class SelectHospitalActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Set in onCreate before any click listener is attached; onClick reads hospital arrays through
     * it.
     */
    private Resources mResources;

    @Override
    protected int getLayout() {
        return R.layout.selecthospital;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.choose_branch);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hidden because this is the first selection screen.
        findViewById(R.id.button_back).setVisibility(View.GONE);

        mResources = getResources();
        findViewById(R.id.button_main_0).setOnClickListener(this);
        findViewById(R.id.button_main_1).setOnClickListener(this);
        findViewById(R.id.button_main_2).setOnClickListener(this);
        findViewById(R.id.button_main_3).setOnClickListener(this);
        findViewById(R.id.button_main_4).setOnClickListener(this);
        findViewById(R.id.button_main_5).setOnClickListener(this);
        findViewById(R.id.button_main_6).setOnClickListener(this);
        findViewById(R.id.button_main_7).setOnClickListener(this);
        findViewById(R.id.button_main_8).setOnClickListener(this);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        findViewById(R.id.button_twpay).setVisibility(View.INVISIBLE);//隱藏
        // Both outcomes call checkHospital, so a denied permission does not block the jump to a
        // saved hospital.
        setMIPermission(new IPermission() {
            @Override
            public void onPermissionGranted() {
                checkHospital();
            }

            @Override
            public void onPermissionDenied() {
                checkHospital();
            }
        });
        // In this class checkHospital runs only from these callbacks, so when getMIPermission
        // returns null the saved hospital is not checked.
        if (getMIPermission() != null) {
            requestPermissions(getMIPermission());
        }
    }

    /**
     * 檢查是否有選定上次紀錄的院所
     */
    private void checkHospital() {
        SharedPreferences selectedHosp = getSharedPreferences("SelectedHosp", MODE_PRIVATE);
        if(selectedHosp != null && !selectedHosp.getString("hospitalId", "").isEmpty()) {
            String[] hospitals = getHospital(selectedHosp.getString("hospitalId", ""));
            // getHospital returns an empty array when the id is not found and 8 entries when it
            // is, so only a match navigates.
            if(hospitals.length == 8) {
                goMainmenu(hospitals);
            }
        }
    }

    private void showMessageDlg(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A blank or whitespace-only title is left off, and the dialog cannot be cancelled, so
        // only OK closes it.
        if(!title.trim().equals("")){
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    @Override
    public void onClick(View view) {
        String[] hospital = null;

        switch (view.getId()) {
            case R.id.button_main_0:
                hospital = mResources.getStringArray(R.array.hospital_info_0);
                break;
            case R.id.button_main_1:
                hospital = mResources.getStringArray(R.array.hospital_info_1);
                break;
            case R.id.button_main_2:
                hospital = mResources.getStringArray(R.array.hospital_info_2);
                break;
            case R.id.button_main_3:
                hospital = mResources.getStringArray(R.array.hospital_info_3);
                break;
            case R.id.button_main_4:
                hospital = mResources.getStringArray(R.array.hospital_info_4);
                break;
            case R.id.button_main_5: {
                Bundle bundle = new Bundle();
                bundle.putInt("SUB", 0);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, SelectHospitalSubActivity.class);
                startActivity(intent);
                return;
            }
            case R.id.button_main_6: {
                Bundle bundle = new Bundle();
                bundle.putInt("SUB", 1);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, SelectHospitalSubActivity.class);
                startActivity(intent);
                return;
            }
            case R.id.button_main_7: {
                hospital = mResources.getStringArray(R.array.hospital_info_9);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, M13_I01_VisitQR.class);
                startActivity(intent);
                return;
            }
            case R.id.button_main_8: {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, SelectHospitalOutsideActivity.class);
                startActivity(intent);
                return;
            }
        }
        // Only buttons 0–4 reach this point with an array; an unmatched view id leaves hospital
        // null, and the click does nothing.
        if (hospital != null) {
            goMainmenu(hospital);
        }
    }

    /**
     * <strong>開發備註<strong>: <br>
     * 此方法會取得主院所與子院所所有的院所資料清單並根據使用者所選擇的院所ID來取得他所需要的資料並用String array的格式回傳<br>
     * <p>參數結構:
     * <li>0. 院所ID
     * <li>1. 院所名稱
     * <li>2. 院所地址
     * <li>3-7. 空字串
     *
     * @param hospId
     *        指定院所ID
     * @return String[]
     *
     * @see #goMainmenu(String[])
     */
    private String[] getHospital(String hospId) {
        // Top-level entries that have sub-hospitals are searched only through their subs, never by
        // their own id, while entries without subs are compared directly. The inner break leaves
        // only the inner loop, so the search goes on and a later match would replace result. A
        // found id such as "X" gives [X, name, address, "", "", "", "", ""]. An empty list, or a
        // null or empty id, gives an empty array.
        List<HospitalData> hospitalDataList = AppHelper.Companion.getHospitalDataList();
        List<String> result = new ArrayList<>();
        if(hospitalDataList.isEmpty()) {
            return new String[0];
        }
        if(hospId == null || hospId.isEmpty()) {
            return new String[0];
        }
        loop: for (HospitalData item : hospitalDataList) {
            //內層檢查
            if(item.getSubHosp() != null && !item.getSubHosp().isEmpty()) {
                for (HospitalData item2 : item.getSubHosp()) {
                    if(hospId.equals(item2.getHospId())) {
                        result = new ArrayList<String>() {{
                            add(item2.getHospId());
                            add(item2.getHospName());
                            add(item2.getHospAddress());
                            add("");
                            add("");
                            add("");
                            add("");
                            add("");
                        }};
                        break;
                    }
                }                
            }
            //主檢查
            else {                
                if(hospId.equals(item.getHospId())) {
                    result = new ArrayList<String>() {{
                        add(item.getHospId());
                        add(item.getHospName());
                        add(item.getHospAddress());
                        add("");
                        add("");
                        add("");
                        add("");
                        add("");
                    }};
                    break loop;
                }                
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainMenuActivity in the
     * task, so returning here does not stack a second menu on top of the first.
     */
    private void goMainmenu(String[] hospital) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("HOSPITAL", hospital);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainMenuActivity.class);
        startActivity(intent);
    }

}
