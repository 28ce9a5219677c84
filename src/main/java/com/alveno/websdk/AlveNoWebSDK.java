/*
 * Keeps one SDK-wide configuration in static fields and opens the web map screen with it. init
 * checks the configuration under a lock, stores it, resets the logger and hands the context to the
 * shared-data and location singletons. Later setters change that stored configuration only after
 * init has run, and some also forward the value to AlveNoDataShare even before init. Getters
 * return null or a fixed default when no configuration exists. The openMap methods copy the app
 * key, user id and arguments into Intent extras for AlveNoWebMapActivity.
 */
package com.alveno.websdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alveno.websdk.data.AlveNoDataShare;
import com.alveno.websdk.utils.Constants;
import com.alveno.websdk.utils.L;
import com.alveno.websdk.utils.LanguageUtils;
import com.alveno.websdk.utils.AlveNoUtils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AlveNoWebSDK {

    public static boolean showMap;

    /**
     * init holds this lock while it checks and copies the configuration into the static fields, so
     * concurrent init calls apply one configuration after the other rather than interleaving
     * writes.
     */
    protected final static Object monitor = new Object();
    public static Context context;

    public static boolean debug;
    /**
     * Started-minus-stopped activity count from the lifecycle callbacks; reaching zero is what
     * marks the app as in the background.
     */
    private static int appCount;
    public static boolean hasShareListener;
    /**
     * Last locale passed to setLanguage; it is applied again each time the app returns from the
     * background.
     */
    public static Locale locale;
    private static boolean isRunInBackground;

    /**
     * Null until init succeeds; every setter below leaves it untouched while null, and getters
     * then return null or their default.
     */
    private static Configuration configuration;

    private static AlveNoWebMapActivity mapActivity;
    private static AlveNoNavigationListener naviNavigationListener;

    /**
     * Only context and app key are set, so the server URL and beacon UUID set take the defaults
     * the Configuration constructor fills in.
     */
    public static void init(Context context, String appKey){
        init(new Configuration.Builder(context)
                .appKey(appKey)
                .build());
    }

    /**
     * A null context or app key throws, but an empty app key passes here; openMap later refuses
     * it. A second call replaces the whole configuration, so values from earlier setters are lost.
     */
    public static void init(Configuration configuration){

        synchronized (monitor) {

            if(configuration.context == null){
                throw new RuntimeException("context is null");
            }else if(configuration.appKey == null){
                throw new RuntimeException("appKey is null");
            }
            debug = configuration.debug;
            hasShareListener = configuration.hasShareListener;
            context = configuration.context;
            AlveNoWebSDK.configuration = configuration;
            // Clearing adapters first means repeated init calls do not stack adapters and print
            // each log line more than once.
            initLogger();
            AlveNoDataShare.getInstance().setContext(context);
            AlveNoLocationService.getInstanceForApplication(context);

            boolean openBackGL = configuration.isOpenBackGroundLocation;
        }
    }

    // Tracks foreground/background transitions and restores the language when returning to the foreground
    private static void registerLifecycle() {
        // The application object is reached through the context, so without init nothing can be
        // registered.
        if (context == null) {
            return;
        }
        ((Application) context.getApplicationContext())
                .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // When moving from one activity to the next, Android starts the new one
                        // before stopping the old one, so the count goes 1, 2, 1 and never hits
                        // zero inside the app; only when the last activity stops does it reach 0.
                        appCount ++;
                        if(isRunInBackground){
                            L.e("XJMapSDK", "从后台进入前台");
                            isRunInBackground = false;
                            setLanguage(locale);
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {}

                    @Override
                    public void onActivityPaused(Activity activity) {}

                    @Override
                    public void onActivityStopped(Activity activity) {
                        appCount --;
                        if(appCount == 0){
                            isRunInBackground = true;
                            L.e("XJMapSDK", "进入了后台");
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                    @Override
                    public void onActivityDestroyed(Activity activity) {}
                });
    }

    public static String getAppKey(){
        return configuration != null ? configuration.appKey : null;
    }

    private static void setLanguage(Locale locale){
        AlveNoWebSDK.locale = locale;
        LanguageUtils.setLanguage(context,locale);
    }

    /**
     * The user id is stored only after init, but it is always forwarded to AlveNoDataShare, with
     * null as the first argument.
     */
    public static void setUserId(String userId){
        if(configuration != null) {
            configuration.userId = userId;
        }

        AlveNoDataShare.getInstance().setUserInfo(null, userId);
    }

    public static String getUserId(){
       return configuration != null ? configuration.userId : null;
    }

    /**
     * A null or empty URL resets to the built-in default instead of clearing the field.
     */
    public static void setServerUrl(String serverUrl){
        if(configuration != null){
            if(TextUtils.isEmpty(serverUrl)) {
                configuration.serverUrl = "https://maps.example/?forapp=1";
            } else {
                configuration.serverUrl = serverUrl;
            }
        }
    }

    /**
     * Falls back to the same default as setServerUrl and the Configuration constructor, so callers
     * never get null or empty.
     */
    public static String getServerUrl(){
        return configuration != null && !TextUtils.isEmpty(configuration.serverUrl) ? configuration.serverUrl : "https://maps.example/?forapp=1";
    }

    public static void setUploadLocationApi(String api,int interval){
        if(configuration != null){
            // With no user id set, the MAC address of eth0 is used, then wlan0 when eth0 gives
            // "unknown" or an empty string. setUserId also pushes it to AlveNoDataShare.
            if(configuration.userId == null) {
                String userId = AlveNoUtils.getMACAddress("eth0");
                if(userId.equals("unknown") || userId.equals("")){
                    userId = AlveNoUtils.getMACAddress("wlan0");
                }
                setUserId(userId);
            }
            // An empty api turns uploading off by clearing the endpoint and setting the interval
            // to 0.
            if(TextUtils.isEmpty(api)){
                configuration.uploadApi = null;
                configuration.uploadTimeInterval = 0;
            }else {
                configuration.uploadApi = api;
                int minInterval = 1000;
                // The interval is floored at 1000 ms: 500 is stored as 1000, while 3000 stays
                // 3000.
                configuration.uploadTimeInterval = Math.max(interval, minInterval);
            }
        }
    }

    public static String getUploadApi(){
        return configuration != null ? configuration.uploadApi : null;
    }

    public static int getUploadTimeInterval(){
        // Reads are clamped as well, so the 0 stored when uploading is off, or a small value from
        // the builder, reads back as 1000.
        return configuration != null ? Math.max(1000, configuration.uploadTimeInterval) : 1000;
    }

    /**
     * Returns the stored set itself, so changes a caller makes to it change the configuration.
     */
    public static Set<String> getUUIDs(){
        return configuration != null ? configuration.uuids : null;
    }

    /**
     * Null or empty input restores Constants.IBEACON_UUIDS. Entries are upper-cased into a new
     * set, so "ab" and "AB" become one entry "AB".
     */
    public static void setUUIDs(String[] uuids){
        if(configuration != null){
            if (uuids == null || uuids.length == 0) {
                uuids = Constants.IBEACON_UUIDS;
            }
            configuration.uuids = new HashSet<>();
            for (String uuid : uuids) {
                configuration.uuids.add(uuid.toUpperCase());
            }
        }
    }

    public static String getMapId(){
        return configuration != null ? configuration.mapId : null;
    }

    /**
     * Unlike the configuration field, AlveNoDataShare gets the map id even when init has not run.
     */
    public static void setMapId(String mapId) {
        if(configuration != null){
            configuration.mapId = mapId;
        };
        AlveNoDataShare.getInstance().setMapId(mapId);
    }

    public static AlveNoNavigationListener getNaviNavigationListener() {
        return AlveNoWebSDK.naviNavigationListener;
    }

    public static void setNaviNavigationListener(AlveNoNavigationListener listener) {
        AlveNoWebSDK.naviNavigationListener = listener;
    }

    public static AlveNoWebMapActivity getMapActivity() {
        return mapActivity;
    }

    /**
     * The activity is kept in a static field until it is replaced; passing null releases it.
     */
    public static void setMapActivity(AlveNoWebMapActivity activity) {
        mapActivity = activity;
    }

    private static void initLogger(){

        Logger.clearLogAdapters();
        // Thread info is off and the method count is 0, so each log entry shows only the message.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // (Optional) Whether to show thread info or not. Default true
                .methodCount(0)         // (Optional) Hence how many method line to show. Default 2
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));

    }

    /**
     * Needs init and a non-empty app key; otherwise it only logs an error and nothing is started.
     * The debug extra is added only when debug is on.
     */
    public static void openMap(Context context, String id, String poi){

        if (configuration != null && !TextUtils.isEmpty(configuration.appKey)){
            Intent intent = new Intent(context, AlveNoWebMapActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("appKey", configuration.appKey);
            intent.putExtra("userId",configuration.userId);
            intent.putExtra("poi", poi);
            intent.putExtra("Fullscreen",true);
            if (debug) {
                intent.putExtra("debug",true);
            }
            // The context may be an application context, and Android refuses to start an activity
            // from outside an activity without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else {
            Log.e("locanvi openMap", "appKey is null");
        }
    }

    /**
     * Same checks and extras as openMap, but the caller's string goes under "parmas" instead of
     * "poi".
     */
    public static void openMapWithParmas(Context context, String id, String parmas){
        if (configuration != null && !TextUtils.isEmpty(configuration.appKey)) {
            Intent intent = new Intent(context, AlveNoWebMapActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("appKey", configuration.appKey);
            intent.putExtra("userId",configuration.userId);
            intent.putExtra("parmas",parmas);
            intent.putExtra("Fullscreen",true);

            if (debug) {
                intent.putExtra("debug",true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else {
            Log.e("locanvi openMap", "appKey is null");
        }
    }

    /**
     * Passes null for both id and poi.
     */
    public static void openMapList(Context context){
        openMap(context,null,null);
    }

    public static void openMap(Context context, String id){
        openMap(context,id,null);
    }

    /**
     * Mutable holder for all SDK settings. Its private fields are read and written directly by the
     * outer class, which the nested-class rules allow.
     */
    public static class Configuration{

        private String userId;
        private String appKey;
        private String mapId;
        private String serverUrl;
        private String uploadApi;
        private int uploadTimeInterval;//ms
        private boolean debug;
        private boolean hasShareListener;
        private Set<String> uuids;
        private Context context;
        private boolean isOpenBackGroundLocation = false;

        /**
         * Copies the builder field by field; an empty server URL becomes the default. Null UUIDs
         * are filled by calling builder.uuids, which also sets the builder's own field, so a
         * reused builder keeps those defaults.
         */
        private Configuration(Builder builder){
            this.context = builder.context;
            this.appKey = builder.appKey;
            this.mapId = builder.mapId;
            this.userId = builder.userId;
            this.debug = builder.debug;
            this.hasShareListener = builder.hasShareListener;
            this.isOpenBackGroundLocation = builder.isOpenBackGroundLocation;
            this.serverUrl = TextUtils.isEmpty(builder.serverUrl) ? "https://maps.example/?forapp=1" : builder.serverUrl;
            this.uploadApi = builder.uploadApi;
            this.uploadTimeInterval = builder.uploadTimeInterval;
            if(builder.uuids == null){
                builder.uuids(Constants.IBEACON_UUIDS);
            }
            this.uuids = builder.uuids;
        }

        /**
         * Setters return the builder for chaining; build does no checks, since init checks context
         * and app key.
         */
        public static final class Builder{


            private String userId;
            private String appKey;
            private String mapId;
            private String serverUrl;
            private String uploadApi;
            private int uploadTimeInterval;//ms
            private boolean debug;
            private boolean hasShareListener;
            private Set<String> uuids;
            private boolean isOpenBackGroundLocation = false;


            private Context context;

            public Builder(Context context){
                this.context = context;
            }

            public Builder appKey(String appKey){
                this.appKey = appKey;
                return this;
            }

            public Builder mapId(String mapId){
                this.mapId = mapId;
                return this;
            }
            public Builder userId(String userId){
                this.userId = userId;
                return this;
            }

            public Builder serverUrl(String serverUrl){
                this.serverUrl = serverUrl;
                return this;
            }

            public Builder uploadApi(String api){
                this.uploadApi = api;
                return this;
            }

            public Builder uploadInterval(int interval){
                this.uploadTimeInterval = interval;
                return this;
            }

            /**
             * Null or empty input falls back to Constants.IBEACON_UUIDS; every entry is
             * upper-cased, so UUIDs compare the same whatever case they arrive in.
             */
            public Builder uuids(String[] uuids){
                if(uuids == null || uuids.length == 0){
                    uuids = Constants.IBEACON_UUIDS;
                }
                this.uuids = new HashSet<>();
                for(String uuid : uuids){
                    this.uuids.add(uuid.toUpperCase());
                }
                return this;
            }

            public Builder debug(boolean debug){
                this.debug = debug;
                // This takes effect as soon as the builder method is called, before build or init
                // run.
                L.setIsDebug(debug);
                return this;
            }
            public Builder hasShareListener(boolean hasShareListener){
                this.hasShareListener = hasShareListener;
                return this;
            }

            public Builder openBackGroundLocationServerce(boolean isOpen){
                this.isOpenBackGroundLocation = isOpen;
                return this;
            }
            public Configuration build(){
                return new Configuration(this);
            }
        }
    }
}
