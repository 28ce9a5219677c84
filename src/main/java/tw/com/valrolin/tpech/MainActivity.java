/*
 * Splash screen that shows a background image, waits for R.integer.main_delay_milliseconds, then
 * starts private_activity and finishes. It ignores the back key during the wait and adds an
 * AppLifecycleObserver to the process lifecycle.
 */
package tw.com.valrolin.tpech;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * 歡迎畫面
 */
public class MainActivity extends MyFragmentActivity implements Runnable
{
    public static String isBackground;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 設置背景圖片
        findViewById(android.R.id.content).setBackgroundResource(R.drawable.main);
        // 現在啟動頁, 然後delay指定的時間,
        // 轉換到另外一個畫面
        handler = new Handler();
        // The activity is its own Runnable; the no-argument Handler posts to the main thread that
        // runs onCreate.
        handler.postDelayed(this, getResources().getInteger(R.integer.main_delay_milliseconds));
        AppLifecycleObserver mAppLifecycleObserver =  new AppLifecycleObserver();
        // A new observer is added each time this activity is created, for example after it is
        // recreated.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(mAppLifecycleObserver);
    }

    @Override
    protected void onDestroy()
    {
        // Removing the pending run stops a destroyed splash from still launching the next screen.
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    /** 取消按鍵的預設功能  */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // 取消返回按鈕的功能
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void run()
    {
        Intent intent = new Intent();
        // Together with finish, this keeps the splash out of the back stack once the next screen
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, private_activity.class);
        startActivity(intent);
        finish();
    }
}
