/*
 * Callback through which AlertDialogFragment reports a dialog's type, button and result string.
 */
package tw.com.valrolin.tpech.view;

public interface OnDialogFragmentListener {
	void onDialogFragmentClick(int type, int result, String message);
}
