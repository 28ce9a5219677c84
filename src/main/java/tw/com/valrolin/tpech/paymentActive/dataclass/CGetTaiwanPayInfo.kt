/*
 * Holds a Taiwan Pay info response mapped by Gson through the @SerializedName keys: a success
 * flag, a message and a list of ResultList records. Both classes implement Parcelable by hand, so
 * the object can be written to a Parcel and rebuilt from it. Each writeToParcel must emit fields
 * in exactly the order that the matching createFromParcel reads them.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class CGetTaiwanPayInfo(
    @SerializedName("isSuccess")
    val isSuccess: String? = null,

    @SerializedName("message")
    var message: String? = null,

    @SerializedName("resultList")
    var resultList: List<ResultList>? = null
) : Parcelable {

    /**
     * Writes isSuccess, message, then the list. createFromParcel below reads the same sequence, so
     * reordering either side corrupts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(isSuccess)
        parcel.writeString(message)
        val list = resultList
        // Presence flag, then size and items
        if (list == null) {
            // 0 marks a null list, so null round-trips as null rather than as an empty list.
            parcel.writeInt(0)
        } else {
            // Example: a two-item list writes 1, 2, then 15 strings per item; an empty list writes
            // 1, 0 and comes back empty.
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (item in list) {
                // Items are written inline without a class name, matching the direct
                // ResultList.createFromParcel calls on the read side.
                item.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        // No file descriptors are stored in the parcel.
        return 0
    }

    /**
     * One record of the result list: fifteen nullable strings mapped from JSON by Gson.
     */
    class ResultList(
        @SerializedName("feeRefId")
        var feeRefId: String? = null,

        @SerializedName("merchantId")
        var merchantId: String? = null,

        @SerializedName("terminalId")
        var terminalId: String? = null,

        @SerializedName("orderID")
        var orderId: String? = null,

        @SerializedName("txnType")
        var txnType: String? = null,

        @SerializedName("acqBank")
        var acqBank: String? = null,

        @SerializedName("acqAccount")
        var acqAccount: String? = null,

        @SerializedName("qrCodeName")
        var qrCodeName: String? = null,

        @SerializedName("secureCode")
        var secureCode: String? = null,

        @SerializedName("transDate")
        var transDate: String? = null,

        @SerializedName("bankAccCode")
        var bankAccCode: String? = null,

        @SerializedName("noticeNbr")
        var noticeNbr: String? = null,

        @SerializedName("transResUrl")
        var transResUrl: String? = null,

        @SerializedName("encryBaseCode")
        var encryBaseCode: String? = null,

        @SerializedName("paramVerifyCode")
        var paramVerifyCode: String? = null

    ) : Parcelable {

        /**
         * The field order here is the positional order in which CREATOR passes values to the
         * constructor, so a new field must be added to both at the same position.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(feeRefId)
            parcel.writeString(merchantId)
            parcel.writeString(terminalId)
            parcel.writeString(orderId)
            parcel.writeString(txnType)
            parcel.writeString(acqBank)
            parcel.writeString(acqAccount)
            parcel.writeString(qrCodeName)
            parcel.writeString(secureCode)
            parcel.writeString(transDate)
            parcel.writeString(bankAccCode)
            parcel.writeString(noticeNbr)
            parcel.writeString(transResUrl)
            parcel.writeString(encryBaseCode)
            parcel.writeString(paramVerifyCode)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so that the compiled class exposes the static CREATOR field that
         * Parcelable requires.
         */
        companion object CREATOR : Parcelable.Creator<ResultList> {
            override fun createFromParcel(parcel: Parcel): ResultList {
                return ResultList(
                    parcel.readString(),parcel.readString(),parcel.readString(),
                    parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),
                    parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),
                    parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString())
            }

            override fun newArray(size: Int): Array<ResultList?> {
                return arrayOfNulls(size)
            }
        }

    }

    companion object CREATOR : Parcelable.Creator<CGetTaiwanPayInfo> {
        override fun createFromParcel(parcel: Parcel): CGetTaiwanPayInfo {
            val isSuccess = parcel.readString()
            val message = parcel.readString()
            // Any value other than 0 is taken as a present list, followed by its size.
            val resultList: List<ResultList>? = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                // The capacity is the stored size; a size of 0 yields an empty list.
                val list = ArrayList<ResultList>(size)
                for (i in 0 until size) {
                    list.add(ResultList.createFromParcel(parcel))
                }
                list
            }
            return CGetTaiwanPayInfo(isSuccess, message, resultList)
        }

        override fun newArray(size: Int): Array<CGetTaiwanPayInfo?> {
            return arrayOfNulls(size)
        }
    }
}
