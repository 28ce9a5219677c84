/*
 * Serializable holder of three public strings: an ID number, a phone and a name.
 */
package tw.com.valrolin.tpech.M13_VisitQR.dataclass;

import java.io.Serializable;

public class CVisitRQ  implements Serializable
{
    private static final long serialVersionUID = -5483029542594999999L;

    public		String		idNumber;
    public		String		tel;
    public		String		name;
}
