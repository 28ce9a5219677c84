/*
 * RecyclerView adapter that shows a mixed list of IDisplayableItem rows. getItemViewType asks each
 * item for its view type, which for the to-do items is a layout id. onCreateViewHolder maps each
 * of the four to-do layouts to its holder and any other value to an EmptyHolder. onBindViewHolder
 * then hands the item to the holder's bind. Row clicks go to the IAdapter passed in, which the
 * four to-do holders receive.
 */
package tw.com.valrolin.tpech.todo_list.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.valrolin.tpech.R;

public class MultiTypeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * The caller's list itself is kept, not a copy. Changing it outside requires a notify call, as
     * setItems does.
     */
    private List<IDisplayableItem> items;
    private IAdapter mIAdapter;
    private Context mContext;


    public MultiTypeAdapter(Context context, List<IDisplayableItem> list, IAdapter adapter) {
        this.items = list;
        this.mIAdapter = adapter;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows, so get is never called on it.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        IDisplayableItem item = items.get(position);
        // A null row gets the empty layout's id, which onCreateViewHolder sends to EmptyHolder.
        if (item == null) {
            return R.layout.layout_empty;
        } else {
            return item.getViewType();
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Each case inflates the same layout id it matched. Adding an item type needs both a case
        // here and an item returning that id.
        switch (viewType) {
            case R.layout.layout_todo_list_item_type_1: {
                View itemView = inflater.inflate(R.layout.layout_todo_list_item_type_1, parent, false);
                return new TodoListType_1ViewHolder(itemView, mIAdapter);
            }
            case R.layout.layout_todo_list_item_type_2: {
                View itemView = inflater.inflate(R.layout.layout_todo_list_item_type_2, parent, false);
                return new TodoListType_2ViewHolder(itemView, mIAdapter);
            }
            case R.layout.layout_todo_list_item_type_3: {
                View itemView = inflater.inflate(R.layout.layout_todo_list_item_type_3, parent, false);
                return new TodoListType_3ViewHolder(itemView, mIAdapter);
            }
            case R.layout.layout_todo_list_item_type_4: {
                View itemView = inflater.inflate(R.layout.layout_todo_list_item_type_4, parent, false);
                return new TodoListType_4ViewHolder(itemView, mIAdapter);
            }
            // Catches layout_empty and any other value, such as the 100 and 101 returned by the
            // receipt and exam-detail items.
            default: {
                View itemView = inflater.inflate(R.layout.layout_empty, parent, false);
                return new EmptyHolder(itemView);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

        IDisplayableItem item = items.get(position);
        // A null row keeps its EmptyHolder unbound, so bind implementations never see null.
        if (item == null) return;

        holder.bind(items.get(position));
    }


    /**
     * Swaps in the new list and redraws every row.
     */
    public void setItems(List<IDisplayableItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    public void setItem(String patId) {

    }

}
