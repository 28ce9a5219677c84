package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

/**
 * Row item that ResultItemDeserializer picks for SetFormPRINTInfo replies: the outcome for one
 * form. STATUS "S" means the change was stored, and FORM_FLAG is the form's print flag now.
 */
public class CSetFormPRINTInfoRS implements IDisplayableItem {

    @SerializedName("FORM_TYPE")
    private String formType;

    @SerializedName("STATUS")
    private String status;

    @SerializedName("FORM_FLAG")
    private String formFlag;

    // Getters
    public String getFormType() {
        return formType;
    }

    public String getStatus() {
        return status;
    }

    public String getFormFlag() {
        return formFlag;
    }

    /**
     * Like CGetReceiptInfoRS, not a layout id: these rows are never shown in a list.
     */
    @Override
    public int getViewType() {
        return 103;
    }
}
