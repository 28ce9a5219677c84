/*
 * Holds hospital address, ID and name fields, each initially null.
 */
package tw.com.valrolin.tpech.utility.model

class CWS02 {
    class HospitalData {
        var HOSP_ADDRESS: String? = null
        var HOSP_ID: String? = null
        var HOSP_NAME: String? = null
    }
}
