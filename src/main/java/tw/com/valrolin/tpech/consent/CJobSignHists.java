/*
 * Data holder for one signing-history entry, mapped by Gson from upper-case JSON keys and made
 * Parcelable so lists of entries can travel inside a parent parcel. All seven fields are Strings,
 * including SIGN_SEQ and UPDATE_TIME, so any numeric ordering or date logic must convert them
 * first. The parcel constructor and writeToParcel must stay in the same field order.
 */
package tw.com.valrolin.tpech.consent;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CJobSignHists implements Parcelable {

    @SerializedName("SIGN_SEQ")
    private String SIGN_SEQ;

    @SerializedName("SIGNER_ID")
    private String SIGNER_ID;

    @SerializedName("SIGNER_NAME")
    private String SIGNER_NAME;

    @SerializedName("SIGNBLOCK_ID")
    private String SIGNBLOCK_ID;

    @SerializedName("SIGN_OPTION")
    private String SIGN_OPTION;

    @SerializedName("SIGN_STATUS")
    private String SIGN_STATUS;

    @SerializedName("UPDATE_TIME")
    private String UPDATE_TIME;

    public String getSIGN_SEQ() {
        return SIGN_SEQ;
    }

    public void setSIGN_SEQ(String SIGN_SEQ) {
        this.SIGN_SEQ = SIGN_SEQ;
    }

    public String getSIGNER_ID() {
        return SIGNER_ID;
    }

    public void setSIGNER_ID(String SIGNER_ID) {
        this.SIGNER_ID = SIGNER_ID;
    }

    public String getSIGNER_NAME() {
        return SIGNER_NAME;
    }

    public void setSIGNER_NAME(String SIGNER_NAME) {
        this.SIGNER_NAME = SIGNER_NAME;
    }

    public String getSIGNBLOCK_ID() {
        return SIGNBLOCK_ID;
    }

    public void setSIGNBLOCK_ID(String SIGNBLOCK_ID) {
        this.SIGNBLOCK_ID = SIGNBLOCK_ID;
    }

    public String getSIGN_OPTION() {
        return SIGN_OPTION;
    }

    public void setSIGN_OPTION(String SIGN_OPTION) {
        this.SIGN_OPTION = SIGN_OPTION;
    }

    public String getSIGN_STATUS() {
        return SIGN_STATUS;
    }

    public void setSIGN_STATUS(String SIGN_STATUS) {
        this.SIGN_STATUS = SIGN_STATUS;
    }

    public String getUPDATE_TIME() {
        return UPDATE_TIME;
    }

    public void setUPDATE_TIME(String UPDATE_TIME) {
        this.UPDATE_TIME = UPDATE_TIME;
    }

    /**
     * Reads the seven strings in the exact order writeToParcel writes them; CQueryJob.Jobs relies
     * on this pair through createTypedArrayList.
     */
    protected CJobSignHists(Parcel in) {
        SIGN_SEQ = in.readString();
        SIGNER_ID = in.readString();
        SIGNER_NAME = in.readString();
        SIGNBLOCK_ID = in.readString();
        SIGN_OPTION = in.readString();
        SIGN_STATUS = in.readString();
        UPDATE_TIME = in.readString();
    }

    /**
     * Field order here must match the parcel constructor one for one, from SIGN_SEQ through
     * UPDATE_TIME.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SIGN_SEQ);
        dest.writeString(SIGNER_ID);
        dest.writeString(SIGNER_NAME);
        dest.writeString(SIGNBLOCK_ID);
        dest.writeString(SIGN_OPTION);
        dest.writeString(SIGN_STATUS);
        dest.writeString(UPDATE_TIME);
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by createTypedArrayList in CQueryJob.Jobs to rebuild each element of the history list.
     */
    public static final Creator<CJobSignHists> CREATOR = new Creator<CJobSignHists>() {
        @Override
        public CJobSignHists createFromParcel(Parcel in) {
            return new CJobSignHists(in);
        }

        @Override
        public CJobSignHists[] newArray(int size) {
            return new CJobSignHists[size];
        }
    };
}
