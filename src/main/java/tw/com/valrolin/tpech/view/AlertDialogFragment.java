/*
 * Builds one of four dialogs (message, date picker, date-and-time picker or spinner progress) from
 * an arguments Bundle that a static factory fills. onCreate reads the type from those arguments,
 * and onCreateDialog builds the matching dialog from the rest of them. Button clicks, a chosen
 * date and a cancelled message dialog each report back through the listener as a type, a button
 * and a result string, and then the fragment dismisses itself. The listener is held only in a
 * field, so a fragment that the system recreates reports nothing until the listener is set again.
 */
package tw.com.valrolin.tpech.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Date;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon;
import tw.com.valrolin.tpech.R;

/**
 * The fragment serves as the button listener for both AlertDialog builders and as the date-set
 * listener for DatePickerDialog.
 */
public class AlertDialogFragment extends DialogFragment
		implements DialogInterface.OnClickListener, DatePickerDialog.OnDateSetListener {
	// 類型
	public static final byte TYPE_MESSAGE = 0;
	/**
	 * These types are stored as a byte in the arguments and reach the listener widened to int.
	 */
	public static final byte TYPE_DATE_PICKER = 1;
	public static final byte TYPE_DATE_TIME_PICKER = 2;
	public static final byte TYPE_PROGRESS = 3;
	// 結果
	public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
	/**
	 * Because these equal the DialogInterface values, a listener can compare the click's result
	 * against either set.
	 */
	public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

	// KEY
	private static final String KEY_TYPE = "TYPE";
	private static final String KEY_TITLE = "TITLE";
	private static final String KEY_MESSAGE = "MESSAGE";
	private static final String KEY_POSITIVE = "POSITIVE";
	private static final String KEY_NEGATIVE = "NEGATIVE";
	private static final String KEY_MIN_DATE = "MIN_DATE";
	private static final String KEY_MAX_DATE = "MAX_DATE";
	private static final String KEY_YEAR = "YEAR";
	private static final String KEY_MONTH = "MONTH";
	private static final String KEY_DAY = "DAY";
	private static final String KEY_HOUR = "HOUR";
	private static final String KEY_MINUTE = "MINUTE";

	/**
	 * Bundle.getByte returns 0 when the key is absent, so missing arguments would fall to
	 * TYPE_MESSAGE.
	 */
	private byte mType;
	/**
	 * The pickers are assigned only for TYPE_DATE_TIME_PICKER, and onClick reads them only in that
	 * case.
	 */
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private OnDialogFragmentListener mListener;

	/**
	 * For a fragment whose worker thread shows its dialogs: true when the dialog may be shown now.
	 * Off the main thread, show runs again there. A detached host drops the dialog. A stopped host
	 * can commit no dialog, so it gets the message at once, as confirming the dialog would give it.
	 */
	public static <F extends Fragment & OnDialogFragmentListener> boolean canShowFrom(F host, int type, String message, Runnable show) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(show);
			return false;
		}
		if (!host.isAdded()) return false;
		if (host.isStateSaved()) {
			// This is the same call onClick makes when a message dialog's positive button is
			// pressed.
			host.onDialogFragmentClick(type, BUTTON_POSITIVE, message);
			return false;
		}
		return true;
	}

	/**
	 * The dialog has no buttons and cannot be cancelled, so the caller must dismiss it.
	 */
	public static AlertDialogFragment newProgressDialog(String title, String message) {
		Bundle bundle = new Bundle();
		bundle.putByte(KEY_TYPE, TYPE_PROGRESS);
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_MESSAGE, message);
		return AlertDialogFragment.newInstance(bundle);
	}

	/**
	 * The month value goes into the picker unchanged and comes back unchanged in the result
	 * string.
	 */
	public static AlertDialogFragment newDateTimePickerDialog(String positive, String negative,
			int year, int month, int day, int hour, int minute) {
		Bundle bundle = new Bundle();
		bundle.putByte(KEY_TYPE, TYPE_DATE_TIME_PICKER);
		bundle.putString(KEY_POSITIVE, positive);
		bundle.putString(KEY_NEGATIVE, negative);
		bundle.putInt(KEY_YEAR, year);
		bundle.putInt(KEY_MONTH, month);
		bundle.putInt(KEY_DAY, day);
		bundle.putInt(KEY_HOUR, hour);
		bundle.putInt(KEY_MINUTE, minute);
		return AlertDialogFragment.newInstance(bundle);
	}

    /**
     * Both bounds are yyyyMMdd strings, parsed in onCreateDialog; note that max comes before min
     * in the parameter list. A null bound leaves that side open.
     */
    public static AlertDialogFragment newDatePickerDialog(int year, int month, int day,
                                                          String maxDate, String minDate) {
	    Log.d("newDatePickerDialog", "newDatePickerDialog");
        Bundle bundle = new Bundle();
        bundle.putByte(KEY_TYPE, TYPE_DATE_PICKER);
        bundle.putInt(KEY_YEAR, year);
        bundle.putInt(KEY_MONTH, month);
        bundle.putInt(KEY_DAY, day);
        bundle.putString(KEY_MAX_DATE, maxDate);
        bundle.putString(KEY_MIN_DATE, minDate);
        return AlertDialogFragment.newInstance(bundle);
    }

    public static AlertDialogFragment newDatePickerDialog(int year, int month, int day) {
	    Log.d("newDatePickerDialog", "newDatePickerDialog");
        Bundle bundle = new Bundle();
        bundle.putByte(KEY_TYPE, TYPE_DATE_PICKER);
        bundle.putInt(KEY_YEAR, year);
        bundle.putInt(KEY_MONTH, month);
        bundle.putInt(KEY_DAY, day);
        return AlertDialogFragment.newInstance(bundle);
    }

    public static AlertDialogFragment newMessageDialog(String title, String message,
                                                       String positive, String negative) {
        Bundle bundle = new Bundle();
        bundle.putByte(KEY_TYPE, TYPE_MESSAGE);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_POSITIVE, positive);
        bundle.putString(KEY_NEGATIVE, negative);
        return AlertDialogFragment.newInstance(bundle);
    }

    /**
     * Settings go into the arguments because they survive recreation of the fragment, unlike
     * fields.
     */
    private static AlertDialogFragment newInstance(Bundle bundle) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public void setOnDialogFragmentListener(OnDialogFragmentListener listener) {
		mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This needs arguments, which every factory sets; a fragment built with the bare
		// constructor would fail here.
		mType = getArguments().getByte(KEY_TYPE);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog;
		Bundle bundle = getArguments();
		switch (mType) {
		case TYPE_MESSAGE:
			dialog = new AlertDialog.Builder(getActivity())
				.setTitle(bundle.getString(KEY_TITLE))
				.setMessage(bundle.getString(KEY_MESSAGE))
				.setPositiveButton(bundle.getString(KEY_POSITIVE), this)
				.setNegativeButton(bundle.getString(KEY_NEGATIVE), this)
				.create();
			break;

		case TYPE_DATE_PICKER:
            getString(R.string.before);
            // This holds 200 year labels, "0" through "199", in index order.
            String[] years = new String[200];
            for (int i = 0; i < years.length; i++) {
                years[i] = String.valueOf(i);
            }
            DatePickerDialog date = new DatePickerDialog(getActivity(), this,
                    bundle.getInt(KEY_YEAR), bundle.getInt(KEY_MONTH), bundle.getInt(KEY_DAY)
                    , true, 1911, years);

            // When a bound key is absent, the default null skips that bound.
            String minDate = bundle.getString(KEY_MIN_DATE, null);
            if (minDate != null) {
                // The string is parsed with pattern yyyyMMdd and passed to the picker as epoch
                // milliseconds.
                Date min = CCommon.stringToDate(minDate, "yyyyMMdd");
                date.getDatePicker().setMinDate(min.getTime());
            }
            String maxDate = bundle.getString(KEY_MAX_DATE, null);
            if (maxDate != null) {
                Date max = CCommon.stringToDate(maxDate, "yyyyMMdd");
                date.getDatePicker().setMaxDate(max.getTime());
            }

			dialog = date;
			break;

		case TYPE_DATE_TIME_PICKER:
			LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// The layout must contain R.id.datePicker and R.id.timePicker.
			View dateAndTime = factory.inflate(R.layout.dialog_datetime, null);
			mDatePicker = dateAndTime.findViewById(R.id.datePicker);
			mDatePicker.init
					( bundle.getInt(KEY_YEAR)
					, bundle.getInt(KEY_MONTH)
					, bundle.getInt(KEY_DAY)
					, null);
			mDatePicker.setCalendarViewShown(false);
			mTimePicker = dateAndTime.findViewById(R.id.timePicker);
			mTimePicker.setCurrentHour(bundle.getInt(KEY_HOUR));
			mTimePicker.setCurrentMinute(bundle.getInt(KEY_MINUTE));
			dialog = new AlertDialog.Builder(getActivity())
				.setView(dateAndTime)
				.setPositiveButton(bundle.getString(KEY_POSITIVE), this)
				.setNegativeButton(bundle.getString(KEY_NEGATIVE), this)
				.create();
			break;

		case TYPE_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(bundle.getString(KEY_TITLE));
			progressDialog.setMessage(bundle.getString(KEY_MESSAGE));
			// DialogFragment applies its own cancelable flag to its dialog, so the next line is
			// needed too, or back presses would still close the spinner.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			setCancelable(false);
			dialog = progressDialog;
			break;

		default:
			// None of the four types reaches this branch; it yields a plain dialog.
			dialog = super.onCreateDialog(savedInstanceState);
			break;
		}
		return dialog;
	}

	/**
	 * Only message dialogs report a cancel, and they report it as a negative click carrying the
	 * message. Other types close silently.
	 */
	public void onCancel(DialogInterface dialog) {
		switch (mType) {
		case TYPE_MESSAGE:
			if (mListener != null) {
				mListener.onDialogFragmentClick(mType, BUTTON_NEGATIVE
						, getArguments().getString(KEY_MESSAGE));
			}
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String result;
		switch(mType) {
		case TYPE_DATE_TIME_PICKER:
			// Clearing focus takes in a value still being typed in a picker field before it is
			// read.
			mDatePicker.clearFocus();
			mTimePicker.clearFocus();
			// The leading "" makes this string concatenation; without it, getYear() + '/' would
			// add the number to the char code. Fields are not padded, so 99, 0, 5, 8 and 30 give
			// "99/0/5/8/30".
			result = "" + mDatePicker.getYear()
					+ '/' + mDatePicker.getMonth()
					+ '/' + mDatePicker.getDayOfMonth()
					+ '/' + mTimePicker.getCurrentHour()
					+ '/' + mTimePicker.getCurrentMinute();
			break;

		default:
			// Every other type returns its original message, so the listener can tell which prompt
			// was answered; progress and date-picker dialogs get null here.
			result = getArguments().getString(KEY_MESSAGE);
			break;
		}
		if (mListener != null) {
			// which is BUTTON_POSITIVE or BUTTON_NEGATIVE.
			mListener.onDialogFragmentClick(mType, which, result);
		}
		dismiss();
	}

    @Override
    public void onDateSet(net.simonvt.datepicker.DatePicker datePicker, int year, int month, int day) {
        if(mListener != null) {
            mListener.onDialogFragmentClick(mType, DialogInterface.BUTTON_POSITIVE,
                    year + "/" + month + "/" + day);
        }
        dismiss();
    }
}
