/*
 * Fits the text on one line by lowering the text size from the layout's size until the whole
 * string measures no wider than the space inside the compound paddings, or the floor is reached.
 * Size changes and text changes both rerun the fit. Each fit starts again from the largest size,
 * so the text can grow back after it gets shorter. init must set both bounds before any fit does
 * work.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, down to a minimum size, until a line fits its width. The size
 * set in the layout is the largest it uses.
 */
public class AutoResizeTextView extends TextView {
    /**
     * The floor in sp, turned into pixels in init; a layout size smaller than this becomes the
     * floor instead, so the text is never enlarged.
     */
    private static final float MIN_TEXT_SIZE_SP = 8;

    private float mMaxTextSize;
    private float mMinTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMaxTextSize = getTextSize();
        mMinTextSize = Math.min(mMaxTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    private void fitText(int width) {
        // The TextView constructor sets text before init has run.
        if (mMaxTextSize == 0) {
            return;
        }
        // Drawables beside the text are left out of the space. Before layout the width is 0, so
        // the fit waits for onSizeChanged.
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        String text = getText().toString();
        // Measures on a copy, so trial sizes never touch the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        while (size > mMinTextSize && paint.measureText(text) > available) {
            // Steps down one pixel but never below the floor. With size 21.5 and floor 21, the
            // next size is max(21, 20.5) = 21, and the loop stops even if the text is still too
            // wide.
            size = Math.max(mMinTextSize, size - 1);
            paint.setTextSize(size);
        }
        // Skipping an unchanged size avoids a needless relayout.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
