/*
 * Shows one Type3Result in a RecyclerView row and sends taps back to an IAdapter by position. The
 * constructor finds the views once. A detail button reports onItemClick and the location icon
 * reports onMapClick, while taps elsewhere on the row do nothing. bind casts the item, fills nine
 * text views and shows the icon only for a nonempty place ID with one of three hospital IDs.
 */
package tw.com.valrolin.tpech.todo_list.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tw.com.valrolin.tpech.R;

public class TodoListType_3ViewHolder extends BaseViewHolder{
    private TextView tvHosp, tvDate, tvPreDate, tvDoctor, tvExamNo, tvKind, tvFlag, tvServiceTime, tvNotice;
    private ImageView imgLocation;
    private IAdapter mIadapter;

    public TodoListType_3ViewHolder(@NonNull View v, IAdapter iAdapter) {
        super(v);
        tvExamNo = v.findViewById(R.id.textView_exam_no);
        tvHosp = v.findViewById(R.id.textView_hosp);
        tvDate = v.findViewById(R.id.textView_date);
        tvPreDate = v.findViewById(R.id.textView_predate);
        tvDoctor = v.findViewById(R.id.textView_doctor);
        tvKind = v.findViewById(R.id.textView_kind);
        tvFlag = v.findViewById(R.id.textView_flag);
        tvServiceTime = v.findViewById(R.id.textView_service_time);
        tvNotice = v.findViewById(R.id.textView_other);
        imgLocation = v.findViewById(R.id.img_Location);

        // The button is looked up only to attach this listener, since bind never changes it. It
        // reports onItemClick, the callback a row tap uses in the type 1 and type 4 holders.
        v.findViewById(R.id.btnDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time so it follows list changes; NO_POSITION drops
                // the tap.
                int position = getAbsoluteAdapterPosition();
                if (position != RecyclerView.NO_POSITION && iAdapter != null) {
                    iAdapter.onItemClick(position);
                }
            }
        });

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
        Type3Result result = (Type3Result) item;
        tvExamNo.setText(result.getExamNo());
        tvHosp.setText(result.getHospName());
        tvDate.setText(result.getRegDate());
        tvPreDate.setText(result.getPreDate());
        tvDoctor.setText(result.getDrName());
        tvKind.setText(result.getExamKind());
        tvFlag.setText(result.getFastingFlag());
        tvServiceTime.setText(result.getBusinessHours());
        tvNotice.setText(result.getNotice());
        // The visibility is set on every bind because holders are reused, and INVISIBLE keeps the
        // layout fixed. A null or empty place ID hides the icon whatever the hospital ID.
        if (result.getPlaceId() == null || result.getPlaceId().isEmpty())
            imgLocation.setVisibility(View.INVISIBLE);
        else {
            if ("G".equals(result.getHospId()) || "J".equals(result.getHospId()) || "H".equals(result.getHospId())) {
                imgLocation.setVisibility(View.VISIBLE);
            } else {
                imgLocation.setVisibility(View.INVISIBLE);
            }
        }
    }

}
