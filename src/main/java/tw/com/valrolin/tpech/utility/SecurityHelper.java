package tw.com.valrolin.tpech.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Secrets of this install.
 */
public class SecurityHelper {
    private static final String PREFS = "security";
    private static final String KEY_DB_PASSWORD = "db_password";

    /** A random password made on first use and kept in private preferences, so it never changes. */
    public static synchronized String getDatabasePassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String password = prefs.getString(KEY_DB_PASSWORD, null);
        if (password == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            password = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(KEY_DB_PASSWORD, password).commit();
        }
        return password;
    }
}
