package tw.com.valrolin.tpech.M13_VisitQR.dataclass;

import java.io.Serializable;

/**
 * Visit request for a patient, grouped by visitor, patient, appointment and QR code. All values
 * are strings.
 */
public class CVisitRQSick implements Serializable
{
    /**
     * Keep this value fixed; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -118576079828799780L;

    // visitor
    public		String		visitorPhone;			//訪客連絡電話
    public		String		visitorName;			//訪客姓名
    public		String		visitorId;				//訪客ID
    public		String		visitorAddress;			//訪客連絡地址

    // patient
    public		String		patBid;					//病患ID
    public		String		patientName;			//病患姓名

    // appointment
    public		String		dateApp;				//預約日期
    /**
     * Held alongside dateApp; the two are not derived from each other here.
     */
    public		String		dateAppAD;				//預約日期(西元年)
    public		String		timeSW;					//預約時間
    public		String		period;					//預約班別
    public		String		authorizationNumber;	//張數

    // QRCode
    public		String		qrCode;
}
