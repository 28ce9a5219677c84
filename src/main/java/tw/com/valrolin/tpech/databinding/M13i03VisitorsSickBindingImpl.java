// Stand-in for the generated implementation of M13i03VisitorsSickBinding, made by DataBinderMapperImpl for layout m13i03_visitors_sick.
package tw.com.valrolin.tpech.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class M13i03VisitorsSickBindingImpl extends M13i03VisitorsSickBinding {
    public M13i03VisitorsSickBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
