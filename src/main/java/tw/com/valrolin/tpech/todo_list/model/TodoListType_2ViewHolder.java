/*
 * Shows one Type2Result in a RecyclerView row and sends taps on its three image buttons back to an
 * IAdapter by position. The constructor finds the views once and wires the detail, payment and map
 * buttons to onDetailClick, onPayClick and onMapClick; the row itself gets no listener. bind casts
 * the item, fills the text views and shows the map button only for a nonempty place ID with one of
 * three hospital IDs.
 */
package tw.com.valrolin.tpech.todo_list.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tw.com.valrolin.tpech.R;

public class TodoListType_2ViewHolder extends BaseViewHolder {
    private TextView tvHosp, tvDate, tvDepartment, tvDoctor, tvClinicno, tvAmount, tvLocation,tvExplain;
    private ImageView btnDetail, btnPayment, btnMap;
    private IAdapter mIadapter;
    public TodoListType_2ViewHolder(@NonNull View v, IAdapter iAdapter) {
        super(v);
        tvHosp = v.findViewById(R.id.textView_hosp);
        tvDate = v.findViewById(R.id.textView_date);
        tvDepartment = v.findViewById(R.id.textView_department);
        tvDoctor = v.findViewById(R.id.textView_doctor);
        tvClinicno = v.findViewById(R.id.textView_clinicno);
        tvAmount = v.findViewById(R.id.textView_amount);
        tvLocation = v.findViewById(R.id.textView_location);

        btnMap = v.findViewById(R.id.btnMap);
        btnDetail = v.findViewById(R.id.btnDetail);
        btnPayment =v.findViewById(R.id.btnPayment);

        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read on each tap so it follows list changes, and NO_POSITION,
                // which means the holder no longer maps to an item, drops the tap. The same guard
                // is in all three listeners.
                int position = getAbsoluteAdapterPosition();
                if (position != RecyclerView.NO_POSITION && iAdapter != null) {
                    iAdapter.onDetailClick(position);
                }
            }
        });

        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAbsoluteAdapterPosition();
                if (position != RecyclerView.NO_POSITION && iAdapter != null) {
                    iAdapter.onPayClick(position);
                }
            }
        });

        btnMap.setOnClickListener(new View.OnClickListener() {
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
        // Throws ClassCastException if given another item class.
        Type2Result result = (Type2Result) item;
        tvHosp.setText(result.getHospName());
        tvDate.setText(result.getRegDate());
        tvDepartment.setText(result.getHdeptName());
        tvDoctor.setText(result.getDrName());
        tvClinicno.setText(result.getClinicNo());
        tvAmount.setText(result.getAmount());
        tvLocation.setText(result.getPlaceName());
        // Both branches set the visibility so a recycled holder never keeps its previous item's
        // button, and INVISIBLE keeps its space. Example: place ID "P1" with hospital ID "K" hides
        // the button, and with "H" it shows.
        if (result.getPlaceId() == null || result.getPlaceId().isEmpty())
            btnMap.setVisibility(View.INVISIBLE);
        else {
            if ("G".equals(result.getHospId()) || "J".equals(result.getHospId()) || "H".equals(result.getHospId())) {
                btnMap.setVisibility(View.VISIBLE);
            } else {
                btnMap.setVisibility(View.INVISIBLE);
            }
        }
    }
}
