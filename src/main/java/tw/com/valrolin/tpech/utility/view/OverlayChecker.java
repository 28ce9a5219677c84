/*
 * Reports whether the app used most recently within the last second requests SYSTEM_ALERT_WINDOW.
 * checkForOverlays reads the daily usage stats, keeps the entries used in that second, and passes
 * the latest one's package to isOverlayApp. It returns false when there are no stats or no recent
 * use.
 */
package tw.com.valrolin.tpech.utility.view;

import android.Manifest;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class OverlayChecker {
    private Context context;

    public OverlayChecker(Context context) {
        this.context = context;
    }

    public boolean checkForOverlays() {
        UsageStatsManager usageStatsManager =
                (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long endTime = System.currentTimeMillis();
        long beginTime = endTime - 1000; // 取最近 1 秒的使用记录

        List<UsageStats> stats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                beginTime,
                endTime
        );
        if(stats != null) {
            Log.w("aaaaa", "not null");
            // Keyed by last-used time, so lastKey is the newest entry; entries with equal times
            // overwrite, leaving the later one in the list.
            SortedMap<Long, UsageStats> sortedStats = new TreeMap<>();
            for (UsageStats stat : stats) {
                if (stat.getLastTimeUsed() >= beginTime) {
                    sortedStats.put(stat.getLastTimeUsed(), stat);
                }
            }

            if (!sortedStats.isEmpty()) {
                String packageName = sortedStats.get(sortedStats.lastKey()).getPackageName();
                return isOverlayApp(packageName);
            }
        }
        return false;
    }

    /**
     * Checks only what the package requests in its manifest, not whether the permission was
     * granted. An unknown package name is printed and gives false.
     */
    private boolean isOverlayApp(String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
