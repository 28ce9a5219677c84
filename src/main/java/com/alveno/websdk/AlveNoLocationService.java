/*
 * A process-wide singleton that ranges beacons through the AltBeacon BeaconManager and keeps only
 * those whose UUID is in the SDK's set. The kept beacons go to an attached map activity once it is
 * ready. With no ready activity, they go instead to a gzip POST to the location server, and a 200
 * reply is broadcast in-process under the action "location". start and stop take a mode that
 * selects beacon ranging, the GPS flag or both; while either is on, they also drive the compass,
 * plus the energy manager and battery monitor when enabled. Scan periods use -1 for unset and
 * reach the BeaconManager only when a value differs.
 */
package com.alveno.websdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alveno.websdk.beacon.BeaconAnalysis;
import com.alveno.websdk.compass.Compass;
import com.alveno.websdk.compass.CompassListener;
import com.alveno.websdk.data.AlveNoBatteryManager;
import com.alveno.websdk.data.AlveNoDataShare;
import com.alveno.websdk.data.AlveNoEnergyManager;
import com.alveno.websdk.model.AlveNoScanPeriodsConfig;
import com.alveno.websdk.utils.L;
import com.alveno.websdk.utils.AlveNoNetwork;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONObject;

/** @noinspection ALL*/
public class AlveNoLocationService implements CompassListener {
    private static final String TAG = "AlveNoLocationService";
    /**
     * volatile makes the double-checked read in getInstanceForApplication see a fully constructed
     * instance.
     */
    protected static volatile AlveNoLocationService sInstance = null;
    private static final Object SINGLETON_LOCK = new Object();

    /**
     * Static and set only by initBeaconManager, so every method that uses it relies on the
     * singleton having been constructed first.
     */
    private static BeaconManager beaconManager;

    /**
     * All identifiers are null, so the region matches every beacon; UUID filtering happens in
     * rangeNotifier instead.
     */
    private static final Region targetRegion = new Region("alvenoRangingBeacons",null,null,null);
    private AlveNoWebMapActivity _activity;
    private BeaconAnalysis beaconAnalysis;
    private final Context mContext;
    private Compass compass;
    /**
     * Set by start and cleared by stop; while true, startReceiveBeacon and stopReceiveBeacon leave
     * scanning alone.
     */
    private Boolean locationStartWithoutView = false;
    private Boolean beaconRanging = false;
    /**
     * Only _startGPS and _stopGPS change this flag, and only isGPSStarted reads it; it counts as a
     * running source in start and stop.
     */
    private Boolean gpsIng = false;
    /**
     * When true, formatRequestParams adds "detail": true to the server request.
     */
    private Boolean bDetailLocation = false;
    private String lbsURL; // lbs地址
    private Boolean energyEnabled = false;         // 省电是否开启
    private Boolean batteryEnabled = false;          // 手机电池剩余电量是否开启监控

    private AlveNoBatteryManager batteryManager;     // 电池剩余电量监控，超过临界值则自动发送sleep广播通知

    /**
     * The notifier upper-cases each beacon UUID before lookup, so entries must already be upper
     * case to match.
     */
    private Set<String> beaconUUIDs = new HashSet<>(); // 指定地图用到的Beacon设备的UUID

    /**
     * Each period of -1 means unset, and updateScanPeriods and changeToSleep then leave the
     * manager's value untouched.
     */
    private AlveNoScanPeriodsConfig scanPeriods;

    RangeNotifier rangeNotifier = new RangeNotifier() {
        @Override
        public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
            // Beacons are kept when their id1 is in the current UUID set; all others are dropped
            // before analysis.
            Collection<Beacon> alvenoBeacons = new ArrayList<>();
            for(Beacon beacon :  beacons){
                String uuid = (beacon.getId1()).toString();
                if(beaconUUIDs.contains(uuid.toUpperCase())){  // 只收集指定地图的UUID的Beacon设备的数据
                    alvenoBeacons.add(beacon);
                }
            }

            // The list passed on is the one returned by beaconAnalysis, not the UUID-filtered
            // input.
            ArrayList<Beacon> filteredArray = beaconAnalysis.updateBeacon(alvenoBeacons);
            L.d(TAG, "didRangeBeaconsInRegion called with beacon count:  "+beacons.size()+" "+alvenoBeacons.size()+" "+filteredArray.size());
            // A ready activity gets every cycle, even an empty one; the server path runs only
            // without a ready activity and with at least one beacon.
            if (_activity != null && _activity.isReady){
                _activity.updateBeacons(filteredArray);
            }else {
                // Beacon有数据就请求设备位置
                if(filteredArray==null || filteredArray.size()==0){
                    return;
                }
                requestDeviceLocation(filteredArray);
            }
        }
    };

    protected AlveNoLocationService(Context applicationContext){
        // Keeping the application context stops the long-lived singleton from holding on to an
        // activity.
        this.mContext = applicationContext.getApplicationContext();
        this.lbsURL = "https://lbs-server.example";
        scanPeriods = new AlveNoScanPeriodsConfig();
        compass = new Compass(applicationContext);
        batteryManager = new AlveNoBatteryManager(applicationContext);
        initBeaconManager(applicationContext);
        // Hands this instance to the energy manager singleton before any start call.
        AlveNoEnergyManager.getInstance().setClient(this);
    }

    public static AlveNoLocationService getInstanceForApplication(Context context) {

        // 1:第一次检测实例是否存在
        AlveNoLocationService inst = sInstance;
        // The lock is taken only while no instance exists; the second read stops two racing
        // threads from both constructing. Any later context argument is ignored.
        if (inst == null) {
            synchronized (SINGLETON_LOCK) {
                // 2:第二次检测实例是否存在
                inst = sInstance;
                if (inst == null) {
                    inst = new AlveNoLocationService(context);
                    // 3:从新建实例
                    sInstance = inst;
                }
            }
        }
        return inst;
    }

    private void initBeaconManager(Context applicationContext) {
        beaconAnalysis = new BeaconAnalysis();
        beaconManager = BeaconManager.getInstanceForApplication(applicationContext);
        // Clearing first leaves the single layout below as the only parser: a 0215 match at bytes
        // 2-3, a 16-byte id1, 2-byte id2 and id3, and power at byte 24.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
    }

    //Beacon扫描
    public void setupForegroundService(int notificationIcon, CharSequence title){
        // A null text means no content text is set on the notification.
        setupForegroundService(notificationIcon, title, null);
    }
    public void setupForegroundService(int notificationIcon, CharSequence title, CharSequence text){
        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setSmallIcon(notificationIcon);
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(text)) {
            builder.setContentText(text);
        }

        Intent intent = new Intent();
        // FLAG_IMMUTABLE is required for PendingIntents from API 31 on.
        builder.setContentIntent(PendingIntent.getActivity(mContext,0,intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // Channels are required from API 26; creating an existing channel again does not duplicate
        // it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("alveno.foreground","alveno.location.online", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("alveno location foreground service");
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        try {
            // The 1024 is the notification id. An IllegalStateException from the library is only
            // logged, so the caller gets no signal that foreground scanning stayed off.
            beaconManager.enableForegroundServiceScanning(builder.build(), 1024);
        }
        catch (IllegalStateException e) {
            Log.d("AlveNoClient", String.valueOf(e));
        }
    }
    public void stopForegroundService(){
        // Disabling happens only when a foreground notification was set, so this is a no-op
        // without an earlier setup.
        if(beaconManager!=null && beaconManager.getForegroundServiceNotification()!=null){
            beaconManager.disableForegroundServiceScanning();
        }
    }

    /**
     * A null or empty url restores the default server. The value is also pushed to
     * AlveNoDataShare, so both use the same base.
     */
    public void setServerURL(String url){
        if (TextUtils.isEmpty(url)){
            this.lbsURL = "https://lbs-server.example";
        } else{
            this.lbsURL = url;
        }
        AlveNoDataShare.getInstance().setBaseUri(this.lbsURL);

    }

    public void setEnergyEnabled(boolean enabled){
        // Read only inside start and stop, so a change applies at the next of those calls.
        energyEnabled = enabled;
    }

    public void setBatteryEnabled(boolean enabled){
        batteryEnabled = enabled;
    }

    //检查蓝牙是否打开,Beacon只能通过BLE通信。
    public static boolean isBluetoothEnabled(Context context) {
        boolean enabled = false;
        // getDefaultAdapter returns null on devices without Bluetooth, which yields false.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            enabled = mBluetoothAdapter.isEnabled();
        }
        return enabled;
    }

    public boolean isBeaconRanging(){
        return beaconRanging;
    }

    public boolean isGPSStarted(){
        return gpsIng;
    }

    public void start(){
        // "auto" is neither "only gps" nor "only beacon", so both sources start.
        start("auto", false);
    }

    public void stop(){
        stop("auto");
    }

    /**
     * mode is compared exactly and must not be null. "only gps" skips beacons, "only beacon" skips
     * GPS, and any other value starts both.
     */
    public void start(String mode, boolean detailLocation)
    {
        locationStartWithoutView = true;
        bDetailLocation = detailLocation;
        if (!mode.equals("only gps")) {
            _startBeaconScan();
        }
        if (!mode.equals("only beacon")) {
            _startGPS();
        }
        // Each call while a source is on calls compass.start again, and also the energy and
        // battery starts when enabled.
        if (isBeaconRanging() || isGPSStarted())
        {
            if (energyEnabled) {
                AlveNoEnergyManager.getInstance().start();
            }

            if(batteryEnabled) {
                batteryManager.startMonitor();
            }
            compass.start(this);
        }
    }

    /**
     * Side services stop only once both sources are off; after start("auto"), stop("only gps")
     * keeps ranging, and the compass keeps running.
     */
    public void stop(String mode)
    {
        locationStartWithoutView = false;
        if (!mode.equals("only gps"))
        {
            _stopBeaconScan();
        }
        if (!mode.equals("only beacon"))
        {
            _stopGPS();
        }

        if (!isBeaconRanging() && !isGPSStarted())
        {
            if (energyEnabled) {
                AlveNoEnergyManager.getInstance().stop();
            }

            if(batteryEnabled) {
                batteryManager.stopMonitor();
            }

            compass.stop(this);
        }
    }
    /**
     * Repeated calls are no-ops. The UUIDs are reloaded on every fresh start, so new values from
     * AlveNoWebSDK.getUUIDs apply only after a stop and start.
     */
    public void _startBeaconScan(){
        if(beaconRanging){
            return;
        }
        // The flag is set before the UUIDs load, so a second call returns at once even though this
        // one has not finished.
        beaconRanging = true;
        L.d(TAG, "_startBeaconScan");

        // 获取beacon的UUID数据
        Set<String> UUIDs = AlveNoWebSDK.getUUIDs();
        beaconUUIDs.clear();
        beaconUUIDs.addAll(UUIDs);

        // The notifier is registered before ranging starts, so no ranging cycle arrives without a
        // listener.
        beaconManager.addRangeNotifier(rangeNotifier);
        beaconManager.startRangingBeacons(targetRegion);
    }

    /**
     * There is no guard, so calling this while idle still stops ranging on the shared region.
     */
    public void _stopBeaconScan(){
        beaconRanging = false;
        L.d(TAG, "_stopBeaconScan");

        beaconManager.stopRangingBeacons(targetRegion);
        // This removes every notifier on the shared manager, not only rangeNotifier.
        beaconManager.removeAllRangeNotifiers();
    }

    public void startReceiveBeacon(AlveNoWebMapActivity activity){
        // If start() is already running, scanning continues and results move to this activity once
        // its isReady is true.
        _activity = activity;
        if(!locationStartWithoutView) {
            _startBeaconScan();
        }
    }

    public void stopReceiveBeacon(){
        // If scanning keeps running, later results go to the server path again.
        _activity = null;
        if(!locationStartWithoutView) {
            _stopBeaconScan();
        }
    }

    // 获取设备定位信息
    private void requestDeviceLocation(ArrayList<Beacon> filterBeacons){
        List<Beacon> requestArr;
        // The request holds at most 50 beacons; with 73 beacons, only the first 50 in analysis
        // order are sent.
        if(filterBeacons.size()>50){
            requestArr = filterBeacons.subList(0, 50);
        }else {
            requestArr = filterBeacons.subList(0, filterBeacons.size());
        }

        // A null body means the map id was missing or the JSON failed, and no request is sent.
        String body = formatRequestParams(requestArr);
        if(body==null){
            return;
        }

        AlveNoNetwork.postGzip(lbsURL+"/deviceLocation", body , new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e("AlveNoLocationService","请求deviceLocation"+e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the logged string is reused for the
                // broadcast.
                String responseBody = response.body().string();
                L.e("AlveNoLocationService","deviceLocation响应："+responseBody);

                // Non-200 replies are only logged; no broadcast is sent.
                if(response.code() == 200){
                    Intent intent = new Intent();
                    intent.setAction("location");
                    if(responseBody!=null) {
                        intent.putExtra("data", responseBody);
                    }
                    // Only receivers registered with LocalBroadcastManager in this process for
                    // action "location" receive the JSON string in the extra "data".
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }
        });
    }

    private String formatRequestParams(List<Beacon> requestArr) {
        try {
            String mapId = AlveNoWebSDK.getMapId();
            // An empty map id aborts the request; the id is sent as "projectId".
            if(mapId==null || TextUtils.isEmpty(mapId)){
                L.e(TAG, "formatRequestParams 需要指定mapId");
                return null;
            }
            JSONObject requestParams = new JSONObject();
            requestParams.put("appKey",AlveNoWebSDK.getAppKey());
            requestParams.put("projectId",AlveNoWebSDK.getMapId());
            JSONArray scanResults = new JSONArray();
            for (Beacon beacon:requestArr) {
                JSONObject scanResult = new JSONObject();
                // The server id is id2 and id3 joined with "_"; id1 is not sent.
                scanResult.put("id",beacon.getId2()+"_"+beacon.getId3());
                scanResult.put("rssi",beacon.getRssi());
                scanResults.put(scanResult);
            }
            requestParams.put("scanResults",scanResults);
            if(bDetailLocation) {
                requestParams.put("detail", true); // 返回所有信息
            }
            return requestParams.toString();
        } catch (Exception e) {
            L.e(TAG, "formatRequestParams"+e);
        }
        return null;
    }

    public void _startGPS() {
        if(gpsIng){
            return;
        }
        // Only the flag changes; no location provider is started here.
        gpsIng = true;
    }

    public void _stopGPS() {
        gpsIng = false;
    }

    /*设置扫描时间的参数*/
    public void updateScanPeriods(long foregroundScanPeriod, long foregroundBetweenScanPeriod)
    {
        // The missing background and sleep values are passed as -1, so they stay unchanged.
        updateScanPeriods(foregroundScanPeriod, foregroundBetweenScanPeriod, -1, -1 );
    }
    public void updateScanPeriods(long foregroundScanPeriod, long foregroundBetweenScanPeriod,
                                  long backgroundScanPeriod, long backgroundBetweenScanPeriod)
    {
        updateScanPeriods(foregroundScanPeriod, foregroundBetweenScanPeriod,
                backgroundScanPeriod, backgroundBetweenScanPeriod,
                -1, -1);
    }

    public void updateScanPeriods(long foregroundScanPeriod, long foregroundBetweenScanPeriod,
                                  long backgroundScanPeriod, long backgroundBetweenScanPeriod,
                                  long sleepBackgroundScanPeriod, long sleepBackgroundBetweenScanPeriod)
    {

        AlveNoScanPeriodsConfig config = new AlveNoScanPeriodsConfig(foregroundScanPeriod, foregroundBetweenScanPeriod,
                                backgroundScanPeriod, backgroundBetweenScanPeriod,
                                sleepBackgroundScanPeriod, sleepBackgroundBetweenScanPeriod);
        updateScanPeriods(config);
    }

    public void updateScanPeriods(AlveNoScanPeriodsConfig config)
    {
        // A null config replaces the stored periods with a fresh default config; otherwise values
        // are copied into the existing object.
        if(config == null)
        {
            scanPeriods = new AlveNoScanPeriodsConfig();
        }
        else
        {
            scanPeriods.assignFromConfig(config);
        }
       try {
            // A value is applied only when it is not -1 and differs from the manager's current
            // one; if a foreground period of 1100 already matches, nothing is set and the manager
            // is not refreshed.
            boolean needUpdate = false;
            // -1 表示未设置该参数
            if ((scanPeriods.foregroundScanPeriod != -1L) &&
                    (beaconManager.getForegroundScanPeriod() != scanPeriods.foregroundScanPeriod)) {
                beaconManager.setForegroundScanPeriod(scanPeriods.foregroundScanPeriod);
                needUpdate = true;
            }
            if ((scanPeriods.foregroundBetweenScanPeriod != -1L) &&
                    (beaconManager.getForegroundBetweenScanPeriod() != scanPeriods.foregroundBetweenScanPeriod)) {
                beaconManager.setForegroundBetweenScanPeriod(scanPeriods.foregroundBetweenScanPeriod);
                needUpdate = true;
            }
            // The background pair comes from the sleep or normal values, depending on the energy
            // manager's current state, as in changeToSleep.
            if (AlveNoEnergyManager.getInstance().isSleep()) {
                if ((scanPeriods.sleepBackgroundScanPeriod != -1L) &&
                        (beaconManager.getBackgroundScanPeriod() != scanPeriods.sleepBackgroundScanPeriod)) {
                    beaconManager.setBackgroundScanPeriod(scanPeriods.sleepBackgroundScanPeriod);
                    needUpdate = true;
                }
                if ((scanPeriods.sleepBackgroundBetweenScanPeriod != -1L) &&
                        (beaconManager.getBackgroundBetweenScanPeriod() != scanPeriods.sleepBackgroundBetweenScanPeriod)) {
                    beaconManager.setBackgroundBetweenScanPeriod(scanPeriods.sleepBackgroundBetweenScanPeriod);
                    needUpdate = true;
                }
            } else {
                if ((scanPeriods.backgroundScanPeriod != -1L) &&
                        (beaconManager.getBackgroundScanPeriod() != scanPeriods.backgroundScanPeriod)) {
                    beaconManager.setBackgroundScanPeriod(scanPeriods.backgroundScanPeriod);
                    needUpdate = true;
                }
                if ((scanPeriods.backgroundBetweenScanPeriod != -1L) &&
                        (beaconManager.getBackgroundBetweenScanPeriod() != scanPeriods.backgroundBetweenScanPeriod)) {
                    beaconManager.setBackgroundBetweenScanPeriod(scanPeriods.backgroundBetweenScanPeriod);
                    needUpdate = true;
                }
            }
            // Applying once after all setters avoids one update per changed period.
            if(needUpdate) {
                beaconManager.updateScanPeriods();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Only the background pair switches here; foreground periods stay as set by updateScanPeriods.
     */
    public void changeToSleep(boolean isSleep){
        boolean needUpdate = false;
        if (isSleep) {
            if ((scanPeriods.sleepBackgroundScanPeriod != -1L) &&
                    (beaconManager.getBackgroundScanPeriod() != scanPeriods.sleepBackgroundScanPeriod)) {
                beaconManager.setBackgroundScanPeriod(scanPeriods.sleepBackgroundScanPeriod);
                needUpdate = true;
            }
            if ((scanPeriods.sleepBackgroundBetweenScanPeriod != -1L) &&
                    (beaconManager.getBackgroundBetweenScanPeriod() != scanPeriods.sleepBackgroundBetweenScanPeriod)) {
                beaconManager.setBackgroundBetweenScanPeriod(scanPeriods.sleepBackgroundBetweenScanPeriod);
                needUpdate = true;
            }
        } else {
            if ((scanPeriods.backgroundScanPeriod != -1L) &&
                    (beaconManager.getBackgroundScanPeriod() != scanPeriods.backgroundScanPeriod)) {
                beaconManager.setBackgroundScanPeriod(scanPeriods.backgroundScanPeriod);
                needUpdate = true;
            }
            if ((scanPeriods.backgroundBetweenScanPeriod != -1L) &&
                    (beaconManager.getBackgroundBetweenScanPeriod() != scanPeriods.backgroundBetweenScanPeriod)) {
                beaconManager.setBackgroundBetweenScanPeriod(scanPeriods.backgroundBetweenScanPeriod);
                needUpdate = true;
            }
        }
        if(needUpdate) {
            try {
                beaconManager.updateScanPeriods();
            } catch (RemoteException e) {
                // Unlike updateScanPeriods, a RemoteException here escapes as an unchecked
                // exception to the caller.
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * Headings from the compass arrive here and are discarded.
     */
    @Override
    public void updateHeading(float heading) {

    }
}
