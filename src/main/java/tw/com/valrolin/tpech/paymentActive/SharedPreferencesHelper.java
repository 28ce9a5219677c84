package tw.com.valrolin.tpech.paymentActive;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The payment settings kept in a named private preferences file: whether the phone's SMS
 * certification is done.
 */
public class SharedPreferencesHelper {
    private static final String KEY_CERTIFY = "isAuth";

    private final SharedPreferences mPrefs;

    private SharedPreferencesHelper(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static SharedPreferencesHelper getInstance(Context context, String name) {
        return new SharedPreferencesHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean isAuth() {
        return mPrefs.getBoolean(KEY_CERTIFY, false);
    }

    /** Records the certification as done. */
    public void setCertify() {
        mPrefs.edit().putBoolean(KEY_CERTIFY, true).apply();
    }
}
