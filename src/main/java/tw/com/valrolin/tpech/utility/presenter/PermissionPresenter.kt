/*
 * Checks the camera permission and, if it is already granted, reports back through the view's
 * permissionGranted with the caller's flag. Otherwise it asks the system for the permission and
 * uses the flag as the request code. If the weakly held context is gone, nothing happens.
 */
package tw.com.valrolin.tpech.utility.presenter

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

class PermissionPresenter(
        private val wContext: WeakReference<Context>,
        private val view: GeneralContract.PermissionView)
    : GeneralContract.Permission {

    companion object {
        /**
         * These flags are passed as request codes, so a permission result can be matched back to
         * the action that asked for it.
         */
        const val PERMISSIONS_REQUEST_SCAN = 0
        const val PERMISSIONS_REQUEST_TAKE_PIC = 888
        const val PERMISSIONS_REQUEST_GET_PIC = 999
    }

    override fun requestCameraPermission(flag: Int) {
        val context = wContext.get()
        context?.let {
            if (ContextCompat.checkSelfPermission(it, android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                view.permissionGranted(flag)
            } else {
                val permissions = arrayOf(android.Manifest.permission.CAMERA)
                // A permission request can only be started from an Activity, so for any other kind
                // of context no request is made.
                val activity = context as? Activity
                activity?.let { a ->
                    ActivityCompat.requestPermissions(a, permissions, flag)
                }
            }
        }
    }

    override fun doAction(flag: Int) {
        view.permissionGranted(flag)
    }

    override fun showPermissionDialog(flag: Int) {

    }


}
