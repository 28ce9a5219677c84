package tw.com.valrolin.tpech.e_prescription.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The GetNRXInfo reply as GetNRXInfoParser builds it: IsSuccess ("Y" on success), Message and one
 * APPNRXInfoClass per visit. The list starts empty and the parser adds to it.
 */
public class GetNRXInfoResult {
    private String isSuccess;
    private String message;
    private final List<APPNRXInfoClass> resultList = new ArrayList<>();

    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<APPNRXInfoClass> getResultList() {
        return resultList;
    }
}
