/*
 * Holds shared preference keys and static helpers for today's date text and for the per-app
 * screenshot setting. The setting is stored as an int under isEnabled in the SCREENSHOT_SETTING
 * preferences. It is applied to an activity's window by setting or clearing FLAG_SECURE.
 */
package tw.com.valrolin.tpech

import android.app.Activity
import android.content.Context
import android.view.WindowManager

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Constant {
    companion object {
        const val SCREENSHOT_SETTING = "SCREENSHOT_SETTING"
        /**
         * Default returned when nothing was saved. Like DISABLED, it leads to FLAG_SECURE being
         * set.
         */
        const val SCREENSHOT_SETTING_NONE = -1
        const val SCREENSHOT_SETTING_ENABLED = 1
        const val SCREENSHOT_SETTING_DISABLED = 0

        const val KEY_PAYMENT_ID = "KEY_PAYMENT_ID"

        /**
         * Returns an empty string instead of throwing when SimpleDateFormat rejects the pattern.
         */
        fun getTodayToString(format: String): String {
            return try {
                val cal = Calendar.getInstance()
                val date = cal.time
                val formatter = SimpleDateFormat(format, Locale.getDefault())
                formatter.format(date)
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Re-applies the saved value to this activity's window. It also writes the value back, so
         * a missing setting gets saved as -1.
         */
        fun setActivityScreenShot(act: Activity) {
            val flag = getScreenShotSetting(act)
            setScreenShotSetting(act, flag)
        }

        fun getScreenShotSetting(context: Context): Int {
            return context.getSharedPreferences(SCREENSHOT_SETTING, Context.MODE_PRIVATE).getInt("isEnabled", SCREENSHOT_SETTING_NONE)
        }

        /**
         * apply() writes asynchronously. Only ENABLED clears the flag; any other value, including
         * unknown ones, blocks screen capture.
         */
        fun setScreenShotSetting(act: Activity, flag: Int) {
            val editor = act.getSharedPreferences(SCREENSHOT_SETTING, Context.MODE_PRIVATE).edit()
            editor.putInt("isEnabled", flag)
            editor.apply()
            if (flag == SCREENSHOT_SETTING_ENABLED) {
                clearFlagSecure(act)
            } else {
                setFlagSecure(act)
            }
        }

        /***螢幕截圖和錄製螢幕被阻止也不允許透過Google Assistant及Android Auto顯示此Activity的視窗。  */

        fun setFlagSecure(act: Activity) {
            act.window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        /**
         * Clear any FLAG_SECURE set on Window. This will allow for screenshots
         */
        fun clearFlagSecure(act: Activity) {
            act.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

    }


}
