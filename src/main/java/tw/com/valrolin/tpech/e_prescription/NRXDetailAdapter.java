/*
 * Binds each AppNRXClass entry to one row: a title built from type and sequence, a start-to-end
 * date range, an optional drug serial, the drug code and a QR icon. Rows whose entry carries QR
 * content become tappable and open QRCodeActivity with that content plus the hosting activity's
 * intent extras. Because RecyclerView reuses holders, each bind sets visibility, text and click
 * handling in both branches so nothing carries over from a previous row.
 */
package tw.com.valrolin.tpech.e_prescription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.e_prescription.model.AppNRXClass;

public class NRXDetailAdapter extends RecyclerView.Adapter<NRXDetailAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and to start QRCodeActivity; when it is an Activity, its intent
     * extras are forwarded on click.
     */
    private final Context context;
    private final List<AppNRXClass> list;

    public NRXDetailAdapter(Context context, List<AppNRXClass> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_nrx_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppNRXClass item = list.get(position);

        // 類別名稱：一般處方箋 or 電子處方箋
        String typeName = getTypeName(item.getNrxType());

        // 若是 a 或 b，標題不加次數
        if ("a".equalsIgnoreCase(item.getNrxType()) || "b".equalsIgnoreCase(item.getNrxType())) {
            holder.txtTitle.setText(typeName);
        } else {
            // For example type C with sequence 2 gives 電子處方箋 第 2 次.
            holder.txtTitle.setText(typeName + " 第 " + item.getRxSeq() + " 次");
        }

        // 處理日期格式
        String start = formatDate(item.getTakeSDate());
        String end = formatDate(item.getTakeEDate());
        holder.txtDate.setText(start + " ~ " + end);


        if (item.getQrCode1() != null && !item.getQrCode1().isEmpty()) {
            holder.iconQR.setVisibility(View.VISIBLE);

            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, QRCodeActivity.class);
                intent.putExtra("qr", item.getQrCode1());
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    Bundle extras = activity.getIntent().getExtras();
                    if (extras != null) {
                        // Added after the qr extra, so a key of the same name in the host intent
                        // overrides it.
                        intent.putExtras(extras);
                    }
                }
                context.startActivity(intent);
            });
        } else {
            // INVISIBLE keeps the icon's space so rows stay aligned, and clearing the listener
            // stops a recycled row from opening an earlier row's QR.
            holder.iconQR.setVisibility(View.INVISIBLE);                   // 隱藏圖示
            holder.itemView.setOnClickListener(null);
        }

        // 藥品序號 d_drug_sn：有值才顯示，沒有就隱藏；藥品代碼 d_drug_no：沒有值就顯示空白
        if (item.getD_drug_sn() != null && !item.getD_drug_sn().isEmpty()) {
            holder.drug_sn.setVisibility(View.VISIBLE);
            holder.drug_sn.setText(item.getD_drug_sn());
        } else {
            // GONE, unlike the QR icon, removes the serial's space from the row.
            holder.drug_sn.setVisibility(View.GONE);
        }
        holder.drug_no.setText(item.getD_drug_no() != null ? item.getD_drug_no() : "");

    }

    @Override
    public int getItemCount() {
        // A null list, such as from a missing intent extra, yields an empty list view.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtDate;
        View iconQR;
        TextView drug_no;
        TextView drug_sn;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDate = itemView.findViewById(R.id.txtDate);
            iconQR = itemView.findViewById(R.id.icon_qr);
            drug_no = itemView.findViewById(R.id.drug_no);
            drug_sn = itemView.findViewById(R.id.drug_sn);
        }
    }

    private String getTypeName(String type) {
        // Only an exact, case-sensitive C maps to the electronic label; null and every other value
        // fall to the general one.
        if ("C".equals(type)) return "電子處方箋";
        return "一般處方箋";
    }

    private String formatDate(String date) {
        // Null and any length other than seven are returned unchanged, e.g. 20240101 stays as is,
        // while 1131105 becomes 113/11/05.
        if (date == null || date.length() != 7) return date;
        // 1140622 → 114/06/22
        String year = date.substring(0, 3);
        String month = date.substring(3, 5);
        String day = date.substring(5, 7);
        return year + "/" + month + "/" + day;
    }
}
