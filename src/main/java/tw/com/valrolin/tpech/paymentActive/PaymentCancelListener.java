/*
 * Dialog cancel listener that, when a dialog is cancelled, runs the fee screen's
 * paymentOKdoFlurryAndSaveFamilyData, printing any exception, and then dismisses the dialog it
 * holds.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.Dialog;
import android.content.DialogInterface;

class PaymentCancelListener implements DialogInterface.OnCancelListener {
    final M10_I03_Fee_List activity;
    final Dialog dialog;

    PaymentCancelListener(final M10_I03_Fee_List activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface di) {
        try {
            activity.paymentOKdoFlurryAndSaveFamilyData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
