package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

import tw.com.valrolin.tpech.R;

public class Type4Result extends BaseResultItem {

    /**
     * Deserialization accepts either CARE_CODE or CARE_COD for this field, and serialization
     * writes CARE_CODE.
     */
    @SerializedName(value = "CARE_CODE", alternate = "CARE_COD")
    private String careCode;
    @SerializedName("CARE_NAME")
    private String careName;
    @SerializedName("DEU_CONTENT")
    private String deuContent;

    public String getCareCode() {
        return careCode;
    }

    public void setCareCode(String careCode) {
        this.careCode = careCode;
    }

    public String getCareName() {
        return careName;
    }

    public void setCareName(String careName) {
        this.careName = careName;
    }

    public String getDeuContent() {
        return deuContent;
    }

    public void setDeuContent(String deuContent) {
        this.deuContent = deuContent;
    }

    @Override
    public int getViewType(){
        return R.layout.layout_todo_list_item_type_4;
    }

}
