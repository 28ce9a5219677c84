/*
 * Serializable holder for one drug's order code, ATC code and several numbered text fields; the
 * fixed serialVersionUID keeps stored or passed instances compatible across compatible class
 * changes.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass;

import java.io.Serializable;

/**
 * 藥品資訊
 *
 */
public class CMedInfo implements Serializable {
    private static final long serialVersionUID = -6277484247716243939L;
    public String odr_code;
    public String ATC;
    public String textinfo_01;
    public String textinfo_02;
    public String textinfo_03;
    public String textinfo_07;
    public String textinfo_10;
}
