package tw.com.valrolin.tpech.utility;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valrolin.tpech.R;

/**
 * Fallback replies of the to-do services, read from res/raw/api_test_data_rs: a JSON object that
 * maps each API name to its reply object.
 */
public class APITestHelper {
    /** The reply JSON stored for apiName, or null when there is none. */
    public static String getRSData(Context context, String apiName) {
        try (InputStream in = context.getResources().openRawResource(R.raw.api_test_data_rs);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject all = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
            Object entry = all.opt(apiName);
            return entry == null ? null : entry.toString();
        } catch (IOException | JSONException e) {
            LogUtils.d("APITestHelper", e.toString());
            return null;
        }
    }
}
