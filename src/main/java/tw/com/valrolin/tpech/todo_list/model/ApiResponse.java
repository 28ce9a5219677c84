package tw.com.valrolin.tpech.todo_list.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import tw.com.valrolin.tpech.utility.APITestHelper;
import tw.com.valrolin.tpech.utility.LogUtils;

public class ApiResponse {

    @SerializedName("PAT_NO")
    private String patNo;
    @SerializedName("PAT_NAME")
    private String patName;

    public String getPatNo() {
        return patNo;
    }

    public void setPatNo(String patNo) {
        this.patNo = patNo;
    }

    public String getPatName() {
        return patName;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    /**
     * Kept as a string flag, not a boolean. Gson reads either key spelling.
     */
    @SerializedName(value = "IsSuccess", alternate = "isSuccess")
    private String isSuccess;

    @SerializedName(value = "Message")
    private String message;

    @SerializedName(value = "ResultList", alternate = "ResultLis0")
    private List<IDisplayableItem> resultList;

    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String success) {
        isSuccess = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<IDisplayableItem> getResultList() {
        return resultList;
    }

    public void setResultList(List<IDisplayableItem> resultList) {
        this.resultList = resultList;
    }

    /**
     * Ignores both arguments and always returns the failed reply.
     */
    public static ApiResponse processResponse(Context context, ToDoAPI api) {
        LogUtils.d("response", "response null");
        return getFailedResponse();
    }

    /**
     * A null response gives the failed reply. A SoapObject hands its first property's text to
     * getApiResponse. A SoapPrimitive is parsed here with the api-aware deserializer. Any other
     * type is logged and gets the failed reply.
     */
    public static ApiResponse processResponse(Context context, ToDoAPI api, Object response) {
        if (response == null) {
            LogUtils.d("response", "response null");
            return getFailedResponse();
        }

        if (response instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) response;

            StringBuilder sb = new StringBuilder("複雜對象響應:\n");

            if (soapObject.getPropertyCount() > 0) {
                // 獲取第一個子元素
                PropertyInfo property = new PropertyInfo();
                // Only property 0 is read. Its value's text must hold the whole JSON reply.
                soapObject.getPropertyInfo(0, property);

                String name = property.getName();
                Object value = property.getValue();

                sb.append(name).append(": ").append(value).append("\n");
                LogUtils.d("response", sb.toString());
                // getApiResponse builds its deserializer without an api, so these elements are
                // typed by TYPE alone.
                return getApiResponse(value != null ? value.toString() : null);
            } else {
                LogUtils.d("response", sb.toString());
                return getFailedResponse();
            }
        } else if (response instanceof SoapPrimitive) {
            SoapPrimitive primitive = (SoapPrimitive) response;

            ApiResponse resultEntry;
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(IDisplayableItem.class, new ResultItemDeserializer(api));
            Gson gson = gsonBuilder.create();

            // Gson's result is returned as is, with no failed-reply fallback.
            resultEntry = gson.fromJson(primitive.toString(), ApiResponse.class);

            // 如果回應訊息為查無資料，改用 APITestHelper 提供的資料顯示
            if (api.ordinal() == ToDoAPI.GetFormPRINTInfo.ordinal() && resultEntry != null && "查無資料".equals(resultEntry.getMessage())) {
                // Reached only for GetFormPRINTInfo when the message is exactly "查無資料". The reply
                // is then re-read from APITestHelper data keyed by the enum constant's name.
                resultEntry = gson.fromJson(APITestHelper.getRSData(context, api.name()), ApiResponse.class);
            }
            LogUtils.d("response simple", primitive.toString());

            return resultEntry;
        } else {
            LogUtils.d("response 未知的響應類型", response.getClass().getSimpleName());
        }

        return getFailedResponse();
    }

    /**
     * Used by every no-data path. The result list stays null, so callers must null-check
     * getResultList.
     */
    private static ApiResponse getFailedResponse() {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.setIsSuccess("N");
        apiResponse.setMessage("無資料");
        return apiResponse;
    }

    /**
     * Null or empty text gets the failed reply instead of going to Gson.
     */
    private static ApiResponse getApiResponse(String json) {
        if (json != null && !json.isEmpty()) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(IDisplayableItem.class, new ResultItemDeserializer());
            Gson gson = gsonBuilder.create();
            return gson.fromJson(json, ApiResponse.class);
        } else {
            return getFailedResponse();
        }
    }

    /**
     * Falls back to "無資料" when the reply, its message or the message text is missing; for example,
     * Message "" returns the default.
     */
    public static String getMsg(ApiResponse apiResponse) {
        return (apiResponse != null && apiResponse.getMessage() != null && !apiResponse.getMessage().isEmpty()) ? apiResponse.getMessage() : "無資料";
    }

    public static String getMsg(ApiResponse apiResponse, String defaultValue) {
        return (apiResponse != null && apiResponse.getMessage() != null && !apiResponse.getMessage().isEmpty()) ? apiResponse.getMessage() : defaultValue;
    }

    /**
     * Names feed APITestHelper's lookup, and ResultItemDeserializer compares against these
     * constants.
     */
    public enum ToDoAPI {
        GetTODOInfo,
        GetReceiptInfo,
        GetEXAMDetail,
        GetEXAMNotice,
        GetFormPRINTInfo,
        SetFormPRINTInfo,
        GetNRXInfo
    }

}
