/*
 * Holds a service name and a sequence number that Gson fills from the JSON keys ServiceName and
 * SeqNo, and that can be passed between Android components as a Parcelable. The Parcel constructor
 * reads the two strings in the same order writeToParcel writes them.
 */
package tw.com.valrolin.tpech.utility.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CWS25 implements Parcelable {

    @SerializedName("ServiceName")
    private String ServiceName;
    @SerializedName("SeqNo")
    private String SeqNo;

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    public String getSeqNo() {
        return SeqNo;
    }

    public void setSeqNo(String seqNo) {
        SeqNo = seqNo;
    }

    public CWS25(String serviceName, String seqNo) {
        ServiceName = serviceName;
        SeqNo = seqNo;
    }

    /**
     * Must read ServiceName then SeqNo, matching writeToParcel; swapping either side would put
     * each value into the other field.
     */
    protected CWS25(Parcel in) {
        ServiceName = in.readString();
        SeqNo = in.readString();
    }

    public static final Creator<CWS25> CREATOR = new Creator<CWS25>() {
        @Override
        public CWS25 createFromParcel(Parcel in) {
            return new CWS25(in);
        }

        @Override
        public CWS25[] newArray(int size) {
            return new CWS25[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ServiceName);
        dest.writeString(SeqNo);
    }
}
