/*
 * Blank row holder used for null items, the empty layout and any view type the adapter does not
 * know.
 */
package tw.com.valrolin.tpech.todo_list.model;

import android.view.View;

import androidx.annotation.NonNull;

public class EmptyHolder extends BaseViewHolder {


    public EmptyHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Does nothing, leaving the inflated empty layout as is.
     */
    @Override
    public void bind(IDisplayableItem item) {

    }
}
