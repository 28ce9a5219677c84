/*
 * Chooses the concrete class for each element of a reply's result list. The API given at
 * construction decides first, and only when it selects nothing is the element's TYPE field read.
 * ApiResponse registers it for IDisplayableItem, with an API for SOAP primitive replies and
 * without one for SoapObject replies.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 根據規則解析成哪一個類
 */
public class ResultItemDeserializer implements JsonDeserializer<IDisplayableItem> {

    /**
     * Null when built with the no-argument constructor, so only TYPE decides.
     */
    private ApiResponse.ToDoAPI mApi;

    public ResultItemDeserializer(ApiResponse.ToDoAPI toDoAPI) {
        this.mApi = toDoAPI;
    }

    public ResultItemDeserializer() {
    }

    @Override
    public IDisplayableItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Any failure, such as a non-object element, returns null, leaving a null entry in the
        // list.
        try {
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement typeElement = jsonObject.get("TYPE");

            Class<?> clazz = BaseResultItem.class; // 預設類

            // These five calls fix the class whatever TYPE says. GetTODOInfo, GetNRXInfo and a
            // null API go on to the TYPE check.
            if (ApiResponse.ToDoAPI.GetReceiptInfo == mApi) {
                clazz = CGetReceiptInfoRS.class;
            } else if (ApiResponse.ToDoAPI.GetEXAMDetail == mApi) {
                clazz = CGetExamDetailRS.class;
            } else if (ApiResponse.ToDoAPI.GetEXAMNotice == mApi) {
                clazz = CGetEXAMNoticeRS.class;
            } else if (ApiResponse.ToDoAPI.GetFormPRINTInfo == mApi) {
                clazz = CGetFormPRINTInfoRS.class;
            } else if (ApiResponse.ToDoAPI.SetFormPRINTInfo == mApi) {
                clazz = CSetFormPRINTInfoRS.class;

            } else if (typeElement != null && !typeElement.isJsonNull()) {

                // With no API match, TYPE "2" gives Type2Result, while "5" or an absent TYPE keeps
                // BaseResultItem.
                switch (typeElement.getAsString()) {
                    case "1":
                        clazz = Type1Result.class;
                        break;

                    case "2":
                        clazz = Type2Result.class;
                        break;

                    case "3":
                        clazz = Type3Result.class;
                        break;

                    case "4":
                        clazz = Type4Result.class;
                        break;

                    default:
                        break;
                }
            }

            // The concrete class is not IDisplayableItem, so Gson uses its normal binding instead
            // of calling this deserializer again.
            return (IDisplayableItem) context.deserialize(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

}
