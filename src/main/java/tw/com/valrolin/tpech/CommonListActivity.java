/*
 * Shows a list handed in through the launching intent and, for two specific entries, opens either
 * road directions or an indoor map through AlveNoWebSDK. bindView reads the "data" list and the
 * title, address and map strings from the intent, and getListData and getViewTitle return them
 * with empty fallbacks. goFunction matches the tapped entry by its exact name. The directions
 * entry opens directions to mAddress. The indoor-navigation entry opens the map at once when six
 * permissions are already granted; otherwise it requests them, and onRequestPermissionsResult
 * opens the map afterwards. goMapSDK replaces the stored map and address and then opens the map.
 */
package tw.com.valrolin.tpech;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alveno.websdk.AlveNoWebSDK;

import java.util.ArrayList;
import java.util.List;

import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.SystemService;

public class CommonListActivity extends BaseListActivity
{
    /**
     * Links requestPermission to onRequestPermissionsResult; both sides must use this same value,
     * or the granted result is ignored.
     */
    private static final int REQUEST_PERMISSION = 111;
    private String mTitle;
    /**
     * The empty defaults let the emptiness checks in goFunction work even when the intent carried
     * no extras.
     */
    private String mAddress = "";
    private String mMap = "";

    private ArrayList<CListData> mData;

    @Override
    protected List<CListData> getListData()
    {
        if (mData == null)
            return new ArrayList<>();

        return mData;
    }

    @Override
    protected String getViewTitle()
    {
        if (mTitle == null)
            return "";

        return mTitle;
    }

    protected void bindView()
    {
        super.bindView();

        Bundle ex = getIntent().getExtras();
        // Read straight from the intent rather than from the extras bundle, so this runs even when
        // there are no extras; mData may then be null, and getListData covers that case.
        mData = getIntent().getParcelableArrayListExtra("data");
        // Without extras, mTitle stays null, which getViewTitle turns into "", and address and map
        // keep their empty defaults.
        if (ex != null)
        {
            mTitle = ex.getString("title", "");
            mAddress = ex.getString("address", "");
            mMap = ex.getString("map", "");
        }
    }

    protected void goMapSDK(String map, String address)
    {
        // The new values stay stored, so a later permission result or map entry reuses them
        // instead of the intent values.
        mMap = map;
        mAddress = address;
        openMap();
    }

    protected void goFunction(int position)
    {
        if (getListData() == null) return;

        // The position must be a valid index into the list, or get throws; matching uses the
        // displayed name, so renaming an entry disables its action.
        if ("交通指引".equals(getListData().get(position).getmName()))
        {
            // This early return also skips super.goFunction, so the base handling does not run
            // when there is no address.
            if (mAddress == null || mAddress.isEmpty())
            {
                return;
            }
            SystemService.openGoogleMapDirection(this, mAddress);
        }
        else if ("室內導航".equals(getListData().get(position).getmName())) {
            if (mMap == null || mMap.isEmpty())
            {
                return;
            }

            // Every one of the six must be granted; hasPermission stops at the first one that is
            // denied.
            if (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_NETWORK_STATE))
            {
                openMap();
            }
            else
                requestPermission(REQUEST_PERMISSION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_NETWORK_STATE);
        }
        // Runs after both special entries and after every other entry, unless one of the early
        // returns above was taken.
        super.goFunction(position);
    }

    private void openMap()
    {
        try {
            // Any exception from the SDK is caught, logged and shown as a short toast; nothing is
            // rethrown to the caller.
            AlveNoWebSDK.openMap(this, mMap, mAddress); // 這行可以導向
            LogUtils.d("openMap", "Navigate to: " + mAddress);
            LogUtils.d("openMap", "map is: " + mMap);
        } catch (Exception e) {
            // 導航錯誤的處理
            LogUtils.d("openMap", "Navigation error: " + e.getMessage());
            Toast.makeText(this, "導航失敗", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean hasPermission(String... permissions)
    {
        for (String perm : permissions)
        {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(int requestCode, String... permissions)
    {
        // Delegates to the framework dialog; the outcome arrives in onRequestPermissionsResult
        // together with this requestCode.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION)
        {
            // Only the first result decides the outcome, which is fine location in the order
            // requested, so the map opens even if later permissions were refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                openMap();
            }else {
                Toast.makeText(getBaseContext(), "請授權權限", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
