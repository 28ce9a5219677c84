package tw.com.valrolin.tpech.M13_VisitQR.dataclass;

/**
 * Gson target for the TryAppointment reply. It has the same shape as CheckAppointment's,
 * {"ResultList":[{"QR_CODE":"..."}]}; the first entry's QR_CODE identifies the booked visit.
 */
public class CTryAppointment extends CCheckAppointment {
}
