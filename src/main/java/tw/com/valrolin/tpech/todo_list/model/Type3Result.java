package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

import tw.com.valrolin.tpech.R;

public class Type3Result extends BaseResultItem {

    @SerializedName("EXAM_NO")
    private String examNo;
    @SerializedName("EXAM_KIND")
    private String examKind;
    @SerializedName("PRE_DATE")
    private String preDate;
    @SerializedName("FASTING_FLAG")
    private String fastingFlag;
    @SerializedName("NOTICE")
    private String notice;
    @SerializedName("BUSINESS_HOURS")
    private String businessHours;

    public String getExamKind() {
        return examKind;
    }

    public String getPreDate() {
        return preDate;
    }

    public String getFastingFlag() {
        return fastingFlag;
    }

    public String getNotice() {
        return notice;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    /**
     * This is the only field here with a setter, so the business hours can be replaced after
     * parsing.
     */
    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public String getExamNo() {
        return examNo;
    }

    /**
     * The layout resource ID is used as the view type.
     */
    @Override
    public int getViewType(){
        return R.layout.layout_todo_list_item_type_3;
    }

}
