/*
 * String ArrayAdapter whose drop-down rows let their text wrap over several lines instead of one,
 * leaving the closed spinner view unchanged.
 */
package tw.com.valrolin.tpech.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import tw.com.valrolin.tpech.R;

public class CustomArrayAdapter extends ArrayAdapter<String> {

	public CustomArrayAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}

	public CustomArrayAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View dropDownView = super.getDropDownView(position, convertView, parent);
		// The change is posted to the row's queue, so it runs after this method returns the view.
		dropDownView.post(new Runnable() {
			@Override
			public void run() {
				View view = dropDownView.findViewById(R.id.textView1);
				// A row layout without a TextView with id textView1 yields null here, and that row
				// is left unchanged.
				if (view instanceof TextView) {
					((TextView)view).setSingleLine(false);
				}
			}
		});
		return dropDownView;
	}
}
