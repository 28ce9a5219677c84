/*
 * Base activity that runs camera-backed actions behind a runtime permission check and turns
 * date-picker results into ROC date strings. A PermissionPresenter is created in onCreate with
 * this activity as its GeneralContract.PermissionView. Through permissionGranted, that view starts
 * a QR scan, the image picker or the camera by request code. When the system answers a permission
 * request, a grant goes to doAction, and a denial the system will not ask again opens a dialog
 * leading to app settings. Subclasses override doAction and setDate to receive these outcomes.
 */
package tw.com.valrolin.tpech

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View

import androidx.core.app.ActivityCompat

import com.google.zxing.integration.android.IntentIntegrator

import java.lang.ref.WeakReference

import tw.com.valrolin.tpech.paymentActive.CCommon
import tw.com.valrolin.tpech.utility.presenter.GeneralContract
import tw.com.valrolin.tpech.utility.presenter.PermissionPresenter
import tw.com.valrolin.tpech.view.AlertDialogFragment
import tw.com.valrolin.tpech.view.OnDialogFragmentListener

/**
 * Base for screens that request permissions by request code and pick ROC dates. The codes are
 * PermissionPresenter's PERMISSIONS_REQUEST_ constants for QR scan, camera capture and the image
 * picker.
 */
open class ParentActivity : MyFragmentActivity(), GeneralContract.PermissionView,
    OnDialogFragmentListener {
    /**
     * Set in onCreate; reading it earlier throws because it is lateinit. The presenter gets both a
     * weak reference to this activity and a direct one.
     */
    lateinit var permissionPresenter: PermissionPresenter

    /**
     * Picker defaults used until a pick arrives. The year is an ROC year and may be negative, and
     * the month is stored one below the month written out.
     */
    protected var pYear = 50 //(民國年為primary
    protected var pMonth = 5
    protected var pDay = 15

    /**
     * Empty until a date is picked. It then holds the padded year followed by a two-digit month
     * and day.
     */
    protected var pBirthday = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionPresenter = PermissionPresenter(WeakReference(this), this)
    }

    /**
     * Only the three camera-related codes show this dialog. Its OK button opens this app's details
     * page in system settings, where the user can grant the camera permission by hand.
     */
    private fun showPermissionDialog(flag: Int) {
        when (flag) {
            PermissionPresenter.PERMISSIONS_REQUEST_SCAN, PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC, PermissionPresenter.PERMISSIONS_REQUEST_GET_PIC -> {
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.PERMISSION_MESSAGE, getString(R.string.PERMISSION_CAMERA)))
                    .setNegativeButton(R.string.TXT_CANCEL, DialogInterface.OnClickListener { di: DialogInterface, which: Int -> di.dismiss() })
                    .setPositiveButton(R.string.TXT_OK, DialogInterface.OnClickListener { di: DialogInterface, which: Int ->
                        val intent = Intent()
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.parse("package:$packageName")
                        intent.putExtra("cmp", "com.android.settings/.applications.InstalledAppDetails")
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        startActivity(intent)
                        di.dismiss()
                    }).show()
            }
            else -> {}
        }
    }

    /**
     * Each code starts its own activity. Camera and picker results come back through
     * onActivityResult with that same code.
     */
    override fun permissionGranted(flag: Int) {
        // Scans only QR codes with the back camera, with no beep and free orientation, and keeps
        // the barcode image.
        when (flag) {
            PermissionPresenter.PERMISSIONS_REQUEST_SCAN -> {
                val integrator = IntentIntegrator(this)
                integrator.setDesiredBarcodeFormats("QR_CODE")
                integrator.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
                integrator.setBeepEnabled(false)
                integrator.setOrientationLocked(false)
                integrator.setBarcodeImageEnabled(true)
                integrator.initiateScan()
            }
            PermissionPresenter.PERMISSIONS_REQUEST_GET_PIC -> {
                val intent0 = Intent()
                intent0.type = "image/*"
                intent0.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(intent0, PermissionPresenter.PERMISSIONS_REQUEST_GET_PIC)
            }
            PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC -> {
                val intent1 = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(intent1, PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC)
            }

            else -> {}
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PermissionPresenter.PERMISSIONS_REQUEST_SCAN, PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC, PermissionPresenter.PERMISSIONS_REQUEST_GET_PIC -> {
                // An empty result array gives null and matches neither branch, so nothing happens.
                when (grantResults.firstOrNull()) {
                    // A grant calls doAction rather than permissionGranted. The base doAction is
                    // empty, so nothing further happens unless a subclass overrides it.
                    PackageManager.PERMISSION_GRANTED -> doAction(requestCode)
                    // The settings dialog appears only when the system will no longer show a
                    // rationale for the first permission.
                    PackageManager.PERMISSION_DENIED -> {
                        // 使用者第二次按取消，顯示夾有按鈕的 SettingsDialog
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
                            showPermissionDialog(requestCode)
                    }
                }
            }
            else -> {}
        }

    }

    /**
     * Empty hook, called with the request code once the system reports a grant.
     */
    open fun doAction(flag: Int) {

    }

    /**
     * @param dateStr yyyyMMdd
     */
    open fun setDate(rocDisplay: String, rocStr: String, dateStr: String) {

    }

    /**
     * @param msg A date in the format of "year/month/date."
     */
    override fun onDialogFragmentClick(type: Int, which: Int, msg: String?) {
        // Compares the type as a byte against AlertDialogFragment's constants; message clicks do
        // nothing.
        when (type.toByte()) {
            AlertDialogFragment.TYPE_MESSAGE -> {
            }
            AlertDialogFragment.TYPE_DATE_PICKER -> {
                msg?.split("/")?.let {
                    // Messages that do not split into exactly three parts are ignored. The three
                    // parts must still be integers.
                    if (it.size == 3) {
                        pYear = it[0].toInt()
                        pMonth = it[1].toInt()
                        pDay = it[2].toInt()

                        // The month is shifted up by one and zero-padded, e.g. month 0 becomes 01
                        // and month 11 becomes 12.
                        val m = if (pMonth + 1 < 10) "0" + (pMonth + 1) else "" + (pMonth + 1)
                        val d = if (pDay < 10) "0$pDay" else "$pDay"

                        pBirthday = "" + pYear
                        // Year -1..-9 becomes -01..-09, 0..9 gets 00 and 10..99 gets 0. For
                        // example, year 85, month 0, day 7 gives 0850107.
                        pBirthday =
                            if (pYear < 0 && pYear > -10)
                                "-0" + Math.abs(pYear)
                            else if (pYear > -1 && pYear < 10)
                                "00$pBirthday"
                            else if (pYear > -1 && pYear < 100)
                                "0$pBirthday"
                            else pBirthday
                        pBirthday = "$pBirthday$m$d"

                        // Display text is the before_roc or roc label, then the unsigned year,
                        // month and day. For example, year -5 with month 11 and day 30 shows the
                        // before_roc label then 5/12/30.
                        val rocDisplay = "${
                            if (pYear < 0) getString(R.string.before_roc) else getString(
                                R.string.roc
                            )
                        }${Math.abs(pYear)}/${m}/${d}"
                        val rocStr = pBirthday
                        // setDate is called only after the fields are updated. It receives the
                        // display text, the padded ROC string and that string converted by
                        // CCommon.TWDate7ToDate.
                        val dateStr = CCommon.TWDate7ToDate(pBirthday)
                        setDate(rocDisplay, rocStr, dateStr)
                        findViewById<View>(android.R.id.content).requestFocus()
                    }
                }

            }
            else -> {}
        }
    }
}
