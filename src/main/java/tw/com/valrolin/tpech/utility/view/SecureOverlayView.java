/*
 * A transparent FrameLayout that swallows touches that arrive while another window covers it,
 * showing a toast for each one, and passes all other touches on as usual.
 */
package tw.com.valrolin.tpech.utility.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

// 防懸浮視窗覆蓋保護 View
public class SecureOverlayView extends FrameLayout {
    private static final String TAG = "SecureOverlayView";

    public SecureOverlayView(Context context) {
        super(context);
        init();
    }

    public SecureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Clickable is set so that onTouchEvent can consume events, including the obscured ones sent
     * to it.
     */
    private void init() {
        // 確保這個 View 可以接收觸摸事件
        setClickable(true);
        setFocusable(true);
        // 啟用 FLAG_WINDOW_IS_OBSCURED 的過濾
        setFilterTouchesWhenObscured(true);
        // 設置背景為透明，不影響視覺
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 被覆蓋的觸摸事件直接交給 onTouchEvent 處理，不分派給子 View
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            // Obscured events skip the normal dispatch, so no child view ever receives them.
            return onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 檢查觸摸事件是否因被覆蓋而被標記
        int flags = event.getFlags();
        if ((flags & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            Log.w(TAG, "檢測到懸浮視窗覆蓋！flags: " + flags);
            // 不處理可疑觸摸事件
            Toast.makeText(getContext(), "檢測到懸浮視窗！", Toast.LENGTH_SHORT).show();
            // Returning true marks the event handled, so it goes no further and triggers no click.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
