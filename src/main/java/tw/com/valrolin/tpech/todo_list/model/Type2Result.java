package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

import tw.com.valrolin.tpech.R;

public class Type2Result extends BaseResultItem {

    @SerializedName("NOON_CODE")
    private String noonCode;
    @SerializedName("HDEPT_CODE")
    private String hdeptCode;
    @SerializedName("HDEPT_NAME")
    private String hdeptName;
    @SerializedName("CLINICNO")
    private String clinicNo;
    @SerializedName("AMOUNT")
    private String amount;

    public String getNoonCode() {
        return noonCode;
    }

    public String getHdeptCode() {
        return hdeptCode;
    }

    public String getHdeptName() {
        return hdeptName;
    }

    public String getClinicNo() {
        return clinicNo;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The layout resource ID serves as the view type for this row.
     */
    @Override
    public int getViewType(){
        return R.layout.layout_todo_list_item_type_2;
    }
}
