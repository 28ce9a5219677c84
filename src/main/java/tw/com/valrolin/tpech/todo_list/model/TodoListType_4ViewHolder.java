/*
 * Shows one Type4Result in a RecyclerView row and sends taps back to an IAdapter by position: a
 * row tap calls onItemClick and a tap on the location icon calls onMapClick. bind shows only the
 * care name and the DeuContent, then decides the icon's visibility.
 */
package tw.com.valrolin.tpech.todo_list.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tw.com.valrolin.tpech.R;

public class TodoListType_4ViewHolder extends BaseViewHolder{
    private TextView tvCareCode, tvPlace, tvCareName, tvDeuContent;
    private ImageView imgLocation;
    private IAdapter mIadapter;


    public TodoListType_4ViewHolder(@NonNull View v, IAdapter iAdapter) {
        super(v);
        tvCareName = v.findViewById(R.id.textView_care_name);
        tvDeuContent = v.findViewById(R.id.textView_deu_content);
        imgLocation = v.findViewById(R.id.img_Location);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read on each tap so it follows list changes, and NO_POSITION,
                // which means the holder no longer maps to an item, drops the tap.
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
        Type4Result result = (Type4Result) item;
        tvCareName.setText(result.getCareName());
        tvDeuContent.setText(result.getDeuContent());

        // Both outcomes are set on every bind because the holder is reused. The icon shows only
        // when the place ID is nonempty and the hospital ID is "G", "J" or "H".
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
