/*
 * Base Activity for the refill screens that adds modal message dialogs, one reusable progress
 * dialog, and conversions between seven-character YYYMMDD date strings and display text. The
 * dialog helpers keep the shown dialog in a field that the OK handler clears. The progress dialog
 * field pairs show and hide: repeated shows only change the text until hideBaseProgressDialog
 * drops the dialog.
 */
package tw.com.valrolin.tpech.M16_Refill.BaseClass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import tw.com.valrolin.tpech.M17_Escort_Remind.ICallback;
import tw.com.valrolin.tpech.PermissionActivity;
import tw.com.valrolin.tpech.R;

public class CM16Base extends PermissionActivity {

    /**
     * Public wrapper so code outside the subclass can raise the same non-cancelable OK dialog.
     */
    public void showErrMessage(String title, String message) {
        showMessageDlg(title, message);
    }

    /**
     * Holds the latest dialog from these helpers; pressing OK on any of them sets it to null, even
     * if a later dialog is still open.
     */
    protected AlertDialog mAlertDialog;

    protected void showMessageDlg(final String msg) {
        String title = "";
        this.showMessageDlg(title, msg);
    }

    /**
     * A blank or whitespace-only title leaves the dialog untitled; a null title throws, since trim
     * is called on it. Back and outside taps cannot close it, only OK.
     */
    protected void showMessageDlg(final String title, final String msg) {

        AlertDialog.Builder oDlgBuilder = new AlertDialog.Builder(this);
        if (!(title.trim().equals("") )) {
            oDlgBuilder.setTitle(title);
        }
        oDlgBuilder.setMessage(msg);
        oDlgBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                mAlertDialog = null;
            }
        });
        oDlgBuilder.setCancelable(false);
        mAlertDialog = oDlgBuilder.create();
        mAlertDialog.show();
    }

    /**
     * Same dialog, but OK is a neutral button and the callback runs after the dismiss and the
     * field reset; a null callback throws only when OK is pressed.
     */
    protected void showMessageDlg(final String title, final String msg, ICallback callback){
        AlertDialog.Builder oDlgBuilder = new AlertDialog.Builder(this);
        if (!(title.trim().equals("") )) {
            oDlgBuilder.setTitle(title);
        }
        oDlgBuilder.setMessage(msg);
        oDlgBuilder.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                mAlertDialog = null;
                callback.onClickListener();
            }
        });
        oDlgBuilder.setCancelable(false);
        mAlertDialog = oDlgBuilder.create();
        mAlertDialog.show();
    }

    /**
     * @param value 要轉換的民國年日期(YYYMMDD)
     * @return 格式化的日期(YYY/MM/DD)並回傳
     */
    protected String TWDateDisplay(String value){
        String result = value;
        // Only seven-character input is formatted, for example 1120305 becomes 112/03/05; any
        // other length, including an already slashed date, is returned as is.
        if (value.length() == 7) {
            result = value.substring(0, 3) + "/" + value.substring(3, 5) + "/" + value.substring(5, 7);
        }
        return result;
    }

    /**
     * Package-private and shared by both show overloads; non-null means a progress dialog is up.
     */
    ProgressDialog baseProgressDialog = null;
    protected void showBaseProgressDialog(String msg) {
        String title = "";
        this.showBaseProgressDialog(title, msg);
    }

    protected void showBaseProgressDialog(String title, String msg) {
        // A second show while one is up only replaces the message; a new title is ignored until
        // the dialog is hidden and shown again.
        if (baseProgressDialog == null) {
            baseProgressDialog = new ProgressDialog(this);
            if (!(title.trim().equals("") )) {
                baseProgressDialog.setTitle(title);
            }
            baseProgressDialog.setMessage(msg);
            baseProgressDialog.setCanceledOnTouchOutside(false);
            baseProgressDialog.show();
        } else {
            baseProgressDialog.setMessage(msg);
        }
    }

    protected void hideBaseProgressDialog() {
        if (baseProgressDialog != null) {
            baseProgressDialog.dismiss();
            baseProgressDialog = null;
        }
    }

    /***
     * @param value 要轉換的民國年日期(YYY/MM/DD 或 YYYMMDD)
     * @return 加上紀元前綴的日期(YYY/MM/DD)，長度不符時原樣回傳
     */
    protected String TWDateStrDisplay(String value){
        // Slashes are removed first so both 112/03/05 and 1120305 reach the same seven-character
        // check; 112/3/5 shortens to 11235 and is returned unchanged.
        String szValue = value.replace("/", "");
        if (szValue.length() != 7) {
            return value;
        }
        // Non-digit characters throw NumberFormatException, which is not caught here. A leading
        // minus parses because three characters are taken: -010305 gives year -1.
        int iTWYear = Integer.parseInt(szValue.substring(0, 3));
        int iMonth = Integer.parseInt(szValue.substring(3, 5));
        int iDay = Integer.parseInt(szValue.substring(5, 7));
        String szTWYear = "";
        // Negative years get the before_roc prefix with the sign dropped, others the roc prefix;
        // the year itself is not padded, so 0050109 shows as the roc text followed by 5/01/09.
        if (iTWYear < 0)  {
            szTWYear = getString(R.string.before_roc) + Math.abs(iTWYear);
        } else {
            szTWYear = getString(R.string.roc) + iTWYear;
        }
        String szMonth = iMonth < 10 ? "0" + iMonth : "" + iMonth;
        String szDay = iDay < 10 ? "0" + iDay : "" + iDay;
        return szTWYear + "/" + szMonth + "/" + szDay;
    }

    /***
     * @param iYear 西元年中的年份
     * @param iMonth  西元年中月份
     * @param iDay  西元年中日期
     * @return 轉換成 TW Date 的 String (YYYMMDD)
     *
     * In Style : year month = 0 base , day = 1 base
     * Out Style : TW Date String
     */
    protected String TWDateString(int iYear, int iMonth, int iDay){
        String szYear = "";
        String szMonth = "";
        String szDay = "";
        String szReturn = "";
        // The month is zero-based, so iMonth 2 becomes 03; the day is used as given.
        szMonth = ((iMonth + 1) < 10) ? "0" + (iMonth + 1) : "" + (iMonth + 1);

        szDay = (iDay < 10) ? "0" + iDay : "" + iDay;
        // The year is used as passed, with no offset applied, and padded to three characters: 112,
        // 2, 5 gives 1120305 and 5, 0, 9 gives 0050109.
        szYear = String.valueOf(iYear);

        // Single-digit negative years become -0 plus the digit, so -3 gives -03, matching the
        // three characters TWDateStrDisplay reads back; years of four or more digits yield a
        // longer string that the display helpers leave unformatted.
        if (iYear < 0 && iYear > -10) {
            szYear = "-0" + Math.abs(iYear);
        } else if (iYear > -1 && iYear < 10) {
            szYear = "00" + szYear;
        } else if (iYear > -1 && iYear < 100) {
            szYear = "0" + szYear;
        }
        szReturn = szYear + szMonth + szDay;
        return szReturn;
    }
}
