/*
 * One element of the receipt result list, holding self-paid items and amount as strings.
 * ResultItemDeserializer picks it when the call is GetReceiptInfo.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

public class CGetReceiptInfoRS implements IDisplayableItem {

    @SerializedName("SELF_ITEMS")
    private String selfItems;

    @SerializedName("SELF_AMT")
    private String selfAmt;

    // Getters and Setters
    public String getSelfItems() {
        return selfItems;
    }

    public void setSelfItems(String selfItems) {
        this.selfItems = selfItems;
    }

    public String getSelfAmt() {
        return selfAmt;
    }

    public void setSelfAmt(String selfAmt) {
        this.selfAmt = selfAmt;
    }

    /**
     * MultiTypeAdapter has no case for 100, so it falls to the default EmptyHolder there.
     */
    @Override
    public int getViewType() {
        return 100;
    }
}
