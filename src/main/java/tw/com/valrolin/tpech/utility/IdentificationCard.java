package tw.com.valrolin.tpech.utility;

import java.util.Locale;

/**
 * Checks Taiwan national ID numbers.
 */
public class IdentificationCard {
    /** The area letters in the order of their codes 10..35. */
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVXYWZIO";
    private static final int[] WEIGHTS = {1, 9, 8, 7, 6, 5, 4, 3, 2, 1, 1};

    /**
     * True for a letter, 1 or 2, eight more digits and a matching check digit, e.g. A123456789.
     * Lower-case letters are accepted.
     */
    public static boolean verifyTaiwainID(String id) {
        if (id == null) {
            return false;
        }
        id = id.trim().toUpperCase(Locale.ROOT);
        if (!id.matches("[A-Z][12][0-9]{8}")) {
            return false;
        }
        int code = LETTERS.indexOf(id.charAt(0)) + 10;
        int[] digits = new int[11];
        digits[0] = code / 10;
        digits[1] = code % 10;
        for (int i = 1; i < 10; i++) {
            digits[i + 1] = id.charAt(i) - '0';
        }
        int sum = 0;
        for (int i = 0; i < 11; i++) {
            sum += digits[i] * WEIGHTS[i];
        }
        return sum % 10 == 0;
    }
}
