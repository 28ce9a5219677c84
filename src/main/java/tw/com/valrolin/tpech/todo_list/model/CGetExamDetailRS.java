/*
 * One element of the exam-detail result list, holding the item's Chinese and English names.
 * ResultItemDeserializer picks it when the call is GetEXAMDetail.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

public class CGetExamDetailRS implements IDisplayableItem {

    @SerializedName("ITEMNAME_C")
    private String itemNameC;

    @SerializedName("ITEMNAME_E")
    private String itemNameE;

    // Getters and Setters
    public String getItemNameC() {
        return itemNameC;
    }

    public void setItemNameC(String itemNameC) {
        this.itemNameC = itemNameC;
    }

    public String getItemNameE() {
        return itemNameE;
    }

    public void setItemNameE(String itemNameE) {
        this.itemNameE = itemNameE;
    }

    /**
     * MultiTypeAdapter has no case for 101, so it falls to the default EmptyHolder there.
     */
    @Override
    public int getViewType() {
        return 101;
    }
}
