/*
 * Holds the log tag, the map keys getObj fills, and the JSON reply keys, which are matched after
 * upper-casing.
 */
package tw.com.valrolin.tpech.utility.model

class Constant {
    companion object {
        const val APP_TAG = "tpechReg"

        const val MAP_KEY_MSG = "msg"
        const val MAP_KEY_OBJ = "obj"

        const val RESPONSE_KEY_MESSAGE = "message"
        const val RESPONSE_KEY_RESULT = "resultList"
        const val RESPONSE_KEY_SUCCESS = "isSuccess"
    }
}
