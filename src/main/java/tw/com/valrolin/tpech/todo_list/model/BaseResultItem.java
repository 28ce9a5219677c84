/*
 * Default element class for result lists: ResultItemDeserializer falls back to it when neither the
 * API nor a TYPE of "1" to "4" selects another class. Gson fills the hospital, visit, doctor and
 * place fields by reflection. Its view type is the empty layout, so MultiTypeAdapter shows it
 * through an EmptyHolder.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

import tw.com.valrolin.tpech.R;

public class BaseResultItem implements IDisplayableItem {

    @SerializedName("TYPE")
    private String type;

    @SerializedName("HOSP_ID")
    private String hospId;

    @SerializedName("HOSP_NAME")
    private String hospName;

    @SerializedName("REG_DATE")
    private String regDate;

    @SerializedName("DR_NAME")
    private String drName;

    @SerializedName("SUBDR_NAME")
    private String subDrName;

    @SerializedName("PLACE_ID")
    private String placeId;

    @SerializedName("PLACE_NAME")
    private String placeName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHospId() {
        return hospId;
    }

    public String getHospName() {
        return hospName;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getDrName() {
        return drName;
    }

    public String getSubDrName() {
        return subDrName;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    /**
     * layout_empty reaches the adapter's default case, which inflates the blank row.
     */
    @Override
    public int getViewType() {
        return R.layout.layout_empty;
    }
}
