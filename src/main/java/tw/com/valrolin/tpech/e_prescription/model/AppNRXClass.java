/*
 * Serializable bean for one prescription entry, read by NRXDetailAdapter; being Serializable lets
 * a list of these pass as the drugList intent extra.
 */
package tw.com.valrolin.tpech.e_prescription.model;

import java.io.Serializable;

public class AppNRXClass implements Serializable {

    /**
     * The adapter matches a and b case-insensitively for the title but only uppercase C for the
     * type label.
     */
    private String nrxType;
    private String takeSDate;           //領藥起始日
    private String takeEDate;           //領藥結束日
    private String rxSeq;
    /**
     * When non-empty, the adapter shows the QR icon and passes this string to QRCodeActivity for
     * encoding.
     */
    private String qrCode1;
    private String d_drug_no;
    private String d_drug_sn;

    public String getNrxType() { return nrxType; }
    public void setNrxType(String nrxType) { this.nrxType = nrxType; }

    public String getTakeSDate() { return takeSDate; }
    public void setTakeSDate(String takeSDate) { this.takeSDate = takeSDate; }

    public String getTakeEDate() { return takeEDate; }
    public void setTakeEDate(String takeEDate) { this.takeEDate = takeEDate; }

    public String getRxSeq() { return rxSeq; }
    public void setRxSeq(String rxSeq) { this.rxSeq = rxSeq; }

    public String getQrCode1() { return qrCode1; }
    public void setQrCode1(String qrCode1) { this.qrCode1 = qrCode1; }

    public String getD_drug_no() { return d_drug_no; }
    public void setD_drug_no(String d_drug_no) { this.d_drug_no = d_drug_no; }

    public String getD_drug_sn() { return d_drug_sn; }
    public void setD_drug_sn(String d_drug_sn) { this.d_drug_sn = d_drug_sn; }
}
