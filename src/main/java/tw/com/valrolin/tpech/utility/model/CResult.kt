/*
 * Carries one service reply: a message text and a result array.
 */
package tw.com.valrolin.tpech.utility.model

import org.json.JSONArray

class CResult(val msg: String?, val jsonArray: JSONArray?)
