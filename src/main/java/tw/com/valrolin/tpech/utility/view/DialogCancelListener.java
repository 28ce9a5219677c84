/*
 * Handles a dialog cancel by calling a reflected no-argument method on the helper's context, then
 * dismissing the helper's dialog. When no method was found it only dismisses, and exceptions from
 * the call are printed without stopping the dismissal.
 */
package tw.com.valrolin.tpech.utility.view;

import android.content.DialogInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final DialogHelper dialogHelper;
    final Method finalMethod;

    DialogCancelListener(final DialogHelper helper, final Method method) {
        this.dialogHelper = helper;
        finalMethod = method;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(finalMethod != null) {
            try {
                finalMethod.invoke(dialogHelper.context, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Runs after the call, whether or not the call failed, so a cancel always closes the
        // dialog.
        dialogHelper.dialog.dismiss();
    }
}
