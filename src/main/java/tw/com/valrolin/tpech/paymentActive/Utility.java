package tw.com.valrolin.tpech.paymentActive;

import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Helpers for payment screens.
 */
public class Utility {
    /**
     * Mode 1 sizes the list to all its rows and dividers, so it can sit in a ScrollView; mode 0
     * collapses it to no height.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int mode) {
        if (mode == 1) {
            M10_I03_Fee_List.setListViewHeightBasedOnChildren(listView);
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = 0;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
