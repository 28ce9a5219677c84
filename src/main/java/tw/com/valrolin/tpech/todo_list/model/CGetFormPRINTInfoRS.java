package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

/**
 * Row item that ResultItemDeserializer picks for GetFormPRINTInfo replies: one printable form with
 * its print setting. PRINT_FLAG is "Y" when the form is printed.
 */
public class CGetFormPRINTInfoRS implements IDisplayableItem {

    @SerializedName("FORM_TYPE")
    private String formType;

    @SerializedName("FORM_NAME")
    private String formName;

    @SerializedName("PRINT_FLAG")
    private String printFlag;

    // Getters and Setters
    public String getFormType() {
        return formType;
    }

    public String getFormName() {
        return formName;
    }

    public String getPrintFlag() {
        return printFlag;
    }

    public void setPrintFlag(String printFlag) {
        this.printFlag = printFlag;
    }

    /**
     * Like CGetReceiptInfoRS, not a layout id: FormSettingActivity shows these rows itself.
     */
    @Override
    public int getViewType() {
        return 102;
    }
}
