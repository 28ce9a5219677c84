/*
 * Activity base that rebuilds its base context from a copied configuration before attaching it.
 * The density is pinned to the stable device value on API 24 and up, the font scale is forced to
 * 1, and the SDK's locale is applied when set on API 27 and up. fontScaled becomes true when
 * density or font scale was overridden.
 */
package com.alveno.websdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

public class BaseActivity extends Activity {
    public boolean fontScaled;

    @Override
    protected void attachBaseContext(Context newBase) {

        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if(configuration.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE){
                configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
                fontScaled = true;
            }
        }

        if(configuration.fontScale != 1){
            configuration.fontScale = 1;
            fontScaled = true;
        }

        // Besides this context, setDefault changes the process-wide default locale list.
        if(AlveNoWebSDK.locale!=null && Build.VERSION.SDK_INT>Build.VERSION_CODES.O) {
            configuration.setLocale(AlveNoWebSDK.locale);
            LocaleList localeList = new LocaleList(AlveNoWebSDK.locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        }
        Context context = newBase.createConfigurationContext(configuration);
        super.attachBaseContext(context);
    }
}
