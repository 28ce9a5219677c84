/*
 * Base activity that gives subclasses shared dialog helpers and Republic of China (ROC) calendar
 * date formatting. Message dialogs and the progress dialog are kept in fields so they can be
 * dismissed or reused. The date picker opens as a tagged fragment and returns its result through
 * onDialogFragmentClick, which stores the year, month and day, builds a padded birth string, and
 * passes an ROC string and a Gregorian (+1911) string to the overridable onPickerSelected hook.
 * bindUI wires the back button to onClick, which finishes the activity.
 */
package tw.com.valrolin.tpech;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import tw.com.valrolin.tpech.M17_Escort_Remind.ICallback;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class BaseFragmentActivity extends MyFragmentActivity implements OnDialogFragmentListener, View.OnClickListener {
    /**
     * The alert dialog currently shown; set when a dialog is built and cleared when its OK or yes
     * button is pressed.
     */
    protected AlertDialog mAlertDialog;
    /**
     * Last picked date, seeded with defaults for the first picker; mMonth is zero-based, since
     * every formatter here adds 1 before printing it.
     */
    protected int mYear = 50;
    protected int mMonth = 5;
    protected int mDay = 15;
    /**
     * Birth string built by onDialogFragmentClick: a padded ROC year followed by a two-digit month
     * and day.
     */
    private String mBirth = null;
    /**
     * Single shared progress dialog; null means none is shown, so showBaseProgressDialog creates
     * it and hideBaseProgressDialog resets it.
     */
    ProgressDialog baseProgressDialog = null;

    /**
     * 用來邦定介面功能
     */
    protected void bindUI() {

        // The layout must contain button_back; otherwise findViewById returns null and this call
        // throws.
        findViewById(R.id.button_back).setOnClickListener(this);
    }

    protected void showErrMessage(String errMsg1, String errMsg2) {
        showMessageDlg(errMsg1, errMsg2);
    }

    /**
     * @param errMsg 錯誤訊息
     */
    protected void showMessageDlg(String errMsg) {
        showMessageDlg("", errMsg);
    }

    /**
     * @param appMsg 訊息
     * @param errMsg 錯誤訊息
     */
    protected void showMessageDlg(String appMsg, String errMsg) {
        // setup message dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // appMsg must be non-null because trim() is called on it; a blank value leaves the dialog
        // without a title.
        if (!appMsg.trim().equals("")) {
            builder.setTitle(appMsg);
        }
        builder.setMessage(errMsg);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAlertDialog = null;
            }
        });
        // The dialog is not cancelable, so it closes only through its OK button, which also clears
        // mAlertDialog.
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    protected void showMessageDlg(String errMsg, String errMsg2, ICallback callback) {
        //setup message dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (!errMsg.trim().equals("")) {
            builder.setTitle(errMsg);
        }
        builder.setMessage(errMsg2);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                mAlertDialog = null;
                // The callback runs only for the yes button; the no button has no listener and
                // just closes the dialog.
                callback.onClickListener();


            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * 民國年轉換
     *
     * @param yyyMMdd
     * @return
     */
    protected String TWDateDisplay(String yyyMMdd) {
        // Only a seven-character yyyMMdd string is split, so "1120305" becomes "112/03/05"; any
        // other length comes back unchanged.
        if (yyyMMdd.length() == 7)
            return yyyMMdd.substring(0, 3) + "/" + yyyMMdd.substring(3, 5) + "/" + yyyMMdd.substring(5, 7);
        else
            return yyyMMdd;
    }

    /**
     * show progress dialog
     *
     * @param dialogTitle
     * @param dialogMsg
     */
    protected void showBaseProgressDialog(String dialogTitle, String dialogMsg) {
        // A second call while the dialog is up only replaces its message; the title is applied
        // only when the dialog is first created.
        if (baseProgressDialog == null) {
            // init
            baseProgressDialog = new ProgressDialog(this);
            // set title
            if (!dialogTitle.trim().equals("")) {
                baseProgressDialog.setTitle(dialogTitle);
            }
            // set message
            baseProgressDialog.setMessage(dialogMsg);
            // set cancel
            baseProgressDialog.setCanceledOnTouchOutside(false);
            // show
            baseProgressDialog.show();
        } else {
            // set message
            baseProgressDialog.setMessage(dialogMsg);
        }

    }

    /**
     * show progress dialog
     *
     * @param dialogMsg
     */
    protected void showBaseProgressDialog(String dialogMsg) {
        showBaseProgressDialog("", dialogMsg);
    }

    /**
     * hide progress dialog
     */
    protected void hideBaseProgressDialog() {
        if (baseProgressDialog != null) {
            // dismiss
            baseProgressDialog.dismiss();
            // Reset to null so the next showBaseProgressDialog builds and shows a fresh dialog.
            baseProgressDialog = null;
        }
    }

    protected String TWDateStrDisplay(String yyyMMdd) {

        // Slashes are removed first, so both "112/03/05" and "1120305" reach the seven-digit
        // branch and give the roc string plus "112/03/05".
        String digits = yyyMMdd.replace("/", "");
        if (digits.length() == 7) {
            // 1 get the year, month, day digits
            int mYear = Integer.parseInt(digits.substring(0, 3));
            int mMonth = Integer.parseInt(digits.substring(3, 5));
            String sMonth = mMonth < 10 ? "0" + mMonth : "" + mMonth;
            int mDay = Integer.parseInt(digits.substring(5, 7));
            String sDay = mDay < 10 ? "0" + mDay : "" + mDay;

            // 2 set the string to return
            return (mYear < 0 ? getString(R.string.before_roc) + Math.abs(mYear) : (getString(R.string.roc) + mYear)) + "/" + sMonth + "/" + sDay;
        } else
            return yyyMMdd;
    }

    /**
     * set the birth day
     */
    protected String TWDateString(int mYear, int mMonth, int mDay) {

        // mMonth is zero-based, hence the +1: TWDateString(5, 0, 3) gives month "01", day "03" and
        // year "005", returning "0050103".
        String sMonth = (mMonth + 1) < 10 ? "0" + (mMonth + 1) : "" + (mMonth + 1);
        String sDay = mDay < 10 ? "0" + mDay : "" + mDay;


        String birth_day = String.valueOf(mYear);
        // Years -9 to -1 become "-0" plus the digit, and 0 to 99 are zero-padded to three
        // characters; other values such as 115 or -15 are used as they are, so the result has no
        // fixed length.
        if (mYear < 0 && mYear > -10) {
            birth_day = "-0" + Math.abs(mYear);
        } else if (mYear > -1 && mYear < 10) {
            birth_day = "00" + birth_day;
        } else if (mYear > -1 && mYear < 100) {
            birth_day = "0" + birth_day;
        }

        birth_day += sMonth + sDay;
        return birth_day;

    }

    protected void showDatePicker(byte type, final int from, final int except, final int keep, String et1Str, String et2Str) {

        // The tag includes the type, so each kind of picker can be open at most once;
        // CheckPickerIsDismiss skips the launch while a fragment with that tag exists.
        String TAG_DIALOG_FRAGMENT = "AlertDialogFragment" + type;
        if (CheckPickerIsDismiss(TAG_DIALOG_FRAGMENT)) {
            FragmentManager fm = getSupportFragmentManager();
            AlertDialogFragment newFragment = null;
            // 1: 日期選擇
            if (type == 1) {
                newFragment = AlertDialogFragment.newDatePickerDialog(from, except, keep, et1Str, et2Str);
            }

            if (newFragment != null) {
                newFragment.setOnDialogFragmentListener(this);
                newFragment.show(fm, TAG_DIALOG_FRAGMENT);
            }
        }
    }

    /**
     * 確認 Picker is Dismiss or not
     *
     * @param tag
     * @return true: 尚未打開 : false : 已經Show出來
     */
    private boolean CheckPickerIsDismiss(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(tag) == null;
    }

    @Override
    public void onDialogFragmentClick(int type, int which, final String val) {
        // 1: 日期的點選
        if (type == AlertDialogFragment.TYPE_DATE_PICKER) {
            // val comes as year/month/day with a zero-based month; for example "100/2/9" gives
            // sMonth "03", mBirth "1000309", time "100/03/09", and a date string whose year is 100
            // + 1911 = 2011.
            String[] s = val.split("/");
            mYear = Integer.parseInt(s[0]);
            mMonth = Integer.parseInt(s[1]);
            mDay = Integer.parseInt(s[2]);

            String sMonth = (mMonth + 1) < 10 ? "0" + (mMonth + 1) : "" + (mMonth + 1);
            String sDay = mDay < 10 ? "0" + mDay : "" + mDay;

            // Uses the same padding rules as TWDateString, repeated here so the picked value is
            // stored in mBirth.
            mBirth = String.valueOf(mYear);
            if (mYear < 0 && mYear > -10) {
                mBirth = "-0" + Math.abs(mYear);
            } else if (mYear > -1 && mYear < 10) {
                mBirth = "00" + mBirth;
            } else if (mYear > -1 && mYear < 100) {
                mBirth = "0" + mBirth;
            }

            mBirth += sMonth + sDay;

            String time = mYear + "/" + sMonth + "/" + sDay;
            String date = (mYear + 1911) + "/" + sMonth + "/" + sDay;
            onPickerSelected(time, date);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;

        }
    }

    /**
     * Empty hook for subclasses; it receives the ROC time string and the Gregorian date string
     * from the picker.
     */
    protected void onPickerSelected(String time, String date) {

    }
}
