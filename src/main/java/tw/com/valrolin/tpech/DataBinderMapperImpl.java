/*
 * Resolves layout resources to generated data-binding classes for two layouts, layout_radio and
 * m13i03_visitors_sick. getDataBinder turns the resource id into a local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then requires the root view's tag to match the expected
 * "layout/..._0" string before it builds the binding. getLayoutId does the reverse lookup from tag
 * to resource id, and convertBrIdToString maps binding variable ids to names. collectDependencies
 * adds the base adapters mapper so the binding library can also query it.
 */
package tw.com.valrolin.tpech;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.com.valrolin.tpech.databinding.LayoutRadioBindingImpl;
import tw.com.valrolin.tpech.databinding.M13i03VisitorsSickBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_LAYOUTRADIO = 1;

  private static final int LAYOUT_M13I03VISITORSSICK = 2;

  /**
   * SparseIntArray.get returns 0 for an unknown key, so the local constants start at 1 and 0 means
   * the layout is not handled here.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(tw.com.valrolin.tpech.R.layout.layout_radio, LAYOUT_LAYOUTRADIO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(tw.com.valrolin.tpech.R.layout.m13i03_visitors_sick, LAYOUT_M13I03VISITORSSICK);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout from outside this table skips the tag checks and falls through to the null return.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_LAYOUTRADIO: {
          // A known layout whose tag does not match exactly throws IllegalArgumentException
          // instead of returning null.
          if("layout/layout_radio_0".equals(tag)) {
            return new LayoutRadioBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_radio is invalid. Received: " + tag);
        }
        case  LAYOUT_M13I03VISITORSSICK: {
          if("layout/m13i03_visitors_sick_0".equals(tag)) {
            return new M13i03VisitorsSickBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for m13i03_visitors_sick is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // With no cases here, a known layout passes the tag check and still returns null; only a
      // missing tag on the first view throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag gets 0, which matches the "not found" value used in the id lookup table.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Any id other than 0 yields null, the default of SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/layout_radio_0", tw.com.valrolin.tpech.R.layout.layout_radio);
      sKeys.put("layout/m13i03_visitors_sick_0", tw.com.valrolin.tpech.R.layout.m13i03_visitors_sick);
    }
  }
}
