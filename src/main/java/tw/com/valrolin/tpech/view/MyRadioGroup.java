/*
 * RadioGroup for a yes/no pair whose labels show only the current choice. Checking rb_yes labels
 * it "是" and blanks rb_no, and checking rb_no does the reverse.
 */
package tw.com.valrolin.tpech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import tw.com.valrolin.tpech.R;

public class MyRadioGroup extends RadioGroup {

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 依選取結果設定兩個RadioButton的文字：<br>
	 * 被選取的顯示「是」或「否」，另一個清空。
	 * 
	 * @param checkId
	 *            結果id
	 */
	public void check(int checkId) {
		// The selection is updated first, and the labels are changed afterwards.
		super.check(checkId);
		RadioButton rbnYes = findViewById(R.id.rb_yes);
		RadioButton rbnNo = findViewById(R.id.rb_no);

		// Any other id, including -1 when the selection is cleared, leaves both labels as they
		// were.
		if (checkId == R.id.rb_yes) {
			rbnYes.setText("是");
			rbnNo.setText("");
		} else if (checkId == R.id.rb_no) {
			rbnNo.setText("否");
			rbnYes.setText("");
		}
	}

}
