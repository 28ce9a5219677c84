/*
 * Stand-in for the data binding runtime's DataBindingUtil, written from this app's callers:
 * setContentView inflates the layout into the activity and binds the content's first child
 * through the app's own mapper, tw.com.valrolin.tpech.DataBinderMapperImpl, used directly (there
 * is no merged androidx.databinding.DataBinderMapperImpl; the app mapper's only dependency, the
 * base adapters mapper, binds no layouts). The root view must carry the tag
 * "layout/<layout name>_0" that the mapper checks. No default component is set: it passes null.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper MAPPER = new tw.com.valrolin.tpech.DataBinderMapperImpl();

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (T) MAPPER.getDataBinder(null, content.getChildAt(0), layoutId);
    }
}
