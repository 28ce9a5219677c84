/*
 * Base activity that asks for the notification permission on API 33 (TIRAMISU) and later and
 * reports the outcome to an IPermission callback. requestPermissions stores the callback, then
 * either answers at once or starts a system request under code 123. onRequestPermissionsResult
 * then reports the answer to the stored callback. When the user denies and the system will no
 * longer ask, a dialog offers to open the app's notification settings.
 */
package tw.com.valrolin.tpech

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat

import tw.com.valrolin.tpech.utility.IPermission

@SuppressLint("Registered")
open class PermissionActivity : MyFragmentActivity() {
    /**
     * Holds the callback from the last requestPermissions call. A later call replaces it, so only
     * the latest caller hears the result.
     */
    var mIPermission: IPermission? = null
    val REQUEST_CODE_NOTIFICATION_PERMISSIONS = 123

    open fun requestPermissions(iPermission: IPermission) {
        mIPermission = iPermission
        // Below API 33 notifications need no runtime permission, so the callback is told the
        // permission is granted at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                mIPermission!!.onPermissionGranted()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    REQUEST_CODE_NOTIFICATION_PERMISSIONS
                )
            }
        } else {
            mIPermission!!.onPermissionGranted()
        }
    }

    /**
     * True below API 33 or when the permission is already held; it never prompts the user.
     */
    protected open fun isNotificationPermissionGranted() =  Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || (checkSelfPermission(
        Manifest.permission.POST_NOTIFICATIONS
    ) == PackageManager.PERMISSION_GRANTED)



    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        // Other request codes are ignored here. An empty grant array is treated as a denial.
        if (requestCode == REQUEST_CODE_NOTIFICATION_PERMISSIONS) {
            // Check if the permission was granted or denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Notification permission was granted
                mIPermission?.onPermissionGranted()
            } else {
                // Notification permission was denied
                mIPermission?.onPermissionDenied()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // After a denial, false here means the system will not prompt again, so only
                    // settings can grant the permission now.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.POST_NOTIFICATIONS
                        )
                    ) {
                        // User denied permission and selected "Don't ask again"
                        shouldShowRequestPermissionRationale()
                    }
                }

            }
        }
    }

    /**
     * No-argument overload, separate from the framework method that takes a permission name.
     * Returns without a dialog below API 33. The positive button opens notification settings for
     * this package, and the negative button only closes the dialog.
     */
    open fun shouldShowRequestPermissionRationale(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val adb = AlertDialog.Builder(this)
        adb.setCancelable(true)
        adb.setTitle(R.string.notification_permission_title)
        adb.setMessage(getString(R.string.notification_permission_msg))
        adb.setPositiveButton(
            "是"
        ) { dialog, which ->
            try {
                val intent = Intent()
                intent.action =
                    "android.settings.APP_NOTIFICATION_SETTINGS"

                intent.putExtra(
                    "android.provider.extra.APP_PACKAGE",
                    packageName
                )
                intent.putExtra(
                    "android.provider.extra.CHANNEL_ID",
                    applicationInfo.uid
                )
                startActivity(intent)
            } catch (e: Exception) {
            }
        }
        adb.setNegativeButton(
            "否"
        ) { dialog, which -> }
        adb.create()
        adb.show()
    }
}
