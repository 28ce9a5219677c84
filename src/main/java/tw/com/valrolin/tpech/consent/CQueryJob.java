/*
 * Gson-mapped result of a job query: two counts plus a list of Jobs, each pairing one CJobInfo
 * with its signing-history list. It extends CResultBase for the result flag, message, desc and
 * code, and implements Parcelable so it can be placed in an Intent or Bundle. Jobs parcels its two
 * parts through the Parcelable support of CJobInfo and CJobSignHists.
 */
package tw.com.valrolin.tpech.consent;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 查詢同意書 Job 回傳類別
 */
public class CQueryJob extends CResultBase implements Parcelable {

    /**
     * 回傳筆數
     */
    @SerializedName("return_count")
    private int return_count;

    /**
     * 資料總數量
     */
    @SerializedName("no_limit_count")
    private int no_limit_count;

    /**
     * Job 資訊
     */
    @SerializedName("jobs")
    private ArrayList<Jobs> jobs;

    /**
     * Writes the inherited result fields first, with the boolean as a byte (1 for true, 0 for
     * false), then both counts, then the jobs list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.isResult() ? 1 : 0));
        dest.writeString(super.getMessage());
        dest.writeString(super.getDesc());
        dest.writeInt(super.getCode());
        dest.writeInt(this.return_count);
        dest.writeInt(this.no_limit_count);
        dest.writeList(jobs);

    }

    public static final Creator<CQueryJob> CREATOR = new Creator<CQueryJob>() {
        @Override
        public CQueryJob createFromParcel(Parcel in) {
            return null;
        }

        @Override
        public CQueryJob[] newArray(int size) {
            return new CQueryJob[size];
        }
    };

    public int getReturn_count() {
        return return_count;
    }

    public void setReturn_count(int return_count) {
        this.return_count = return_count;
    }

    public int getNo_limit_count() {
        return no_limit_count;
    }

    public void setNo_limit_count(int no_limit_count) {
        this.no_limit_count = no_limit_count;
    }

    /**
     * Returns the held list itself, so changes made through it show up in this object.
     */
    public ArrayList<Jobs> getJobs() {
        return jobs;
    }

    public void setJobs(ArrayList<Jobs> jobs) {
        this.jobs = jobs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One entry of the jobs array; public fields are filled directly by Gson from "jobinfo" and
     * "jobsignhists".
     */
    public static class Jobs implements Parcelable {

        /**
         * Job JSON 物件
         */
        @SerializedName("jobinfo")
        public CJobInfo jobinfo;

        /**
         * Job 簽核歷程
         */
        @SerializedName("jobsignhists")
        public List<CJobSignHists> jobsignhists;

        /**
         * Reads jobinfo with CJobInfo's class loader, then the typed history list; this order must
         * match writeToParcel below.
         */
        protected Jobs(Parcel in) {
            jobinfo = in.readParcelable(CJobInfo.class.getClassLoader());
            jobsignhists = in.createTypedArrayList(CJobSignHists.CREATOR);
        }

        /**
         * jobinfo goes first as a parcelable with flags 0, so the constructor can read it back
         * before the list.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(jobinfo, 0);
            // typed form, matching createTypedArrayList on the read side
            dest.writeTypedList(jobsignhists);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Jobs> CREATOR = new Creator<Jobs>() {
            @Override
            public Jobs createFromParcel(Parcel in) {
                return new Jobs(in);
            }

            @Override
            public Jobs[] newArray(int size) {
                return new Jobs[size];
            }
        };
    }

}
