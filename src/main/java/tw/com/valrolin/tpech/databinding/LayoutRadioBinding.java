// Stand-in for the binding the data binding compiler generates from layout layout_radio: no variables, no view fields (the code reads none).
package tw.com.valrolin.tpech.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class LayoutRadioBinding extends ViewDataBinding {
    protected LayoutRadioBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
