/*
 * Holds one payment record's patient, visit and transaction fields as public strings, with no
 * parsing, checks or behaviour of its own.
 */
package tw.com.valrolin.tpech.paymentActive;

public class CReceiptData {

    public  String IsSuccess;
    public String PersonID;
    public String PersonIDForDisplay;
    public String Birthday;
    public String Name;
    public String Sex;
    public String PayAmount;
    public String InsuranceInfo;
    public String ClinicDescription;
    public String DoctorName;
    public String PatientClassDescription;
    public String ComeClinicDate;
    public String AMPMDecription;
    public String ClinicNo;

    public String TransTime;
    public String TransNo;

    public String ChartNo;
}
