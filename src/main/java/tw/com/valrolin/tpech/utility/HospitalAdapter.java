/*
 * Lists the campuses in a RecyclerView and puts a check mark on the one row whose position equals
 * the stored selected index. Binding fills in the name, image and mark for each row. A tap reads
 * the holder's current position, stores it as the selection and rebinds all rows, then passes that
 * index to the listener. setSelectedIndex can also be called from outside; the starting -1, or any
 * index outside the list, leaves no row marked.
 */
package tw.com.valrolin.tpech.utility;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.model.HospitalData;

/**
 * The campus list of the hospital bottom sheet. One row is marked as selected; a tap selects its
 * row and reports the index.
 */
public class HospitalAdapter extends RecyclerView.Adapter<HospitalAdapter.ViewHolder> {

    public interface OnHospitalSelectedListener {
        void onHospitalSelected(int selectedIndex);
    }

    private final List<HospitalData> mHospitals;
    private final OnHospitalSelectedListener mListener;
    /**
     * -1 never equals a bound position, so no row is marked until an index is set.
     */
    private int mSelectedIndex = -1;

    public HospitalAdapter(List<HospitalData> hospitals, OnHospitalSelectedListener listener) {
        mHospitals = hospitals;
        mListener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        // Both the old and the new marked row need redrawing, so every row is rebound. For
        // example, moving from 2 to 5 clears row 2 and marks row 5.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hospital_selectable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        HospitalData hospital = mHospitals.get(position);
        boolean selected = position == mSelectedIndex;
        holder.tvHospitalName.setText(hospital.getHospName());
        holder.imgHospital.setImageResource(hospital.getImg());
        // INVISIBLE rather than GONE keeps the mark's space in the layout whether it is shown or
        // not.
        holder.ivCheckmark.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // Sets the row's selected state, which selector backgrounds in the row layout can respond
        // to.
        holder.itemView.setSelected(selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than from the captured position, because
                // rows may have moved since binding. NO_POSITION means the holder is no longer
                // bound to an item.
                int index = holder.getBindingAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // The row is marked before the listener runs, so the list shows the choice even if
                // the listener does nothing.
                setSelectedIndex(index);
                if (mListener != null) {
                    mListener.onHospitalSelected(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return mHospitals == null ? 0 : mHospitals.size();
    }

    /**
     * Finds the three child views once per inflated row, so each rebind only sets their values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvHospitalName;
        final ImageView imgHospital;
        final ImageView ivCheckmark;

        ViewHolder(View itemView) {
            super(itemView);
            tvHospitalName = itemView.findViewById(R.id.tvHospitalName);
            imgHospital = itemView.findViewById(R.id.imgHospital);
            ivCheckmark = itemView.findViewById(R.id.iv_checkmark);
        }
    }
}
