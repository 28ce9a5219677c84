/*
 * Checks two rules in isolation. The first is the default reminder times the detail screen M12_I03
 * offers for a medicine, read off its dose list. The second is the CCommon conversions between
 * Gregorian and ROC dates, where the ROC year is the Gregorian year minus 1911.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedNotiH;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;

/** The rules the medicine jobs rest on: default reminder times and ROC dates. */
@RunWith(RobolectricTestRunner.class)
public class MedicineRulesTest {

    /** Switching reminders on offers one hh:00 per '1' of a 24-hour dose list, and none for another length. */
    @Test
    public void reminderTimesComeFromTheDoseList() {
        // '1' at indices 7, 12 and 21 of the 24 characters gives 07:00, 12:00 and 21:00.
        assertEquals(List.of("07:00", "12:00", "21:00"), defaultTimes("000000010000100000000100"));
        // "QID" has 3 characters instead of 24, so no time is offered.
        assertEquals(List.of(), defaultTimes("QID"));
    }

    @Test
    public void rocDatesConvertBothWays() {
        // 2024 - 1911 = 113, so 20240305 becomes 1130305, and the next line turns it back.
        assertEquals("1130305", CCommon.DateStr2TwDateStr("20240305"));
        assertEquals("20240305", CCommon.TWDateStr2DateStr("1130305"));
        assertEquals("11303050930", CCommon.DateTimeStr2TwDateTimeStr("202403050930"));
        assertEquals("113/03/05", CCommon.addSperatorofTWDate("1130305"));
        // The date-time form ends in a space.
        assertEquals("113/03/05 09:30 ", CCommon.addSperatorofTWDateTime("11303050930"));
        // An eight-digit Gregorian date gets no separators and comes back unchanged.
        assertEquals("20240305", CCommon.addSperatorofTWDate("20240305"));
    }

    private static List<String> defaultTimes(String doseList) {
        CMedNotiH medicine = new CMedNotiH();
        // The bag number is a fixed prefix plus the dose list, so each call uses its own number.
        medicine.NO_BAG = "0099999" + doseList;
        medicine.MEDICINEID = "AMLO05";
        medicine.MEDICINENAME = "脈優錠5毫克";
        medicine.DATESTART = Screens.rocToday();
        medicine.DATEEND = Screens.rocToday();
        medicine.FREQUENCY = "QD";
        medicine.DOSE = "1粒";
        medicine.ISSELFBUY = "N";
        medicine.dosList = doseList;
        // The query screen is only created, with hospital G, before the detail screen is built.
        Robolectric.buildActivity(M12_I01_MedicineInfo_Qry.class, new Intent().putExtra("HospitalID", "G")).create();
        Intent intent = new Intent(Host.install(), M12_I03_Bag_Med_Detail.class).putExtra("hospitalID", "G")
                .putExtra("bagNumber", medicine.NO_BAG).putExtra("MedicineInfo", medicine);
        M12_I03_Bag_Med_Detail detail = Robolectric.buildActivity(M12_I03_Bag_Med_Detail.class, intent).setup().get();
        ListView list = detail.findViewById(R.id.lst_m12_i03_medicine_alerttime);
        // Turning the switch on fills the list with the default times.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tb_m12i03_is_notify_me).performClick();
        List<String> times = new ArrayList<>();
        // Skips row 0, the switch, and the last row, so only the time rows are read.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            times.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_12i03_remind_time)).getText().toString());
        }
        return times;
    }
}
