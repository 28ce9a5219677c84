// Stand-in server: the endpoints of medicine, surgery and escort, answered from
// the seed's "medBags", "medCatalogue" and "surgeries", the patient registry (Patients) and the
// stored "escortReservations":
// - WS13_PHA_Auth (SOAP 1.1): a medicine bag by ID + birthday + visit date or by its QR content,
//   as the .NET DataSet (ds: schema, diffgram/NewDataSet/Table rows) plus strLongDate, the bag's
//   next-visit periods as ROC "yyyMMdd~yyyMMdd" joined by ",". Bag dates are days from today.
// - WS14_OPR_GetOPRList (SOAP 1.2): a patient's surgery progress, with the name masked, as a JSON
//   array.
// - ESMC PageList, Detail (data=full adds the professional fields) and LoadImage (a placeholder
//   PNG); the leaflet and video pages the details link to.
// - AVRS addRS (stores a reservation) and getRS (finds them by visitor ID and phone).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

final class MedicineService implements Area {

    static final String MED_HOST = "booking.medcenter.example";
    static final String MED_FILE = "/MED_APP2/Medapp.asmx";
    static final String HOSP_HOST = "api.hospital.example";
    static final String HOSP_FILE = "/HOSP_APP2/Hospapp.asmx";
    static final String ESMC_HOST = "services.medcenter.example";
    static final String ESMC = "/WebServiceTransform/ESMC/";
    static final String AVRS_HOST = "websrv01.hospital.example";
    static final String AVRS = "/AVRS/Home/";
    /** The two names the app gives the image server. */
    static final String[] IMAGE_HOSTS = {"websrv01.hospital.example", "websrv01.tpech.gov.tw"};

    /** The columns of a bag's medicine row, in the order the service writes them. */
    private static final String[] MED_COLUMNS = {"medicineID", "productName", "scientificName", "medicineName",
            "dose", "frequency", "frequencyname", "grindmark", "grindqty", "periodtimes", "periodhour", "periodday",
            "startDate", "endDate", "patNumber", "idNumber", "memo", "isselfbuy", "contentUrl", "videoUrl", "alertTime"};
    /** The detail fields everyone sees; the others need data=full. */
    private static final String[] PUBLIC_FIELDS = {"odr_code", "textinfo_01", "textinfo_02", "textinfo_03",
            "textinfo_07", "textinfo_10", "ESMC_Health_Education_Pamphlets", "ESMC_Move_Url", "ESMC_ATC"};
    private static final String[] ROW_FIELDS = {"odr_code", "textinfo_01", "textinfo_02", "textinfo_03",
            "textinfo_07", "textinfo_10", "ATC"};
    /** The reservation fields addRS takes and getRS gives back. */
    private static final String[] RS_FIELDS = {"hosp_id", "pat_id", "pat_name", "expdate", "visit_id", "phone_no",
            "visit_name", "country", "tocc2_1_1", "tocc2_1_2", "tocc2_1_3", "tocc2_2", "tocc2_2_6", "tocc2_3",
            "tocc2_3_6", "tocc2_4", "tocc2_4_3_edate", "pcr_report_date", "pcr_result_flag", "address1", "visit_sw",
            "rel_sw", "area_code", "vaccine_date1", "vaccine_date2"};
    private static final DateTimeFormatter ISO_SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public void register(Routes r, State s) {
        r.soap(MED_HOST, MED_FILE, "WS13_PHA_Auth", q -> bag(s, q));
        r.soap(HOSP_HOST, HOSP_FILE, "WS14_OPR_GetOPRList", q -> Reply.soap(q, surgery(s, q)));
        r.path(ESMC_HOST, ESMC + "PageList", q -> Reply.json(200, pageList(s, q)));
        r.path(ESMC_HOST, ESMC + "Detail", q -> Reply.json(200, detail(s, q)));
        for (String host : IMAGE_HOSTS) {
            r.path(host, ESMC + "LoadImage", q -> image(s, q));
            r.prefix(host, ESMC + "Leaflet", q -> page(s, q, "Leaflet"));
            r.prefix(host, ESMC + "Video", q -> page(s, q, "Video"));
        }
        r.path(AVRS_HOST, AVRS + "addRS", q -> Reply.json(200, addRS(s, q)));
        r.path(AVRS_HOST, AVRS + "getRS", q -> Reply.json(200, getRS(s, q)));
    }

    // ---- WS13_PHA_Auth -------------------------------------------------------------------------

    /**
     * "1" with the bag; "0" no bag (unknown QR, or no visit that day); "-1" ID and birthday do not
     * match a patient; "-4" the bag holds no medicines. A given hospital must be the bag's.
     */
    private static Reply bag(State s, Request q) {
        String code = q.str("strBarCodeContent").trim();
        JsonObject patient = Patients.identify(s, q.str("strPatId"), q.str("strBirthday"));
        String hosp = q.str("strHospId").trim();
        JsonObject found = null;
        for (JsonElement e : s.arr("medBags")) {
            JsonObject b = e.getAsJsonObject();
            boolean sameHosp = hosp.isEmpty() || hosp.equals(State.str(b, "hosp"));
            if (!code.isEmpty()) {
                if (sameHosp && code.equals(State.str(b, "barcode"))) {
                    found = b;
                }
            } else if (patient != null && State.str(patient, "id").equals(State.str(b, "patId"))) {
                if (sameHosp && q.str("strRegDate").trim().equals(roc(day(b, "regDay", 0)))) {
                    found = b;
                }
            }
        }
        JsonObject out = new JsonObject();
        JsonObject ds = new JsonObject();
        ds.add("schema", new JsonObject());
        String result;
        JsonArray rows = new JsonArray();
        if (found == null) {
            result = code.isEmpty() && patient == null ? "-1" : "0";
        } else {
            JsonObject owner = Patients.find(s, State.str(found, "patId"));
            for (JsonElement m : found.getAsJsonArray("medicines")) {
                rows.add(medicineRow(found, owner, m.getAsJsonObject()));
            }
            result = rows.size() == 0 ? "-4" : "1";
        }
        out.addProperty("WS13_PHA_AuthResult", result);
        if (result.equals("1")) {
            JsonObject diffgram = new JsonObject();
            diffgram.add("NewDataSet/Table", rows);
            ds.add("diffgram", diffgram);
        }
        out.add("ds", ds);
        out.addProperty("strLongDate", result.equals("1") ? nextSee(found) : "");
        return Reply.soapElements(q, out);
    }

    /** One Table row: the medicine's fields, its dates from the visit day, the bag number (chart number, idNumber). */
    private static JsonObject medicineRow(JsonObject bag, JsonObject patient, JsonObject m) {
        LocalDate start = day(bag, "regDay", 0);
        JsonObject row = new JsonObject();
        for (String c : MED_COLUMNS) {
            String v;
            if (c.equals("startDate")) {
                v = roc(start);
            } else if (c.equals("endDate")) {
                v = roc(start.plusDays(Integer.parseInt(State.str(m, "periodday")) - 1));
            } else if (c.equals("patNumber")) {
                v = State.str(patient, "chartNo");
            } else if (c.equals("idNumber")) {
                v = State.str(bag, c);
            } else {
                v = State.str(m, c);
            }
            row.addProperty(c, v);
        }
        return row;
    }

    /** "yyyMMdd~yyyMMdd" for each next-visit period (days from the visit), joined by ",". */
    private static String nextSee(JsonObject bag) {
        LocalDate visit = day(bag, "regDay", 0);
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : bag.getAsJsonArray("nextSee")) {
            JsonArray p = e.getAsJsonArray();
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(roc(visit.plusDays(p.get(0).getAsInt()))).append('~').append(roc(visit.plusDays(p.get(1).getAsInt())));
        }
        return sb.toString();
    }

    private static LocalDate day(JsonObject o, String key, int plus) {
        return LocalDate.now().plusDays(o.get(key).getAsInt() + plus);
    }

    /** A date as the ROC "yyyMMdd" the services use (year - 1911, three digits). */
    static String roc(LocalDate d) {
        return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }

    // ---- WS14_OPR_GetOPRList -------------------------------------------------------------------

    /** [{isSuccess:"Y", Cnm, Ptflow}] for the patient's surgery at that hospital, else [{isSuccess:"N"}]. */
    private static JsonArray surgery(State s, Request q) {
        JsonObject row = new JsonObject();
        row.addProperty("isSuccess", "N");
        JsonObject patient = Patients.identify(s, q.str("strPatID "), q.str("strDate "));
        for (JsonElement e : s.arr("surgeries")) {
            JsonObject o = e.getAsJsonObject();
            if (patient != null && q.str("strHospID").trim().equals(State.str(o, "hosp"))
                    && State.str(patient, "id").equals(State.str(o, "patId"))) {
                String name = State.str(patient, "name");
                row.addProperty("isSuccess", "Y");
                row.addProperty("Cnm", name.charAt(0) + "○" + name.substring(Math.min(2, name.length())));
                row.addProperty("Ptflow", State.str(o, "Ptflow"));
            }
        }
        JsonArray out = new JsonArray();
        out.add(row);
        return out;
    }

    // ---- ESMC ----------------------------------------------------------------------------------

    /**
     * The catalogue entries whose English name (textinfo_01) or Chinese name (textinfo_02)
     * contains the text, case ignored, one page of page_size from page_index (1-based).
     */
    private static JsonObject pageList(State s, Request q) {
        String en = q.param("textinfo_01");
        String zh = q.param("textinfo_02");
        String text = (en != null ? en : zh == null ? "" : zh).trim().toUpperCase(Locale.ROOT);
        String field = en != null ? "textinfo_01" : "textinfo_02";
        int size = Integer.parseInt(q.str("page_size").isEmpty() ? "20" : q.str("page_size"));
        int skip = (Integer.parseInt(q.str("page_index").isEmpty() ? "1" : q.str("page_index")) - 1) * size;
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.arr("medCatalogue")) {
            JsonObject m = e.getAsJsonObject();
            if (!text.isEmpty() && State.str(m, field).toUpperCase(Locale.ROOT).contains(text) && skip-- <= 0
                    && rows.size() < size) {
                JsonObject row = new JsonObject();
                for (String f : ROW_FIELDS) {
                    row.addProperty(f, State.str(m, f));
                }
                rows.add(row);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", "success");
        out.add("rows", rows);
        return out;
    }

    /** {status, esmc} for one odr_code; data=full adds every other field of the entry. */
    private static JsonObject detail(State s, Request q) {
        JsonObject m = medicine(s, q.str("odr_code"));
        JsonObject out = new JsonObject();
        if (m == null) {
            out.addProperty("status", "fail");
            out.addProperty("message", "查無此藥品");
            return out;
        }
        JsonObject esmc = new JsonObject();
        boolean full = "full".equals(q.str("data"));
        for (String k : m.keySet()) {
            if (full || Arrays.asList(PUBLIC_FIELDS).contains(k)) {
                esmc.add(k, m.get(k));
            }
        }
        out.addProperty("status", "success");
        out.add("esmc", esmc);
        return out;
    }

    /** The picture of a catalogue medicine: a solid placeholder, small for type=s. */
    private static Reply image(State s, Request q) throws IOException {
        if (medicine(s, q.str("odr_code")) == null) {
            return Reply.text(404, "no picture");
        }
        int side = "s".equals(q.str("type")) ? 32 : 160;
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x9FC5E8));
        g.fillRect(0, 0, side, side);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return Reply.bytes(200, "image/png", png.toByteArray());
    }

    /** The leaflet or video page of a catalogue medicine: .../Leaflet/<odr_code>.html (any case). */
    private static Reply page(State s, Request q, String kind) {
        String name = q.path.substring(q.path.lastIndexOf('/') + 1);
        JsonObject m = medicine(s, name.replaceFirst("\\.html$", ""));
        if (m == null) {
            return Reply.text(404, "no such page");
        }
        return Reply.html("<html><body><h1>" + Reply.esc(State.str(m, "textinfo_02")) + "</h1><p>"
                + (kind.equals("Leaflet") ? Reply.esc(State.str(m, "textinfo_10")) : "衛教影片") + "</p></body></html>");
    }

    private static JsonObject medicine(State s, String odrCode) {
        for (JsonElement e : s.arr("medCatalogue")) {
            if (State.str(e.getAsJsonObject(), "odr_code").equalsIgnoreCase(odrCode.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- AVRS ----------------------------------------------------------------------------------

    /**
     * Stores the reservation when visitor ID, phone, escort/visit choice and a date from today on
     * are given; {isSuccess, message, m_key}.
     */
    private static JsonObject addRS(State s, Request q) {
        JsonObject out = new JsonObject();
        String missing = q.str("visit_id").isEmpty() ? "訪客身分證字號" : q.str("phone_no").isEmpty() ? "訪客行動電話"
                : q.str("visit_sw").isEmpty() ? "陪病或探病" : q.str("expdate").isEmpty() ? "預約日期" : null;
        LocalDate date = null;
        try {
            date = missing == null ? LocalDate.parse(q.str("expdate")) : null;
        } catch (DateTimeParseException e) {
            missing = "正確的預約日期";
        }
        if (missing == null && date.isBefore(LocalDate.now())) {
            missing = "今天以後的預約日期";
        }
        if (missing != null) {
            out.addProperty("isSuccess", "N");
            out.addProperty("message", "請提供" + missing);
            return out;
        }
        JsonArray all = s.arr("escortReservations");
        JsonObject rs = new JsonObject();
        String key = String.valueOf(all.size() + 1);
        rs.addProperty("m_key", key);
        rs.addProperty("m_create", LocalDateTime.now().withNano(0).format(ISO_SECONDS));
        for (String f : RS_FIELDS) {
            String v = q.param(f);
            if (v == null || v.isEmpty()) {
                rs.add(f, JsonNull.INSTANCE);
            } else {
                rs.addProperty(f, f.equals("expdate") ? date.atStartOfDay().format(ISO_SECONDS) : v);
            }
        }
        all.add(rs);
        out.addProperty("isSuccess", "Y");
        out.addProperty("message", "預約成功");
        out.addProperty("m_key", key);
        return out;
    }

    /** {isSuccess, message, result: the reservations of that visitor ID and phone}. */
    private static JsonObject getRS(State s, Request q) {
        JsonArray result = new JsonArray();
        for (JsonElement e : s.arr("escortReservations")) {
            JsonObject rs = e.getAsJsonObject();
            if (q.str("visit_id").trim().equalsIgnoreCase(State.str(rs, "visit_id"))
                    && q.str("phone_no").trim().equals(State.str(rs, "phone_no"))) {
                result.add(rs);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("isSuccess", result.size() > 0 ? "Y" : "N");
        out.addProperty("message", result.size() > 0 ? "" : "查無預約資料");
        out.add("result", result);
        return out;
    }
}
