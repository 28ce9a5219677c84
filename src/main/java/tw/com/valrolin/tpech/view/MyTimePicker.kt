/*
 * Shows a three-wheel year, month and day picker with Minguo years, and keeps the chosen date
 * between optional min and max calendars. showPicker fills the three lists, builds the picker, and
 * preselects either a date parsed from displayStr or today. When the year or month wheel changes,
 * changeTheDay rebuilds the day list to that month's length. Every selection passes through
 * compareDate, which snaps a date outside the range to the nearer bound. On confirm, the callback
 * receives a Minguo-style string and a Gregorian one.
 */
package tw.com.valrolin.tpech.view

import android.content.Context
import android.util.Log
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon
import tw.com.valrolin.tpech.utility.LogUtils

class MyTimePicker {
    lateinit var datePicker: OptionsPickerView<String>
    var min: Calendar? = null
    var max: Calendar? = null
    var nowYear = 0
    var nowMonth = 0
    var nowDay = 0
    var selectOptions1 = 0
    var selectOptions2 = 0
    var selectOptions3 = 0
    private val year: MutableList<String> = mutableListOf()
    private val month: MutableList<String> = mutableListOf()
    private val day: MutableList<String> = mutableListOf()
    lateinit var calendar: Calendar

    // Years are Minguo (ROC) years: index 0 is year 1 (1912)
    private fun getDate() {
        // nowYear is the list index of the current year. Gregorian year G is Minguo year G − 1911,
        // which sits at index G − 1912. Entries run from Minguo year 1 to nine years past the
        // current one.
        nowYear = Calendar.getInstance()[Calendar.YEAR] - 1912
        Log.d("123", nowYear.toString())
        for (i in 1..nowYear + 10) {
            year.add("民國" + i + "年")
        }
        // nowMonth is 1-based, so it must have one subtracted before it is used as a wheel index.
        nowMonth = Calendar.getInstance()[Calendar.MONTH] + 1
        for (i in 0..11) {
            month.add((i + 1).toString() + "月")
        }
        nowDay = Calendar.getInstance()[Calendar.DAY_OF_MONTH]
        // The first day list follows the current month's length; changeTheDay replaces it once
        // another month is chosen or preselected.
        for (i in 0 until Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)) {
            day.add((i + 1).toString() + "日")
        }
    }

    fun showPicker(c: Context, callback: (String, String) -> Void?, displayStr: String, minD: Calendar? = null, maxD: Calendar? = null, onShow: () -> Void?) {
        min = minD
        max = maxD
        year.clear()
        month.clear()
        day.clear()
        getDate()
        datePicker = OptionsPickerBuilder(c) { options1, options2, options3, v ->
            compareDate(options1, options2, options3) { o1, o2, o3 ->

                year.clear()
                month.clear()
                day.clear()

                datePicker.setSelectOptions(o1, o2, o3)

                // fakeDate uses the Minguo year o1 + 1 and realDate the Gregorian year o1 + 1912.
                // Both use a 1-based, zero-padded month and day.
                val fakeDate = "${o1 + 1}/${(o2 + 1).toString().padStart(2, '0')}/${(o3 + 1).toString().padStart(2, '0')}"
                val realDate = "${o1 + 1912}/${(o2 + 1).toString().padStart(2, '0')}/${(o3 + 1).toString().padStart(2, '0')}"

                callback(fakeDate, realDate)
            }
        }
                .setOptionsSelectChangeListener { options1, options2, options3 ->
                    calendar = Calendar.getInstance()
                    // Setting the day to 1 before changing the year and month keeps a day such as
                    // 31 from rolling into the following month. Only then is the real last day of
                    // the chosen month known.
                    calendar[Calendar.DAY_OF_MONTH] = 1
                    calendar[Calendar.YEAR] = options1 + 1912
                    calendar[Calendar.MONTH] = options2
                    calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                    LogUtils.d("ddddd year", (calendar[Calendar.YEAR]).toString())
                    LogUtils.d("ddddd month", (calendar[Calendar.MONTH] + 1).toString())
                    LogUtils.d("ddddd day", (calendar.getActualMaximum(Calendar.DAY_OF_MONTH)).toString())
                    SimpleDateFormat("dd").format(calendar.time)

                    changeTheDay(calendar.getActualMaximum(Calendar.DAY_OF_MONTH), options1, options2, options3)
                }
                .setSubmitText("確定")
                .setContentTextSize(20)
                .build()

        datePicker.setNPicker(year, month, day)
        val date = displayStr.split("/")
        if (date.size == 3) {
            // A year of up to three digits is a Minguo year, otherwise a Gregorian one
            val y = if (date[0].length <= 3) date[0].toInt() - 1 else date[0].toInt() - 1912
            val m = date[1].toInt() - 1
            val d = date[2].toInt() - 1

            // A negative index, for example from a year text of 0, falls back to the first
            // entries, which compareDate moves up to min when min is set.
            if (y >= 0 && m >= 0 && d >= 0) {
                val target = Calendar.getInstance()
                // clear() sets the day to 1, so getActualMaximum reports the length of month m
                // without a leftover current day rolling it into the next month.
                target.clear()
                target[Calendar.YEAR] = y + 1912
                target[Calendar.MONTH] = m
                // changeTheDay rebuilds the days for that month and preselects them, which also
                // pulls d back to the month's last day if it is too large.
                changeTheDay(target.getActualMaximum(Calendar.DAY_OF_MONTH), y, m, d)
            } else {
                compareDate(0, 0, 0) { o1, o2, o3 ->
                    datePicker.setSelectOptions(o1, o2, o3)
                }
            }
        } else {
            // If displayStr does not split into three parts, today is preselected, still clamped
            // to the range.
            compareDate(nowYear, nowMonth - 1, nowDay - 1) { o1, o2, o3 ->
                datePicker.setSelectOptions(o1, o2, o3)
            }
        }

        onShow()
        datePicker.show()
    }

    private fun changeTheDay(thisDay: Int, options1: Int, options2: Int, options3: Int) {
        day.clear()
        for (i in 0 until thisDay) {
            day.add((i + 1).toString() + "日")
        }
        datePicker.setNPicker(year, month, day)
        // Clamping the day first, for example index 30 in a 28-day month becoming 27, keeps the
        // selection on an existing entry before the range check.
        compareDate(options1, options2, minOf(options3, thisDay - 1)) { o1, o2, o3 ->
            datePicker.setSelectOptions(o1, o2, o3)
        }
    }

    // Clamps the selected options to the min/max range before passing them on
    private fun compareDate(options1: Int, options2: Int, options3: Int, callback: (Int, Int, Int) -> Unit) {
        // The indexes are turned back into a Gregorian yyyyMMdd string, using the same +1912 year
        // offset as the year list.
        val x = "${options1 + 1912}${(options2 + 1).toString().padStart(2, '0')}${(options3 + 1).toString().padStart(2, '0')}"
        val selectedDate: Date = CCommon.stringToDate(x, "yyyyMMdd")

        var y1 = options1
        var m1 = options2
        var d1 = options3
        var y2 = options1
        var m2 = options2
        var d2 = options3

        // Each bound is converted to the same yyyyMMdd form as selectedDate for comparison. Its
        // fields are also turned into wheel indexes, so a clamped result can be selected directly.
        val startDate: Date? = min?.let {
            val minTime = it.time
            val minDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(minTime)
            y1 = it[Calendar.YEAR] - 1912
            m1 = it[Calendar.MONTH]
            d1 = it[Calendar.DAY_OF_MONTH] - 1
            CCommon.stringToDate(minDate, "yyyyMMdd")
        }
        val endDate: Date? = max?.let {
            y2 = it[Calendar.YEAR] - 1912
            m2 = it[Calendar.MONTH]
            d2 = it[Calendar.DAY_OF_MONTH] - 1
            val maxTime = it.time
            val maxDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(maxTime)
            CCommon.stringToDate(maxDate, "yyyyMMdd")
        }


        val newOptions1: Int
        val newOptions2: Int
        val newOptions3: Int

        // The minimum is checked first. A date below it snaps to min, a date above max snaps to
        // max, and a date inside the range, or with no bounds, passes through unchanged.
        if (startDate != null && selectedDate < startDate) {
            newOptions1 = y1
            newOptions2 = m1
            newOptions3 = d1
        } else if (endDate != null && selectedDate > endDate) {
            newOptions1 = y2
            newOptions2 = m2
            newOptions3 = d2
        } else {
            newOptions1 = options1
            newOptions2 = options2
            newOptions3 = options3
        }

        callback(newOptions1, newOptions2, newOptions3)
    }
}
