/*
 * WebView that forces a numeric soft keyboard and turns a one-character backspace into DEL key
 * events. onCreateInputConnection wraps WebView's own input connection in MyInputConnection, whose
 * deleteSurroundingText makes that conversion. MyBaseInputConnection applies the same backspace
 * rule on top of BaseInputConnection.
 */
package tw.com.valrolin.tpech;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.webkit.WebView;

public class MyWebView  extends WebView {

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
	    super(context, attrs, defStyle, privateBrowsing);


	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection target = super.onCreateInputConnection(outAttrs);

		// A null connection means WebView offers no text input here, so null is passed on and no
		// numeric type is set.
		if (target == null) {
			return null;
		}

		InputConnection myInputConnection = new MyInputConnection(target, true);

		// numeric keyboard
		outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;

		return myInputConnection;
	}

	class MyInputConnection extends InputConnectionWrapper {
		public MyInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// Only a delete of exactly one character before the cursor and none after is
			// converted. Because of &&, the UP event is sent only if the DOWN event was accepted,
			// and the result is true only when both were.
			if(beforeLength == 1 && afterLength == 0){
				return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}

	class MyBaseInputConnection extends BaseInputConnection {
		public MyBaseInputConnection(View targetView, boolean fullEditor) {
			super(targetView, fullEditor);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			if(beforeLength == 1 && afterLength == 0){
				return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}

}
