/*
 * Reply model for the exam-notice call, read by Gson from JSON shaped as ResultList holding a
 * NOTICELIST array of objects that each carry a NOTICE string. Unlike ApiResponse, its ResultList
 * is a single object, not a list of displayable items.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CGetEXAMNoticeRS {

    /**
     * Either key spelling is accepted when reading.
     */
    @SerializedName(value = "IsSuccess", alternate = "isSuccess")
    private String isSuccess;

    @SerializedName("Message")
    private String message;

    /**
     * Stays null when the reply has no ResultList, so callers must check it before reading
     * notices.
     */
    @SerializedName("ResultList")
    private ResultListData resultList;

    // Getters
    public String getIsSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public ResultListData getResultList() {
        return resultList;
    }

    // Inner Class for "ResultList"
    public class ResultListData {
        @SerializedName("NOTICELIST")
        private List<NoticeItem> noticeList;

        // Getters
        public List<NoticeItem> getNoticeList() {
            return noticeList;
        }
    }

    // Inner Class for "NOTICELIST" items
    public class NoticeItem {
        @SerializedName("NOTICE")
        private String notice;

        // Getters
        public String getNotice() {
            return notice;
        }
    }
}
