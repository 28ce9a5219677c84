/*
 * Stand-in for the data binding runtime's binding base class, written from this app's callers
 * and its generated bindings: holds the bound layout's root view. The app's layouts declare no
 * variables (BR has only _all), so there is nothing to set, observe or re-bind, and no members
 * for it; the component and local field count are taken in the generated code's form and not
 * used.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
