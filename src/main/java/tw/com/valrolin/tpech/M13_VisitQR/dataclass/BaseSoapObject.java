/*
 * Empty SoapObject subclass that adds no fields or behaviour.
 */
package tw.com.valrolin.tpech.M13_VisitQR.dataclass;

import org.ksoap2.serialization.SoapObject;

public class BaseSoapObject extends SoapObject {
}
