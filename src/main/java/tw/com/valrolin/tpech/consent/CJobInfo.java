/*
 * Data holder for one job record, filled by Gson from upper-case JSON keys and passed between
 * Android components as a Parcelable. Every field is a String, and the parcel constructor reads
 * them back in exactly the order writeToParcel writes them. CREATOR is how Parcel, and parents
 * such as CQueryJob.Jobs through readParcelable, rebuild instances.
 */
package tw.com.valrolin.tpech.consent;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CJobInfo implements Parcelable {

    /**
     * Declared first in the source but parcelled last; only its position in the write and read
     * sequences matters, not its place here.
     */
    @SerializedName("JOB_ATTR7")
    private String JOB_ATTR7;

    public String getJOB_ATTR7() {
        return JOB_ATTR7;
    }

    public void setJOB_ATTR7(String JOB_ATTR7) {
        this.JOB_ATTR7 = JOB_ATTR7;
    }

    @SerializedName("JOB_ID")
    private String JOB_ID;

    @SerializedName("ATTACH")
    private String ATTACH;

    @SerializedName("TEMP_ID")
    private String TEMP_ID;

    @SerializedName("TEMP_NAME")
    private String TEMP_NAME;

    @SerializedName("JOB_DOC_ID")
    private String JOB_DOC_ID;

    @SerializedName("JOB_DESC")
    private String JOB_DESC;

    @SerializedName("JOB_STATUS")
    private String JOB_STATUS;

    @SerializedName("CREATE_TIME")
    private String CREATE_TIME;

    @SerializedName("SIGN_TIME")
    private String SIGN_TIME;

    public String getJOB_ID() {
        return JOB_ID;
    }

    public void setJOB_ID(String JOB_ID) {
        this.JOB_ID = JOB_ID;
    }

    public String getATTACH() {
        return ATTACH;
    }

    public void setATTACH(String ATTACH) {
        this.ATTACH = ATTACH;
    }

    public String getTEMP_ID() {
        return TEMP_ID;
    }

    public void setTEMP_ID(String TEMP_ID) {
        this.TEMP_ID = TEMP_ID;
    }

    public String getTEMP_NAME() {
        return TEMP_NAME;
    }

    public void setTEMP_NAME(String TEMP_NAME) {
        this.TEMP_NAME = TEMP_NAME;
    }

    public String getJOB_DOC_ID() {
        return JOB_DOC_ID;
    }

    public void setJOB_DOC_ID(String JOB_DOC_ID) {
        this.JOB_DOC_ID = JOB_DOC_ID;
    }

    public String getJOB_DESC() {
        return JOB_DESC;
    }

    public void setJOB_DESC(String JOB_DESC) {
        this.JOB_DESC = JOB_DESC;
    }

    public String getJOB_STATUS() {
        return JOB_STATUS;
    }

    public void setJOB_STATUS(String JOB_STATUS) {
        this.JOB_STATUS = JOB_STATUS;
    }

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }

    public String getSIGN_TIME() {
        return SIGN_TIME;
    }

    public void setSIGN_TIME(String SIGN_TIME) {
        this.SIGN_TIME = SIGN_TIME;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; adding or reordering a field on
     * one side only shifts every later value into the wrong field.
     */
    protected CJobInfo(Parcel in) {
        JOB_ID = in.readString();
        ATTACH = in.readString();
        TEMP_ID = in.readString();
        TEMP_NAME = in.readString();
        JOB_DOC_ID = in.readString();
        JOB_DESC = in.readString();
        JOB_STATUS = in.readString();
        CREATE_TIME = in.readString();
        SIGN_TIME = in.readString();
        JOB_ATTR7 = in.readString();
    }

    /**
     * writeString accepts null and readString returns it, so JSON keys that were absent come back
     * as null after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JOB_ID);
        dest.writeString(ATTACH);
        dest.writeString(TEMP_ID);
        dest.writeString(TEMP_NAME);
        dest.writeString(JOB_DOC_ID);
        dest.writeString(JOB_DESC);
        dest.writeString(JOB_STATUS);
        dest.writeString(CREATE_TIME);
        dest.writeString(SIGN_TIME);
        dest.writeString(JOB_ATTR7);
    }

    /**
     * 0 signals that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static field Android requires to recreate instances from a Parcel and to allocate arrays of
     * this type.
     */
    public static final Creator<CJobInfo> CREATOR = new Creator<CJobInfo>() {
        @Override
        public CJobInfo createFromParcel(Parcel in) {
            return new CJobInfo(in);
        }

        @Override
        public CJobInfo[] newArray(int size) {
            return new CJobInfo[size];
        }
    };
}
