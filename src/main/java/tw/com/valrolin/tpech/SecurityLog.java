package tw.com.valrolin.tpech;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Input guards for free-text fields.
 */
public class SecurityLog {
    /** Half- and full-width symbols that a name field does not take. */
    private static final String SPECIAL_CHARS = "~`!@#$%^&*()+=|{}[]<>:;'\",/?\\！＠＃＄％︿＆＊（）＋＝｜｛｝【】＜＞：；‘’“”，／？＼";

    private static final InputFilter SPECIAL_CHAR_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean removed = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (SPECIAL_CHARS.indexOf(c) >= 0) {
                    removed = true;
                } else {
                    kept.append(c);
                }
            }
            // null keeps the input as typed.
            return removed ? kept : null;
        }
    };

    /** Adds the special-character filter to the field's existing filters, once. */
    public static void setEditTextInhibitInputSpecialChar(EditText editText) {
        InputFilter[] filters = editText.getFilters();
        for (InputFilter filter : filters) {
            if (filter == SPECIAL_CHAR_FILTER) {
                return;
            }
        }
        InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
        newFilters[filters.length] = SPECIAL_CHAR_FILTER;
        editText.setFilters(newFilters);
    }
}
