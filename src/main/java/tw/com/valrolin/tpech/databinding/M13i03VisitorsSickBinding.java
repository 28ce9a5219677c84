// Stand-in for the binding the data binding compiler generates from layout m13i03_visitors_sick: no variables, no view fields (the code reads none).
package tw.com.valrolin.tpech.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class M13i03VisitorsSickBinding extends ViewDataBinding {
    protected M13i03VisitorsSickBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
