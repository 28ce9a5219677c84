/*
 * Base type that MultiTypeAdapter creates and binds. onBindViewHolder skips null items, so bind
 * always receives a non-null item.
 */
package tw.com.valrolin.tpech.todo_list.model;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// 定義基本 ViewHolder 類，所有 ViewHolder 必須繼承它
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * 綁定資料到 ViewHolder
     */
    public abstract void bind(IDisplayableItem item);
}
