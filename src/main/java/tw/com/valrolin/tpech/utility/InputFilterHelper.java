package tw.com.valrolin.tpech.utility;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Input limits for text fields.
 */
public class InputFilterHelper {
    /** Limits the field to maxLen characters, keeping its other filters. */
    public static void setupEditText(EditText editText, int maxLen) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
        newFilters[filters.length] = new InputFilter.LengthFilter(maxLen);
        editText.setFilters(newFilters);
    }
}
