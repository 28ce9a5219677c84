/*
 * RecyclerView adapter that shows one card per visit: hospital name, date with weekday and
 * session, department and room, doctor, and a drug-number label. Tapping a card opens
 * NRXDetailActivity with a copy of that visit's drug list in the "drugList" extra.
 * formatMinguoDate and getNoonName turn the raw ROC date and the session code into display text.
 */
package tw.com.valrolin.tpech.e_prescription;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.e_prescription.model.APPNRXInfoClass;
import tw.com.valrolin.tpech.e_prescription.model.AppNRXClass;

public class NRXAdapter extends RecyclerView.Adapter<NRXAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so later changes reach the screen only after a notify call.
     */
    private final List<APPNRXInfoClass> list;
    private final Context context;
    private final String hospitalName;

    public NRXAdapter(Context context, String hospitalName, List<APPNRXInfoClass> list) {
        this.context = context;
        this.list = list;
        this.hospitalName = hospitalName;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_list_item_nrx, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        APPNRXInfoClass item = list.get(position);
        holder.txtHospital.setText(hospitalName);

        // 日期格式化
        String formattedDate = formatMinguoDate(item.getRegDate()) + " " + getNoonName(item.getNoonCode());
        holder.txtDate.setText(formattedDate);

        // 科別資訊
        String deptInfo = ((item.getHdeptName() != null) ? item.getHdeptName() : "") + ((item.getSectNo() != null) ? item.getSectNo() : "") + "診";
        holder.txtDept.setText(deptInfo);

        // 醫師資訊
        holder.txtDoctor.setText(item.getDrName() + "醫師");

        holder.layoutSeq.setVisibility(View.VISIBLE);

        // There are three cases. An empty drug number clears the label. The exact text 交付 is shown
        // in parentheses in blue01. Anything else is shown as it is in brownColor01. Both
        // non-empty branches set the color because holders are recycled and would otherwise keep a
        // previous card's color.
        if (item.getDrugNo().isEmpty()) {
            holder.txtSeq.setText("");
        } else {
            if ("交付".equals(item.getDrugNo())) {
                holder.txtSeq.setTextColor(ContextCompat.getColor(context, R.color.blue01));
                holder.txtSeq.setText("(" + item.getDrugNo() + ")");
            } else {
                holder.txtSeq.setTextColor(ContextCompat.getColor(context, R.color.brownColor01));
                holder.txtSeq.setText(item.getDrugNo());
            }
        }

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, NRXDetailActivity.class);
            // A new ArrayList is passed through putExtra's Serializable overload, so the
            // AppNRXClass entries travel serialized inside it.
            intent.putExtra("drugList", new ArrayList<>(item.getDrugInfoList()));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up all six views once per inflated card; binding only sets text and color.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtHospital;
        TextView txtDate;
        TextView txtDept;
        TextView txtDoctor;
        TextView txtSeq;
        View layoutSeq;

        ViewHolder(View itemView) {
            super(itemView);
            txtHospital = itemView.findViewById(R.id.txtHospital);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtDept = itemView.findViewById(R.id.txtDept);
            txtDoctor = itemView.findViewById(R.id.txtDoctor);
            txtSeq = itemView.findViewById(R.id.txtSeq);
            layoutSeq = itemView.findViewById(R.id.layout_seq);
        }
    }

    /**
     * 診別
     *
     * @param code 診別代碼
     * @return 「上午診」、「下午診」、「夜間診」、或「黃昏特別診」
     */
    private String getNoonName(String code) {
        switch (code) {
            case "1":
                return "上午診";
            case "2":
                return "下午診";
            case "3":
                return "夜間診";
            case "4":
                return "黃昏特別診";
            default:
                return "";
        }
    }

    /**
     * 輸入民國年格式日期，拆解後計算 Calendar 得到星期幾
     *
     * @param input 格式「1090517」
     * @return 例如「109/05/17(日)」
     */
    private String formatMinguoDate(String input) {
        // Only 7-character input is parsed, and other lengths give "". A parse failure returns the
        // input unchanged. The shown year stays in ROC form; the conversion is used only to find
        // the weekday.
        if (input != null && input.length() == 7) {
            try {
                // 拆解字串
                String year = input.substring(0, 3);
                String month = input.substring(3, 5);
                String day = input.substring(5, 7);

                // 民國年轉西元年
                int adYear = Integer.parseInt(year) + 1911;

                // 計算星期幾
                Calendar calendar = Calendar.getInstance();
                // Calendar months start at 0, hence the -1. The time-of-day fields keep the
                // current time, which does not change DAY_OF_WEEK.
                calendar.set(adYear, Integer.parseInt(month) - 1, Integer.parseInt(day));
                String weekday;
                // get recomputes the fields after set, so the weekday matches the date that was
                // just set.
                switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        weekday = "日";
                        break;
                    case Calendar.MONDAY:
                        weekday = "一";
                        break;
                    case Calendar.TUESDAY:
                        weekday = "二";
                        break;
                    case Calendar.WEDNESDAY:
                        weekday = "三";
                        break;
                    case Calendar.THURSDAY:
                        weekday = "四";
                        break;
                    case Calendar.FRIDAY:
                        weekday = "五";
                        break;
                    case Calendar.SATURDAY:
                        weekday = "六";
                        break;
                    default:
                        weekday = "";
                }

                // 格式化日期
                return year + "/" + month + "/" + day + "(" + weekday + ")";
            } catch (Exception e) {
                e.printStackTrace();
                return input;
            }
        }
        return "";
    }
}
