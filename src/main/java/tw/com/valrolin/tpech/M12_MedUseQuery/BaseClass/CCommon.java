/*
 * Static helpers shared by the medication screens. A static initializer loads native libraries and
 * fills DEVELOPER_KEY. The other methods hold no state, so they can be called in any order once
 * the class has loaded. They convert between yyyyMMdd dates and the Minguo (ROC) yyyMMdd form, add
 * separators to those dates, escape quotes for SQL, size a ListView to its content, log SOAP
 * response properties, and parse or format dates.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * 共用資訊
 *
 */
public class CCommon {
    /**
     * Starts empty and is replaced by the native stringFromJNI result while the class initializes,
     * so it only holds that value after CCommon has loaded.
     */
    public static String DEVELOPER_KEY = "";
    public static String FamilyIdType = "FamilyIdType";
    public static String SelectFamily = "selectFamily";
    public static native String stringFromJNI();
    public static native byte[] encodeByAES(byte[] content, byte[] password);
    public native String getK();

    static {
        // sjni is required: if it cannot load, the UnsatisfiedLinkError escapes this block and the
        // class fails to initialize, whereas a missing bokcipher is swallowed below.
        System.loadLibrary("sjni");
        DEVELOPER_KEY = stringFromJNI();
        try {
            System.loadLibrary("bokcipher");
        }catch (UnsatisfiedLinkError e){
            //No library bokcipher found.
        }
    }
    /**
     * 將西元年yyyyMMdd的string轉成民國年yyyMMdd string
     * @param day  西元年yyyyMMdd的string
     * @return  民國年yyyMMdd的string
     */
    public static String DateStr2TwDateStr(String day){
        // Subtracting 19110000 lowers only the year part by 1911 and leaves MMdd untouched. A year
        // of 2010 or earlier gives a two-digit year and a six-digit string, which
        // addSperatorofTWDate then returns unformatted. Non-numeric input throws
        // NumberFormatException.
        int iDay = Integer.valueOf(day);
        iDay = iDay - 19110000;
        return String.valueOf(iDay);
    }

    /**
     * 將西元年 yyyymmddHHMM  string  轉換為 民國年 yyymmddHHMM String
     * @param day 西元年yyyymmddHHMM
     * @return 民國年yyymmddHHMM
     */
    public static String DateTimeStr2TwDateTimeStr(String  day){
        Log.d("strDate",day);
        String strDay =day.substring(0,8);
        Log.d("strDay",strDay);
        String strTime = day.substring(8,day.length());
        Log.d("strTime",strTime);

        int iDay = Integer.valueOf(strDay);
        long lDay = iDay - 19110000; // 原資料是輸入西元年 減換為民國
        String strDate = String.valueOf(lDay);
        return strDate+strTime;
    }

    /**
     * 將民國年yyyMMdd的string轉成西元年yyyyMMdd string
     * @param day  民國日期：yyyMMdd型態的string
     * @return  西元日期：yyyyMMdd型態的string
     */
    public static String TWDateStr2DateStr(String day){
        int iTwDate = Integer.valueOf(day);
        iTwDate = iTwDate + 19110000;
        String strDate = String.valueOf(iTwDate);
        return strDate;
    }

    /**
     * Doubles each single quote so the text can sit inside a single-quoted SQL literal; a null
     * source throws NullPointerException.
     */
    public static String DBString(String source){
        source = source.replace("'", "''");
        return source;
    }

    //動態改變listview的高度
    public static void setDynamicHeight(ListView listView) {
        //獲取listview的adapter
        ListAdapter mListAdapter = listView.getAdapter();
        if (mListAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Once the list is laid out, AT_MOST keeps each row within its width so its text wraps;
        // before that the width is 0 and is left UNSPECIFIED. The height spec of 0 is
        // UNSPECIFIED, so each row reports its full natural height.
        int expandspec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        // listView.getDividerHeight()獲取子項間分隔符佔用的高度
        // mListAdapter.getCount()返回數據項的數目
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            //獲取listview的每一個item
            View listItem = mListAdapter.getView(i, null, listView);
            listItem.measure(expandspec, 0);
            //獲取item的高度和
            totalHeight += listItem.getMeasuredHeight();
        }

        //獲取listview的布局參數
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        //設置高度
        params.height = totalHeight
                + (listView.getDividerHeight() * (mListAdapter.getCount() - 1));
        //將計算的參數賦值給listview的布局參數
        Log.v("height",String.valueOf(params.height));
        // Height is the sum of the row heights plus one divider between each pair of rows, e.g.
        // three 100px rows with a 2px divider give 300 + 2*2 = 304. Every row then fits without
        // inner scrolling, so call this again whenever the adapter's data changes.
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static String addSperatorofTWDate(String strDate) {
        String resultStr = strDate;
        // Only a seven-character yyyMMdd value is split, e.g. 1234567 becomes 123/45/67; any other
        // length, including the six-digit form, comes back unchanged.
        if (resultStr.length() == 7) {
            resultStr = resultStr.subSequence(0, 3) + "/" + resultStr.subSequence(3, 5) + "/" + resultStr.subSequence(5, 7);
        }
        return resultStr;
    }

    public static String addSperatorofTWDateTime(String strDate) {
        String resultStr = strDate;
        // Only an eleven-character yyyMMddHHmm value is formatted, e.g. 12345678901 becomes
        // 123/45/67 89:01 with a trailing space; other lengths are returned as given.
        if (resultStr.length() == 11) {
            resultStr = resultStr.subSequence(0, 3) + "/" + resultStr.subSequence(3, 5) + "/" + resultStr.subSequence(5, 7)
                    + " " + resultStr.subSequence(7, 9) + ":" + resultStr.subSequence(9, 11) + " ";
        }
        return resultStr;
    }

    /**
     * 顯示Web Service回應值的NameProperty，用以開發參考
     * @param soap SoapObject
     */
    public static void logWSProperty(SoapObject soap){
        for (int i = 0; i < soap.getPropertyCount();i++)
        {
            PropertyInfo info = new PropertyInfo();
            soap.getPropertyInfo(i, info);
            Log.d(soap.getName(), info.name + " : [" + soap.getProperty(i).toString()+"]");
        }
    }

    public static boolean isTextInputLayout(View view) {
        // Checks the grandparent rather than the direct parent, so it matches a view nested one
        // level inside a TextInputLayout; a missing parent or grandparent returns false.
        if (view.getParent() == null) {
            return false;
        }
        if (view.getParent().getParent() == null) {
            return false;
        }

        if (view.getParent().getParent() instanceof TextInputLayout) {
            return true;
        }
        return false;
    }

    /**
     * 將string類型轉換為date類型，轉換失敗時回傳null
     * strTime要轉換的string類型的時間，formatType要轉換的格式yyyy-MM-dd HH:mm:ss,yyyyMMdd等
     * strTime的時間格式和formatType的時間格式必須相同
     */
    public static Date stringToDate(String strTime, String formatType) {

        // Uses the default locale and time zone; when strTime does not fit formatType the
        // exception is only printed and null is returned, so callers must check for null.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
//必须捕获异常

        Date date = null;

        try {

            date = formatter.parse(strTime);

        } catch (ParseException px) {

            px.printStackTrace();

        }

        return date;

    }

    public static String dateToString(Date date, String formatType) {
        SimpleDateFormat format = new SimpleDateFormat(formatType);
        return format.format(date);
    }

}
