/*
 * Gson model for a type-1 to-do item. Each field is filled from the JSON key named in its
 * annotation and exposed read-only. The hospital, date, doctor and place getters that the holder
 * calls are inherited and not declared here.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

import tw.com.valrolin.tpech.R;

public class Type1Result extends BaseResultItem {

    @SerializedName("NOON_CODE")
    private String noonCode;
    @SerializedName("HDEPT_CODE")
    private String hdeptCode;
    @SerializedName("HDEPT_NAME")
    private String hdeptName;
    @SerializedName("SECT_NO")
    private String sectNo;
    @SerializedName("REG_SEQ")
    private String regSeq;
    @SerializedName("NOTICE")
    private String notice;

    public String getNoonCode() {
        return noonCode;
    }

    public String getHdeptCode() {
        return hdeptCode;
    }

    public String getHdeptName() {
        return hdeptName;
    }

    public String getSectNo() {
        return sectNo;
    }

    public String getRegSeq() {
        return regSeq;
    }

    public String getNotice() {
        return notice;
    }

    @Override
    public int getViewType(){
        return R.layout.layout_todo_list_item_type_1;
    }

}
