/*
 * Base activity that wraps two Android dialogs: a modal alert with only an OK button, and one
 * reusable progress dialog. The alert stays referenced in mAlertDialog until its button is
 * pressed. The progress dialog is created on the first show, and later shows only replace its
 * message. hideBaseProgressDialog drops it, so the next show builds a new one.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import tw.com.valrolin.tpech.MyFragmentActivity;

public class CM15Base extends MyFragmentActivity {
    protected AlertDialog mAlertDialog;
    ProgressDialog baseProgressDialog = null;

    protected void showErrMessage(String strTitle, String strMessage) {
        showMessageDlg(strTitle, strMessage);
    }

    protected void showMessageDlg(String strMessage) {
        // An empty title makes showMessageDlg skip setTitle, so the alert shows without a title.
        String htStrMessageMark = "";
        showMessageDlg(htStrMessageMark, strMessage);
    }


    protected void showMessageDlg(String strTitle, String strMessage) {
        AlertDialog.Builder kDlgBld = new AlertDialog.Builder(this);
        // A blank or all-whitespace title means no title is set; a null title throws on trim().
        if (!strTitle.trim().equals("")) {
            kDlgBld.setTitle(strTitle);
        }
        kDlgBld.setMessage(strMessage);
        kDlgBld.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cleared so that mAlertDialog refers only to an alert that is still on screen.
                mAlertDialog = null;
            }
        });
        // Back and outside touches cannot close it, so pressing OK is the only exit, and that is
        // what clears mAlertDialog.
        kDlgBld.setCancelable(false);
        mAlertDialog = kDlgBld.create();
        mAlertDialog.show();
    }

    protected String TWDateDisplay(String strData) {
        String strReturn = strData;
        // Only a seven-character string is split 3+2+2, so "1130405" becomes "113/04/05". Any
        // other length is returned unchanged, and null throws.
        if (strReturn.length() == 7) {
            strReturn = strReturn.substring(0, 3) + "/" + strReturn.substring(3, 5) + "/" + strReturn.substring(5, 7);
        }
        return strReturn;
    }

    protected void showBaseProgressDialog(String strMessage) {
        showBaseProgressDialog("", strMessage);
    }

    protected void showBaseProgressDialog(String strTitle, String strMessage) {
        // Reuses the dialog already shown instead of stacking a second one.
        if (baseProgressDialog == null) {
            baseProgressDialog = new ProgressDialog(this);
            if (!strTitle.trim().equals("")) {
                baseProgressDialog.setTitle(strTitle);
            }
            baseProgressDialog.setMessage(strMessage);
            baseProgressDialog.setCanceledOnTouchOutside(false);
            baseProgressDialog.show();
        } else {
            // While the dialog is showing, later calls change only the message; a new title
            // argument is ignored.
            baseProgressDialog.setMessage(strMessage);
        }
    }

    protected void hideBaseProgressDialog() {
        if (baseProgressDialog != null) {
            baseProgressDialog.dismiss();
            // Reset to null so the next show creates a fresh dialog with its title.
            baseProgressDialog = null;
        }
    }

}
