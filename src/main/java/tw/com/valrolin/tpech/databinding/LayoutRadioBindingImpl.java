// Stand-in for the generated implementation of LayoutRadioBinding, made by DataBinderMapperImpl for layout layout_radio.
package tw.com.valrolin.tpech.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class LayoutRadioBindingImpl extends LayoutRadioBinding {
    public LayoutRadioBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
