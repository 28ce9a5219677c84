package tw.com.valrolin.tpech.M16_Refill.BaseClass;

import java.io.Serializable;

/**
 * These statics are shared by every subclass and every call; each call overwrites them, so read
 * them right after the call.
 */
public class CM16__WSBase implements Serializable {

    /***
     * Wrap WS error caption
     */
    public static String strWSErrTitle = "";

    /***
     * Wrap WS error message
     */
    public static String strWSErrMsg = "";
}
