/*
 * Base activity that shows AlertDialogFragment dialogs under fragment-manager tags and turns a
 * date-picker result into an ROC birth date string. Each ShowDialogFragment overload first asks
 * CheckDialogIsDismiss whether its tag is free. It then builds the dialog for the type code,
 * registers this activity as its listener and shows it under that tag. Picker clicks come back
 * through onDialogFragmentClick, which parses the date, fills the m-prefixed fields and writes the
 * text into textView_birth.
 */
package tw.com.valrolin.tpech

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import tw.com.valrolin.tpech.utility.presenter.APIContract
import tw.com.valrolin.tpech.view.AlertDialogFragment
import tw.com.valrolin.tpech.view.OnDialogFragmentListener

open class BaseActivity : PermissionActivity(), APIContract.IView,
    OnDialogFragmentListener {
    /**
     * Picker state kept between picks. The month is stored one below the month printed, since
     * every use adds 1.
     */
    protected var mYear = 50
    protected var mMonth = 5
    protected var mDay = 15
    /**
     * Null until a date is picked. It then holds the padded year followed by a two-digit month and
     * day, e.g. year 85, month 0, day 7 gives 0850107.
     */
    protected var mBirth: String? = null
    override fun onDialogFragmentClick(type: Int, which: Int, msg: String?) {
        when (type) {
            AlertDialogFragment.TYPE_DATE_PICKER.toInt() -> {
                msg?.let {
                    // Expects year/month/day integers. Trailing empty parts are dropped, so the
                    // message must still carry three numeric parts for split[2] to exist.
                    val split = it.split("/".toRegex()).dropLastWhile { part -> part.isEmpty() }.toTypedArray()
                    mYear = split[0].toInt()
                    mMonth = split[1].toInt()
                    mDay = split[2].toInt()

                    val m = if (mMonth + 1 < 10) "0" + (mMonth + 1) else "" + (mMonth + 1)
                    val d = if (mDay < 10) "0$mDay" else "$mDay"

                    mBirth = "" + mYear
                    // Year -1..-9 becomes -01..-09, 0..9 gets 00 and 10..99 gets 0. Other years,
                    // such as 105 or -15, stay as written.
                    mBirth =
                        if (mYear < 0 && mYear > -10)
                            "-0" + Math.abs(mYear)
                        else if (mYear > -1 && mYear < 10)
                            "00$mBirth"
                        else if (mYear > -1 && mYear < 100)
                            "0$mBirth"
                        else mBirth
                    mBirth = "$mBirth$m$d"

                    // Shows the unsigned year after the before_roc or roc label, e.g. year -5,
                    // month 11, day 30 shows the before_roc text then 5/12/30.
                    findViewById<TextView>(R.id.textView_birth).text =
                        ((if (mYear < 0) getString(R.string.before_roc) else getString(R.string.roc))
                                + Math.abs(mYear) + "/" + m + "/" + d)
                    findViewById<View>(android.R.id.content).requestFocus()
                }
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The tag is always the plain AlertDialogFragment, so only one dialog from this overload can
     * be open. Type 2 builds a date-time picker, 0 a two-button message and 3 a progress dialog.
     * Any other code leaves adf null and nothing is shown.
     */
    protected fun ShowDialogFragment(
        type: Byte, title: String?,
        msg: String?, positiveStr: String?, negativeStr: String?, year: Int, month: Int,
        day: Int, hour: Int, min: Int
    ) {
        if (CheckDialogIsDismiss("AlertDialogFragment")) {
            val fm = supportFragmentManager
            var adf: AlertDialogFragment? = null
            when (type.toInt()) {
                2 -> adf = AlertDialogFragment.newDateTimePickerDialog(
                    positiveStr, negativeStr, year, month,
                    day, hour, min
                )
                0 -> adf = AlertDialogFragment.newMessageDialog(
                    title, msg, positiveStr,
                    negativeStr
                )
                3 -> adf =
                    AlertDialogFragment.newProgressDialog(title, msg)
            }
            adf?.apply {
                setOnDialogFragmentListener(this@BaseActivity)
                show(fm, "AlertDialogFragment")
            }
        }
    }

    /**
     * The tag carries the type code, e.g. type 3 gives AlertDialogFragment3. Dialogs of different
     * types can therefore be open together, while a second one of the same type is skipped. Type 1
     * is a date picker, 0 a one-button message and 3 a progress dialog.
     */
    protected fun ShowDialogFragment(
        type: Byte, title: String?,
        msg: String?, positiveStr: String?, year: Int, month: Int, day: Int
    ) {
        if (CheckDialogIsDismiss("AlertDialogFragment" + type)) {
            val fm = supportFragmentManager
            var adf: AlertDialogFragment? = null
            when (type.toInt()) {
                1 -> adf = AlertDialogFragment.newDatePickerDialog(year, month, day)
                0 -> adf =
                    AlertDialogFragment.newMessageDialog(title, msg, positiveStr, null)
                3 -> adf =
                    AlertDialogFragment.newProgressDialog(title, msg)
            }
            adf?.apply {
                setOnDialogFragmentListener(this@BaseActivity)
                show(fm, "AlertDialogFragment" + type)
            }
        }
    }

    protected fun showProgressBar() {
        ShowDialogFragment(
            AlertDialogFragment.TYPE_PROGRESS, null,
            getString(R.string.processing), null, 0, 0, 0
        )
    }

    /**
     * Dismisses the tag that the second overload gives type 3. It matches showProgressBar's dialog
     * only when TYPE_PROGRESS is 3.
     */
    protected fun hideProgressBar() {
        DismissAlertDialogFragment("AlertDialogFragment3")
    }

    protected fun CheckDialogIsDismiss(name: String): Boolean {
        val fm = supportFragmentManager
        val prev = fm.findFragmentByTag(name)
        return prev == null
    }

    /**
     * Does nothing when no fragment holds the tag.
     */
    protected fun DismissAlertDialogFragment(name: String) {
        val fm = supportFragmentManager
        val prev = fm.findFragmentByTag(name) as DialogFragment?
        prev?.dismiss()
    }

    protected fun showMsg(title: String, msg: String) {
        // Goes through the single-button overload. For a message, the zero date arguments are not
        // used.
        ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, title, msg, "確定", 0, 0, 0)
    }
}
