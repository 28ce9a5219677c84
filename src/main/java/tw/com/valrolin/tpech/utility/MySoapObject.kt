/*
 * Builds SOAP requests in which null property values are sent as empty strings instead of nulls.
 */
package tw.com.valrolin.tpech.utility

import org.ksoap2.serialization.SoapObject

class MySoapObject(namespace: String?, name: String?) : SoapObject(namespace, name) {
    override fun addProperty(name: String?, value: Any?): SoapObject {
        if (value == null) {
            return super.addProperty(name, "")
        }

        return super.addProperty(name, value)
    }
}
