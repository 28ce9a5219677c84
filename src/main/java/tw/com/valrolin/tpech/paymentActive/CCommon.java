/*
 * Static helpers shared by the payment screens. They convert yyyyMMdd strings to display formats
 * and to ROC years (Gregorian minus 1911), check network connectivity, look up error codes in the
 * parallel errCodes/errMsg resource arrays, and mask names, ID numbers, birthdays and bank
 * accounts for display. The date helpers stand alone, except that dateToTWDate calls myDateFormat
 * for its month/day part. MyDialog shows at most one AlertDialogFragment per dialog type by
 * tagging each one with its type and skipping the request while a fragment with that tag exists.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class CCommon {
	public static char MaskCharacterRing = '\uff2f';   // 設定遮罩字元為 Ｏ
	public static char MaskCharacterStar = '*';   // 設定遮罩字元為 *

	/**
	 * These values select the mask in MyPasswordTransformationMethod; any other int, including 1,
	 * leaves every character unchanged.
	 */
	public static final int TransformationName = 0;    // 中文姓名遮罩
	public static final int TransformationId = 2;    // 身份證字號遮罩
	public static final int TransformationBirthday = 3; // 生日遮罩
	public static final int TransformationBank = 4;    // 銀行帳號遮罩

	// function : 將西元年yyyymmdd 作什麼形式的轉換
	//type:0 yyyy/MM/dd
	//type:1 yyyy-MM-dd
	//其他  yyyy/MM/dd
	public static String dateFormat(Context context, String date, int type) {
		// Parsing is lenient by default, so an out-of-range day rolls over instead of failing:
		// "20150230" becomes 2015/03/02.
		SimpleDateFormat dateSFormat = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat dateFormat = null;
		Date toDate=null;
		switch (type) {
			case 0:
				dateFormat = new SimpleDateFormat("yyyy/MM/dd");
				break;
			case 1:
				dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				break;
			default:
				dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		}
		try {
			toDate=dateSFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// Text that cannot be parsed is returned exactly as given, e.g. "abc" stays "abc".
			return date;
		}
		return dateFormat.format(toDate);
	}


	// function : 將yyyymmdd 作台灣與西元年的轉換
	/*
		type:0 104年5月17日 ＋ 星期
		type:1 民國104年5月17日 ＋ 星期 (民國前則為 民國前x年)
		type:2 104/5/17 ＋ 星期
		weekday :
		0 : 不秀 weekday
		1~4 : 以 weekday_type1~4 秀 weekday
		其他 : 以 weekday_type1 秀 weekday
	 */

	public static String dateTaiwanFormat(Context context, String oDateString,int type,int weekday){
		// For example, ("20150517", type 1, weekday 0) gives 民國104年5月17日.
		SimpleDateFormat dateSFormat = new SimpleDateFormat("yyyyMMdd");
		Date toDate=new Date();
		try {
			toDate=dateSFormat.parse(oDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String weekstr = "";
		String[] week = context.getResources().getStringArray(R.array.weekday_type1);
		String rtnString="";
		switch (weekday){
			case 0 :
				weekstr = "";
				break;
			case 1 :
				week = context.getResources().getStringArray(R.array.weekday_type1);
				// getDay() runs from 0 for Sunday to 6 for Saturday, so every weekday_type array
				// is indexed starting at Sunday and needs seven entries.
				weekstr = " "+week[toDate.getDay()];
				break;
			case 2 :
				week = context.getResources().getStringArray(R.array.weekday_type2);
				weekstr = " "+week[toDate.getDay()];
				break;
			case 3 :
				week = context.getResources().getStringArray(R.array.weekday_type3);
				weekstr = " "+week[toDate.getDay()];
				break;
			case 4 :
				week = context.getResources().getStringArray(R.array.weekday_type4);
				weekstr = " "+week[toDate.getDay()];
				break;
			default :
				weekstr = " "+week[toDate.getDay()];
		}
		String yyyy = oDateString.substring(0,4);
		// The ROC year is the first four characters minus 1911: 2015 gives 104, and 1900 gives
		// -11, which type 1 prints as 民國前11年.
		Integer years = Integer.valueOf(yyyy)-1911;
		switch (type){
			case 0 :
				rtnString = Integer.toString(years)+"年"+Integer.toString(toDate.getMonth()+1)+"月"+Integer.toString(toDate.getDate())+"日";
				break;
			case 1 :
				if (years>=0) {
					rtnString = "民國" + Integer.toString(years) + "年" + Integer.toString(toDate.getMonth() + 1) + "月" + Integer.toString(toDate.getDate()) + "日";
				} else {
					rtnString = "民國前" + Integer.toString(Math.abs(years)) + "年" + Integer.toString(toDate.getMonth() + 1) + "月" + Integer.toString(toDate.getDate()) + "日";
				}
				break;
			case 2 :
				rtnString = Integer.toString(years)+"/"+Integer.toString(toDate.getMonth()+1)+"/"+Integer.toString(toDate.getDate());
				break;
			default:
				// An unknown type yields only the weekday text, or an empty string when weekday is
				// 0.
				rtnString="";
		}
		return rtnString+weekstr;

	}

	// function : 將yyyymmdd 作星期幾的轉換 (type 99 不秀星期)
	public static String dateFormat(Context context, String oDateString,String dateFormat,int type) {
		// The int picks weekday_type1 to 5, and 99 or any other value falls back to weekday_type1
		// for the lookup; only 99 drops the weekday from the result. For example, ("20150517",
		// "yyyy/MM/dd", 2) gives 2015/05/17, a space, then the Sunday entry of weekday_type2.
		SimpleDateFormat dateSFormat = new SimpleDateFormat("yyyyMMdd");
		Date toDate=new Date();
		try {
			toDate=dateSFormat.parse(oDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String weekstr = "";
		String[] week = context.getResources().getStringArray(R.array.weekday_type1);

		switch (type){
			case 1 :
				week = context.getResources().getStringArray(R.array.weekday_type1);
				break;
			case 2 :
				week = context.getResources().getStringArray(R.array.weekday_type2);
				break;
			case 3 :
				week = context.getResources().getStringArray(R.array.weekday_type3);
				break;
			case 4 :
				week = context.getResources().getStringArray(R.array.weekday_type4);
				break;
			case 5 :
				week = context.getResources().getStringArray(R.array.weekday_type5);
				break;
		}
		SimpleDateFormat dateFormat2 = new SimpleDateFormat(dateFormat);
		weekstr = week[toDate.getDay()];
		if (type==99) {
			return dateFormat2.format(toDate);
		} else {
			return dateFormat2.format(toDate)+" "+weekstr;
		}
	}



	public static boolean haveInternet(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself both connected and available;
		// with no active network the info is null and the result is false.
		return info != null && info.isConnected() && info.isAvailable();
	}

	public static String DateToTaiwanDate(String argString) {
		String rtnString = argString;
		// Only the first eight characters are used; null or shorter input is returned unchanged.
		// The ROC year is zero-padded to three digits: "19990101" gives "0880101" and "20150517"
		// gives "1040517".
		if (argString != null && argString.length() >= 8) {
			String yyyy = argString.substring(0, 4);
			String MMdd = argString.substring(4, 8);
			int TWyear = Integer.valueOf(yyyy) - 1911;
			DecimalFormat fourFormat = new DecimalFormat("000");
			String threeYear = fourFormat.format(TWyear);
			rtnString = threeYear + MMdd;
		}
		return rtnString;
	}

	public static String TWDate7ToDate(String argString) {
		String rtnString = argString;
		// Inverse of DateToTaiwanDate for exactly seven characters: "1040517" gives "20150517";
		// any other length is returned as given.
		if (argString.length() == 7) {
			System.out.println(argString.substring(0, 3));
			System.out.println(argString.substring(3, 7));
			int oDate = Integer.valueOf(argString.substring(0, 3)) + 1911;
			rtnString = Integer.toString(oDate) + argString.substring(3, 7);
		}
		return rtnString;
	}

	public static String dateToTWDate(Context context, String argString) {
		String rtnString = argString;
		// Only eight-character input is converted: "20150517" gives the R.string.roc text followed
		// by "104/05/17", with the month/day part going through myDateFormat.
		if (argString.length() == 8) {
			String yyyy = argString.substring(0, 4);
			int oDate = Integer.valueOf(yyyy) - 1911;
			rtnString = context.getString(R.string.roc) + String.valueOf(oDate) + "/" + myDateFormat(argString.substring(4, 8), "MMdd", "MM/dd");
		}
		return rtnString;
	}

	/**
	 * @param code     錯誤代碼
	 * @param defaultS 錯誤訊息(找不到即秀此訊息)
	 * @return 錯誤訊息
	 */
	public static String getErrorMessage(Context context, String code, String defaultS) {
		// errCodes and errMsg are parallel arrays. If a code appears twice, the last match wins. A
		// code that is not found, like "ErrUser", takes defaultS.
		String mMessage = defaultS;
		if (!code.equalsIgnoreCase("ErrUser")) {  //若不是 App 端發生的錯誤
			int mIndex = -1;
			String errCodes[] = context.getResources().getStringArray(R.array.errCodes);
			String errMsg[] = context.getResources().getStringArray(R.array.errMsg);
			for (int i = 0; i < errCodes.length; i++) {
				if (code.equals(errCodes[i])) {
					mIndex = i;
				}
			}
			if (mIndex >= 0) {
				mMessage = errMsg[mIndex];
			}
		}
		// An empty defaultS or an empty resource entry falls back to R.string.no_data.
		if (mMessage == null || mMessage.equalsIgnoreCase("")) {
			mMessage = context.getString(R.string.no_data);
		}
		return mMessage;
	}

	/**
	 * Uses a lookup like getErrorMessage, except that a code that is not found shows errMsg[0],
	 * then shows a dialog with a single OK button that only closes it.
	 */
	public static void showErrorMessage(Context context, String code, String defaultS, AlertDialog.Builder builder) {
		// Starting at 0 means an unknown code shows the first errMsg entry; errMsg must be at
		// least as long as errCodes.
		int mIndex = 0;
		String errCodes[] = context.getResources().getStringArray(R.array.errCodes);
		String errMsg[] = context.getResources().getStringArray(R.array.errMsg);
		// ErrUser shows defaultS directly, without consulting the arrays.
		if ("ErrUser".equals(code)) {
			builder.setMessage(defaultS);
		} else {
			for (int i = 0; i < errCodes.length; i++) {
				if (code.equals(errCodes[i])) {
					mIndex = i;
				}
			}
			builder.setMessage(errMsg[mIndex]);
		}
		builder.setNegativeButton(android.R.string.ok, null);
		builder.create();
		builder.show();
	}

	/**
	 * Same lookup and dialog as the overload above, with the builder placed before defaultS; this
	 * is the form the payment main screen calls with "Err01".
	 */
	public static void showErrorMessage(Context context, String code, AlertDialog.Builder builder, String defaultS) {
		int mIndex = 0;
		String errCodes[] = context.getResources().getStringArray(R.array.errCodes);
		String errTitle[] = context.getResources().getStringArray(R.array.errTitle);
		String errMsg[] = context.getResources().getStringArray(R.array.errMsg);
		if ("ErrUser".equals(code)) {
			builder.setMessage(defaultS);
		} else {
			for (int i = 0; i < errCodes.length; i++) {
				if (code.equals(errCodes[i])) {
					mIndex = i;
				}
			}
			builder.setMessage(errMsg[mIndex]);
		}
		builder.setNegativeButton(android.R.string.ok, null);
		builder.create();
		builder.show();
	}

	/**
	 * Reformats date from pattern fmt1 to pattern fmt2, e.g. ("20150517", "yyyyMMdd",
	 * "yyyy/MM/dd") gives "2015/05/17". If parsing or fmt2 fails, the input string comes back
	 * unchanged.
	 */
	public static String myDateFormat2(String date, String fmt1, String fmt2) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt1);
		Date d = new Date();
		String day = date;
		try {
			d = (sdf.parse(date));
			sdf = new SimpleDateFormat(fmt2);
			day = sdf.format(d);
		} catch (Exception e) {
		}
		return day;
	}

	/**
	 * Unlike myDateFormat2, a parse failure is only logged, and the current date and time from the
	 * initial new Date() is formatted with fmt2 instead. For example, ("0517", "MMdd", "MM/dd")
	 * gives "05/17".
	 */
	public static String myDateFormat(String date, String fmt1, String fmt2) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt1);
		Date d = new Date();
		try {
			d = (sdf.parse(date));
		} catch (Exception e) {
			LogUtils.d("e", e);
		}
		sdf = new SimpleDateFormat(fmt2);
		return sdf.format(d);
	}

	/**
	 * Accepts an optional sign followed by decimal digits within int range: "-12" gives true,
	 * while "2147483648", "1.5", "" and null give false.
	 */
	public static boolean isInteger(String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}


	static class MyDialog {
		/**
		 * Returns true when no fragment tagged dialogTag is in the manager, meaning a new dialog
		 * may be shown; a context that is not a FragmentActivity gives false.
		 */
		private static boolean CheckDialogIsDismiss(Context context, String dialogTag) {
			if (context instanceof FragmentActivity) {
				Fragment dialogFragment = ((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag(dialogTag);
				return dialogFragment == null;
			} else {
				return false;
			}
		}

		public static void showDialogFragment(Context context, byte type,
											  String title, String message, String button,
											  int newInstanceYear, int newInstanceMonth, int newInstanceDay,
											  OnDialogFragmentListener listener){
			if (!(context instanceof FragmentActivity)) {
				return;
			}

			// The tag is the type appended to the name, e.g. AlertDialogFragment1. A second
			// request of the same type is therefore ignored while the first is still present,
			// while different types can stack.
			if (CheckDialogIsDismiss(context, "AlertDialogFragment" + type)) {
				AlertDialogFragment dialog = null;
				FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();

				// 0 is a message dialog, 1 a date picker that uses only the three date arguments,
				// and 3 a progress dialog; 2 and other values create nothing, so nothing is shown.
				switch (type) {
					case 0:
						dialog = AlertDialogFragment.newMessageDialog(title, message, button, null);
						break;
					case 1:
						dialog = AlertDialogFragment.newDatePickerDialog(newInstanceYear,
								newInstanceMonth, newInstanceDay);
						break;
					case 3:
						dialog = AlertDialogFragment.newProgressDialog(title, message);
						break;
					default:
						break;
				}

				if (dialog != null) {
					dialog.setOnDialogFragmentListener(listener);
					dialog.show(fm, "AlertDialogFragment" + type);
				}
			}
		}
	}

	/**
	 * Masks characters according to the Transformation constant passed in; the view's own text
	 * keeps its real characters and only the sequence handed back for display differs.
	 */
	public static class MyPasswordTransformationMethod extends PasswordTransformationMethod {
		private int mType;

		public MyPasswordTransformationMethod(int type) {
			mType = type;
		}

		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			// The wrapper keeps the source itself and works out each masked character on demand in
			// charAt, reading mType from the enclosing instance.
			return new PasswordCharSequence(source);
		}

		private class PasswordCharSequence implements CharSequence {
			private CharSequence mSource;

			PasswordCharSequence(CharSequence source) {
				mSource = source;
			}

			public char charAt(int index) {
				switch (mType) {
					// For a three-character name only index 1 is masked; a name of one or two
					// characters shows unmasked, because every index is the first or the last.
					case CCommon.TransformationName:
						if (index != 0 && index != mSource.length() - 1)
							return MaskCharacterRing;    // 保留姓名首尾字，其餘改以Ｏ替代
						break;

					case CCommon.TransformationId:
						if (index == 4 || index == 5 || index == 6)
							return MaskCharacterStar;    // 將身份證字號第5~7碼改以*替代
						break;

					case CCommon.TransformationBirthday:
						if (index == 5 || index == 6 || index == 8 || index == 9)
							return MaskCharacterStar;    // 將生日第6~7碼,第9~10碼改以*替代
						break;

					case CCommon.TransformationBank:
						// Every index except the last four is masked, so a ten-digit account shows
						// six masks and then its last four digits; four or fewer characters show
						// unmasked.
						if (index != mSource.length() - 1 && index != mSource.length() - 2 &&
								index != mSource.length() - 3 && index != mSource.length() - 4)
							return MaskCharacterStar;    // 將銀行帳號清空，但保留後4碼，改以*替代
						break;

					default:
						break;
				}
				return mSource.charAt(index);
			}

			/**
			 * Masking is one character for one, so the length is the source's length.
			 */
			public int length() {
				return mSource.length();
			}

			public CharSequence subSequence(int start, int end) {
				return mSource.subSequence(start, end);
			}
		}
	}
}
