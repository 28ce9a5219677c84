/*
 * Stand-in for the data binding runtime's binding base class, written from this app's callers
 * and its generated bindings. The app's layouts declare no variables (BR has only _all), and
 * the app reads only the bindings' own view fields, so there is nothing to hold, set, observe or
 * re-bind; the constructor takes the generated code's arguments and uses none.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    }
}
