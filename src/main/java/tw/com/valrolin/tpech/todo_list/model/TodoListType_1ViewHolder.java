/*
 * Shows one Type1Result in a RecyclerView row and sends taps back to an IAdapter by position. The
 * constructor finds the row's views once and wires two listeners: a tap on the row calls
 * onItemClick and a tap on the location icon calls onMapClick. bind then fills the text views and
 * decides whether the icon shows.
 */
package tw.com.valrolin.tpech.todo_list.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tw.com.valrolin.tpech.R;

public class TodoListType_1ViewHolder extends BaseViewHolder{
    private TextView tvHosp, tvDate, tvDepartment, tvDoctor, tvSection, tvNumber, tvLocation, tvExplain;
    private ImageView imgLocation;
    private View mView;
    private IAdapter mIadapter;

    public TodoListType_1ViewHolder(@NonNull View v, IAdapter iAdapter) {
        super(v);
        tvHosp = v.findViewById(R.id.textView_hosp);
        tvDate = v.findViewById(R.id.textView_date);
        tvDepartment = v.findViewById(R.id.textView_department);
        tvDoctor = v.findViewById(R.id.textView_doctor);
        tvSection = v.findViewById(R.id.textView_section);
        tvNumber = v.findViewById(R.id.textView_number);
        tvLocation = v.findViewById(R.id.textView_location);
        tvExplain = v.findViewById(R.id.textView_explain);
        imgLocation = v.findViewById(R.id.img_Location);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not when the row was bound, so it stays
                // correct after inserts and removals. NO_POSITION means the holder no longer maps
                // to an item, and the tap is dropped.
                int position = getAbsoluteAdapterPosition();
                if (position != RecyclerView.NO_POSITION && iAdapter != null) {
                    iAdapter.onItemClick(position);
                }
            }
        });

        // The icon is clickable on its own, so a tap on it calls onMapClick and not the row's
        // onItemClick.
        imgLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAbsoluteAdapterPosition();
                if (position != RecyclerView.NO_POSITION && iAdapter != null) {
                    iAdapter.onMapClick(position);
                }
            }
        });
    }

    @Override
    public void bind(IDisplayableItem item){
        // Throws ClassCastException if handed any other item class.
        Type1Result result = (Type1Result) item;
        tvHosp.setText(result.getHospName());
        tvDate.setText(result.getRegDate());
        tvDepartment.setText(result.getHdeptName());
        tvDoctor.setText(result.getDrName());
        tvSection.setText(result.getSectNo());
        tvNumber.setText(result.getRegSeq());
        // Each branch sets the visibility because a recycled holder keeps its last item's state,
        // and INVISIBLE keeps the row's space. Example: an empty place ID hides the icon even with
        // hospital ID "G", while a nonempty place ID with "G" shows it.
        if (result.getPlaceId() == null || result.getPlaceId().isEmpty())
            imgLocation.setVisibility(View.INVISIBLE);
        else {
            if ("G".equals(result.getHospId()) || "J".equals(result.getHospId()) || "H".equals(result.getHospId())) {
                imgLocation.setVisibility(View.VISIBLE);
            } else {
                imgLocation.setVisibility(View.INVISIBLE);
            }
        }
        tvLocation.setText(result.getPlaceName());
        tvExplain.setText(result.getNotice());
    }

}
