// Stand-in server: the endpoints of registration, answered from the seed key
// "registration". The timetable is the weekly template of "sessions" laid on the calendar from
// today, with the day "changes" (stop, substitute); a session is full when its registrations reach
// its QUOTA and past once its day or its hours are over. Registrations made with WS20 "E" are kept
// and show in WS06, WS08 and WS17; WS20 "G" removes them. Patients are those of the registry
// (Patients), a first visit adds one; WS22 gives a patient's chart number to the W campus's query
// and to the consent forms. Dates are ROC yyyMMdd; results are JSON text in <Method>Result, as the
// app's callers parse them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static standin.StandInServer.REG_FILE;
import static standin.StandInServer.REG_HOST;

final class RegistrationService implements Area {

    /** Where ProgressDetailActivity asks for the number being seen (WS17). */
    private static final String APPOINTMENT_HOST = "appointments.hospital.example";
    private static final String APPOINTMENT_FILE = "/MobileService/Service.asmx";
    private static final String DOCTOR_PAGE = "/RegApp/Doctor.aspx";
    /** Registration is open for four weeks from today. */
    private static final int BOOKING_DAYS = 28;
    /** The hour each session (NOON_CODE 1, 2, 3) is over. */
    private static final LocalTime[] SESSION_END = {LocalTime.of(12, 0), LocalTime.of(17, 0), LocalTime.of(21, 30)};

    private State state;
    private JsonObject reg;

    @Override
    public void register(Routes r, State s) {
        state = s;
        reg = s.obj("registration");
        datedSeedRegistrations();
        r.soap(REG_HOST, REG_FILE, "WS11", q -> Reply.soap(q, departments(q.str("strHOSP_ID"), false)));
        r.soap(REG_HOST, REG_FILE, "WS12", q -> Reply.soap(q, departments(q.str("strHOSP_ID"), true)));
        r.soap(REG_HOST, REG_FILE, "WS10", q -> Reply.soap(q, bookingRange(s)));
        r.soap(REG_HOST, REG_FILE, "WS05", q -> Reply.soap(q, timetable(q)));
        r.soap(REG_HOST, REG_FILE, "WS09", q -> Reply.soap(q, doctorPageUrl(q.str("strDR_CODE"))));
        r.path(REG_HOST, DOCTOR_PAGE, q -> doctorPage(q.str("DR_CODE")));
        r.soap(REG_HOST, REG_FILE, "WS20", q -> Reply.soap(q, result("E".equals(q.str("strReg_Type")) ? book(q) : cancel(q))));
        r.soap(REG_HOST, REG_FILE, "WS15", q -> Reply.soap(q, contactPhone(q)));
        r.soap(REG_HOST, REG_FILE, "WS06", q -> Reply.soap(q, patientRegistrations(q)));
        r.soap(REG_HOST, REG_FILE, "WS22", q -> Reply.soap(q, patientByIdAndBirthday(q)));
        r.soap(REG_HOST, REG_FILE, "WS08", q -> Reply.soap(q, sessionProgress(q)));
        r.soap(APPOINTMENT_HOST, APPOINTMENT_FILE, "WS17", q -> Reply.soap(q, numberBeingSeen(q)));
        r.soap(REG_HOST, REG_FILE, "WS25", q -> Reply.soap(q, counterNumbers(q.str("strHOSP"), q.str("strSYSID"))));
    }

    /** Seed registrations give an offset from today; they get their REG_DATE once, at start. */
    private void datedSeedRegistrations() {
        for (JsonElement e : reg.getAsJsonArray("registrations")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("offset")) {
                o.addProperty("REG_DATE", roc(LocalDate.now().plusDays(o.remove("offset").getAsInt())));
            }
        }
    }

    // ---- departments, timetable, doctors ----

    /** WS11 the campus's departments; WS12 only those with a session today. "" when none. */
    private String departments(String hospId, boolean todayOnly) {
        JsonArray out = new JsonArray();
        JsonArray all = reg.getAsJsonObject("departments").getAsJsonArray(hospId);
        for (JsonElement d : all == null ? new JsonArray() : all) {
            String dept = State.str(d.getAsJsonObject(), "HDEPT_CODE");
            if (!todayOnly || !sessions(hospId, dept, LocalDate.now(), LocalDate.now()).isEmpty()) {
                out.add(d);
            }
        }
        return out.size() == 0 ? "" : out.toString();
    }

    /** WS10: [{resultList: [{startDate, endDate}]}], closed (empty) while the flag regClosed is Y. */
    private String bookingRange(State s) {
        if ("Y".equals(s.flag("regClosed"))) {
            return "";
        }
        JsonObject range = new JsonObject();
        range.addProperty("startDate", roc(LocalDate.now()));
        range.addProperty("endDate", roc(LocalDate.now().plusDays(BOOKING_DAYS - 1)));
        JsonObject wrap = new JsonObject();
        wrap.add("resultList", arrayOf(range));
        return arrayOf(wrap).toString();
    }

    /** WS05: the department's sessions between strBDate and strEDate (strNOON "" = every session). */
    private String timetable(Request q) {
        JsonArray out = new JsonArray();
        String noon = q.str("strNOON");
        LocalDate from = date(q.str("strBDate"));
        LocalDate to = date(q.str("strEDate"));
        if (from == null || to == null) {
            return "";
        }
        for (JsonObject row : sessions(q.str("strHOSP_ID"), q.str("strHDEPT_CODE"), from, to)) {
            if (noon.isEmpty() || noon.equals(State.str(row, "NOON_CODE"))) {
                out.add(row);
            }
        }
        return out.toString();
    }

    /** The timetable rows of one department from one day to another, as WS05 gives them. */
    private List<JsonObject> sessions(String hospId, String dept, LocalDate from, LocalDate to) {
        List<JsonObject> rows = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            String weekday = String.valueOf(day.getDayOfWeek().getValue() % 7 + 1);
            for (JsonElement e : reg.getAsJsonArray("sessions")) {
                JsonObject t = e.getAsJsonObject();
                if (hospId.equals(State.str(t, "HOSP_ID")) && dept.equals(State.str(t, "HDEPT_CODE"))
                        && State.str(t, "days").contains(weekday)) {
                    rows.add(session(t, day));
                }
            }
        }
        return rows;
    }

    private JsonObject session(JsonObject t, LocalDate day) {
        String regDate = roc(day);
        JsonObject change = change(t, day);
        String sub = State.str(change, "SUBDR_CODE");
        int booked = inSession(State.str(t, "HOSP_ID"), regDate, State.str(t, "NOON_CODE"),
                State.str(t, "HDEPT_CODE"), State.str(t, "SECT_NO")).size();
        JsonObject row = new JsonObject();
        row.addProperty("REG_DATE", regDate);
        row.addProperty("SECT_NO", State.str(t, "SECT_NO"));
        row.addProperty("NOON_CODE", State.str(t, "NOON_CODE"));
        row.addProperty("DR_CODE", State.str(t, "DR_CODE"));
        row.addProperty("DR_NAME", doctorName(State.str(t, "DR_CODE")));
        row.addProperty("SUBDR_CODE", sub);
        row.addProperty("SUBDR_NAME", doctorName(sub));
        row.addProperty("STOP_FLAG", "Y".equals(State.str(change, "STOP_FLAG")) ? "Y" : "N");
        row.addProperty("FULL", booked >= t.get("QUOTA").getAsInt() ? "Y" : "N");
        row.addProperty("NOTICE", State.str(t, "NOTICE"));
        row.addProperty("OUTTIME_FLAG", isOver(day, State.str(t, "NOON_CODE")) ? "Y" : "N");
        row.addProperty("PHONE_FLAG", "Y".equals(State.str(t, "PHONE_FLAG")) ? "Y" : "N");
        return row;
    }

    /** The day's change (stop or substitute) of a session template, or null. */
    private JsonObject change(JsonObject t, LocalDate day) {
        long offset = ChronoUnit.DAYS.between(LocalDate.now(), day);
        for (JsonElement e : reg.getAsJsonArray("changes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("offset").getAsLong() == offset && sameSession(c, State.str(t, "HOSP_ID"), State.str(t, "NOON_CODE"),
                    State.str(t, "HDEPT_CODE"), State.str(t, "SECT_NO"))) {
                return c;
            }
        }
        return null;
    }

    /** The session on a ROC date, or null when the department holds none then. */
    private JsonObject sessionOn(String hospId, String regDate, String noon, String dept, String sect) {
        LocalDate day = date(regDate);
        for (JsonObject row : day == null ? new ArrayList<JsonObject>() : sessions(hospId, dept, day, day)) {
            if (noon.equals(State.str(row, "NOON_CODE")) && sect.equals(State.str(row, "SECT_NO"))) {
                return row;
            }
        }
        return null;
    }

    private String doctorName(String code) {
        JsonObject d = reg.getAsJsonObject("doctors").getAsJsonObject(code);
        return d == null ? "" : State.str(d, "DR_NAME");
    }

    /** WS09: the address of the doctor's page; "" for an unknown doctor. */
    private String doctorPageUrl(String code) {
        return reg.getAsJsonObject("doctors").has(code) ? "https://" + REG_HOST + DOCTOR_PAGE + "?DR_CODE=" + code : "";
    }

    private Reply doctorPage(String code) {
        JsonObject d = reg.getAsJsonObject("doctors").getAsJsonObject(code);
        if (d == null) {
            return Reply.text(404, "查無此醫師");
        }
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>醫師介紹</title></head><body><h1>"
                + Reply.esc(State.str(d, "DR_NAME")) + " 醫師</h1><p>專長：" + Reply.esc(State.str(d, "SPECIALTY"))
                + "</p></body></html>");
    }

    // ---- registering and cancelling (WS20), the first visit's phone (WS15) ----

    /** WS20 "E": a number in the session, AAA when the patient is new to the hospital. */
    private String[] book(Request q) {
        String hospId = q.str("strHOSP_ID");
        String regDate = q.str("strREG_DATE");
        JsonObject session = sessionOn(hospId, regDate, q.str("strNOON_CODE"), q.str("strHDEPT_CODE"), q.str("strSECT_NO"));
        if (session == null) {
            return new String[] {"E01", "查無此診次，請重新選擇。"};
        }
        if ("Y".equals(State.str(session, "STOP_FLAG"))) {
            return new String[] {"E02", "本診次停診，無法掛號。"};
        }
        if ("Y".equals(State.str(session, "OUTTIME_FLAG"))) {
            return new String[] {"E03", "已超過本診次掛號時間。"};
        }
        if ("Y".equals(State.str(session, "FULL")) && !regDate.equals(roc(LocalDate.now()))) {
            return new String[] {"E04", "本診次已額滿。"};
        }
        if ("Y".equals(State.str(session, "PHONE_FLAG")) && (q.str("strPAT_NAME").isEmpty() || q.str("strCELLPHONE").isEmpty())) {
            return new String[] {"E09", "本診次須填寫看診人姓名及聯絡電話。"};
        }
        JsonObject patient = Patients.find(state, q.str("strPAT_IDNO"), idType(q));
        boolean first = patient == null;
        if (first && idType(q) != null) {
            return new String[] {"E06", "查無此病歷號碼。"};
        }
        if (!first && !Patients.bornOn(patient, q.str("strPAT_BIRTH"))) {
            return new String[] {"E05", "出生日期與病歷資料不符。"};
        }
        if (first) {
            patient = Patients.add(state, q.str("strPAT_IDNO").trim().toUpperCase(), q.str("strPATID_Type").trim(),
                    q.str("strPAT_NAME"), q.str("strPAT_BIRTH"));
        }
        List<JsonObject> booked = inSession(hospId, regDate, q.str("strNOON_CODE"), q.str("strHDEPT_CODE"), q.str("strSECT_NO"));
        int seq = 0;
        for (JsonObject o : booked) {
            if (State.str(o, "PAT_NO").equals(State.str(patient, "chartNo"))) {
                return new String[] {"E07", "您已掛過本診次，看診號碼 " + State.str(o, "REG_SEQ") + " 號。"};
            }
            seq = Math.max(seq, Integer.parseInt(State.str(o, "REG_SEQ")));
        }
        // Numbers are not given twice, even after a cancellation.
        String key = hospId + "|" + regDate + "|" + q.str("strNOON_CODE") + "|" + q.str("strHDEPT_CODE") + "|" + q.str("strSECT_NO");
        JsonObject issued = reg.has("issued") ? reg.getAsJsonObject("issued") : new JsonObject();
        reg.add("issued", issued);
        seq = Math.max(seq, issued.has(key) ? issued.get(key).getAsInt() : 0) + 1;
        issued.addProperty(key, seq);
        JsonObject r = new JsonObject();
        for (String k : new String[] {"HOSP_ID", "REG_DATE", "NOON_CODE", "HDEPT_CODE", "SECT_NO", "PAT_BIRTH", "PAT_NAME", "CELLPHONE", "ADDRESS"}) {
            r.addProperty(k, q.str("str" + k));
        }
        r.addProperty("REG_SEQ", String.valueOf(seq));
        r.addProperty("PAT_NO", State.str(patient, "chartNo"));
        r.addProperty("DIAGNOSIS_SW", "未報到");
        reg.getAsJsonArray("registrations").add(r);
        return first ? new String[] {"AAA", "初診掛號成功，看診號碼 " + seq + " 號，請攜帶健保卡及身分證件提早報到。"}
                : new String[] {"000", "掛號成功，看診號碼 " + seq + " 號，請於看診前30分鐘報到。"};
    }

    /** WS20 "G": removes the patient's registration in the session. */
    private String[] cancel(Request q) {
        JsonObject patient = Patients.identify(state, q.str("strPAT_IDNO"), q.str("strPAT_BIRTH"), idType(q));
        if (patient == null) {
            return new String[] {"E05", "查無病患資料，請確認證件號碼與出生日期。"};
        }
        if (isOver(date(q.str("strREG_DATE")), q.str("strNOON_CODE"))) {
            return new String[] {"E03", "已超過看診時間，無法取消。"};
        }
        for (JsonObject o : inSession(q.str("strHOSP_ID"), q.str("strREG_DATE"), q.str("strNOON_CODE"), q.str("strHDEPT_CODE"), q.str("strSECT_NO"))) {
            if (State.str(o, "PAT_NO").equals(State.str(patient, "chartNo"))) {
                reg.getAsJsonArray("registrations").remove(o);
                return new String[] {"000", "取消掛號成功。"};
            }
        }
        return new String[] {"E08", "查無此筆掛號資料。"};
    }

    private static String result(String[] codeAndText) {
        JsonObject o = new JsonObject();
        o.addProperty("R_CODE", codeAndText[0]);
        o.addProperty("R_STR", codeAndText[1]);
        return arrayOf(o).toString();
    }

    /** WS15: the first visit's mobile number, kept on the registration with that number. */
    private String contactPhone(Request q) {
        JsonObject o = new JsonObject();
        String phone = q.str("strCELLPHONE");
        for (JsonObject r : inSession(q.str("strHOSP_ID"), q.str("strREG_DATE"), q.str("strNOON_CODE"), q.str("strHDEPT_CODE"), q.str("strSECT_NO"))) {
            if (State.str(r, "REG_SEQ").equals(q.str("strREG_SEQ")) && phone.matches("09[0-9]{8}")) {
                r.addProperty("CELLPHONE", phone);
                o.addProperty("Success", "Y");
                o.addProperty("Message", "已登錄聯絡電話。");
                return o.toString();
            }
        }
        o.addProperty("Success", "N");
        o.addProperty("Message", "查無掛號資料或電話格式錯誤。");
        return o.toString();
    }

    // ---- queries ----

    /** WS06: the patient's registrations from today on, or R_Code other than 000 with R_Name. */
    private String patientRegistrations(Request q) {
        JsonObject patient = Patients.identify(state, q.str("strPAT_IDNO"), q.str("strBithDay"), idType(q));
        JsonArray list = new JsonArray();
        if (patient != null) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : reg.getAsJsonArray("registrations")) {
                JsonObject r = e.getAsJsonObject();
                if (State.str(r, "PAT_NO").equals(State.str(patient, "chartNo")) && State.str(r, "REG_DATE").compareTo(roc(LocalDate.now())) >= 0) {
                    mine.add(r);
                }
            }
            mine.sort(Comparator.comparing((JsonObject r) -> State.str(r, "REG_DATE")).thenComparing(r -> State.str(r, "NOON_CODE")));
            for (JsonObject r : mine) {
                list.add(listed(r));
            }
        }
        JsonObject out = new JsonObject();
        out.add("ResultTb", resultTb(patient == null || list.size() == 0 ? "E01" : "000",
                patient == null ? "查無病患資料，請確認證件號碼與出生日期。" : list.size() == 0 ? "查無掛號資料。" : ""));
        out.add("REG", list);
        return out.toString();
    }

    private JsonObject listed(JsonObject r) {
        JsonObject row = new JsonObject();
        JsonObject session = sessionOn(State.str(r, "HOSP_ID"), State.str(r, "REG_DATE"), State.str(r, "NOON_CODE"), State.str(r, "HDEPT_CODE"), State.str(r, "SECT_NO"));
        row.addProperty("HOSP_ID", State.str(r, "HOSP_ID"));
        row.addProperty("HOSP_NAME", hospitalName(State.str(r, "HOSP_ID")));
        row.addProperty("HDEPT_CODE", State.str(r, "HDEPT_CODE"));
        row.addProperty("HDEPT_NAME", departmentName(State.str(r, "HOSP_ID"), State.str(r, "HDEPT_CODE")));
        for (String k : new String[] {"SECT_NO", "NOON_CODE", "REG_DATE", "REG_SEQ"}) {
            row.addProperty(k, State.str(r, k));
        }
        row.addProperty("DR_NAME", State.str(session, "DR_NAME"));
        row.addProperty("SUBDR_NAME", State.str(session, "SUBDR_NAME"));
        row.addProperty("NOTICE", State.str(session, "NOTICE"));
        return row;
    }

    /** WS22: the patient (chart number PAT_NO) by ID and birthday. */
    private String patientByIdAndBirthday(Request q) {
        JsonObject patient = Patients.identify(state, q.str("strPAT_IDNO"), q.str("strBithDay"));
        boolean found = patient != null;
        JsonArray data = new JsonArray();
        if (found) {
            JsonObject p = new JsonObject();
            p.addProperty("PAT_ID", State.str(patient, "id"));
            p.addProperty("PAT_NAME", State.str(patient, "name"));
            p.addProperty("PAT_NO", State.str(patient, "chartNo"));
            data.add(p);
        }
        JsonObject out = new JsonObject();
        out.add("ResultTb", resultTb(found ? "000" : "E01", found ? "" : "查無病患資料，請確認身分證號與出生日期。"));
        out.add("PatData", data);
        return out.toString();
    }

    /** WS08: [{REG_SEQ, DIAGNOSIS_SW}] of the session, by number. */
    private String sessionProgress(Request q) {
        JsonArray out = new JsonArray();
        for (JsonObject r : byNumber(q)) {
            JsonObject row = new JsonObject();
            row.addProperty("REG_SEQ", State.str(r, "REG_SEQ"));
            row.addProperty("DIAGNOSIS_SW", State.str(r, "DIAGNOSIS_SW"));
            out.add(row);
        }
        return out.toString();
    }

    /** WS17: the number being seen, else the last one seen, else 0. */
    private String numberBeingSeen(Request q) {
        String number = "0";
        for (JsonObject r : byNumber(q)) {
            String status = State.str(r, "DIAGNOSIS_SW");
            if (status.equals("看診中")) {
                return State.str(r, "REG_SEQ");
            }
            if (status.equals("完成看診")) {
                number = State.str(r, "REG_SEQ");
            }
        }
        return number;
    }

    private List<JsonObject> byNumber(Request q) {
        List<JsonObject> rows = inSession(q.str("strHOSP_ID"), q.str("strREG_DATE"), q.str("strNOON_CODE"), q.str("strHDEPT_CODE"), q.str("strSECT_NO"));
        rows.sort(Comparator.comparingInt(r -> Integer.parseInt(State.str(r, "REG_SEQ"))));
        return rows;
    }

    /** WS25: [{ServiceName, SeqNo}] of the campus's counters (strSYSID 1) or pharmacy (2). */
    private String counterNumbers(String hospId, String sys) {
        JsonObject campus = reg.getAsJsonObject("counters").getAsJsonObject(hospId);
        JsonArray list = campus == null ? null : campus.getAsJsonArray(sys);
        return list == null ? "[]" : list.toString();
    }

    // ---- helpers ----

    /** The certificate type a request names: the chart number (strPATID_Type 2), else any ID (null). */
    private static String idType(Request q) {
        return Patients.CHART_NO.equals(q.str("strPATID_Type").trim()) ? Patients.CHART_NO : null;
    }

    private List<JsonObject> inSession(String hospId, String regDate, String noon, String dept, String sect) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : reg.getAsJsonArray("registrations")) {
            JsonObject r = e.getAsJsonObject();
            if (regDate.equals(State.str(r, "REG_DATE")) && sameSession(r, hospId, noon, dept, sect)) {
                rows.add(r);
            }
        }
        return rows;
    }

    private static boolean sameSession(JsonObject o, String hospId, String noon, String dept, String sect) {
        return hospId.equals(State.str(o, "HOSP_ID")) && noon.equals(State.str(o, "NOON_CODE"))
                && dept.equals(State.str(o, "HDEPT_CODE")) && sect.equals(State.str(o, "SECT_NO"));
    }

    private static JsonArray resultTb(String code, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("R_Code", code);
        o.addProperty("R_Name", name);
        return arrayOf(o);
    }

    private static JsonArray arrayOf(JsonElement e) {
        JsonArray out = new JsonArray();
        out.add(e);
        return out;
    }

    /** The campus name from the shell's "hospitals" list. */
    private String hospitalName(String hospId) {
        for (JsonElement e : state.arr("hospitals")) {
            if (hospId.equals(State.str(e.getAsJsonObject(), "HOSP_ID"))) {
                return State.str(e.getAsJsonObject(), "HOSP_NAME");
            }
        }
        return hospId;
    }

    private String departmentName(String hospId, String dept) {
        JsonArray all = reg.getAsJsonObject("departments").getAsJsonArray(hospId);
        for (JsonElement d : all == null ? new JsonArray() : all) {
            if (dept.equals(State.str(d.getAsJsonObject(), "HDEPT_CODE"))) {
                return State.str(d.getAsJsonObject(), "HDEPT_NAME");
            }
        }
        return "";
    }

    /** Past when the day is before today, or today and the session's hours are over. */
    private static boolean isOver(LocalDate day, String noon) {
        int n = "2".equals(noon) ? 1 : "3".equals(noon) ? 2 : 0;
        return day == null || day.isBefore(LocalDate.now())
                || day.equals(LocalDate.now()) && !LocalTime.now().isBefore(SESSION_END[n]);
    }

    /** ROC yyyMMdd, e.g. 2025-03-12 gives 1140312. */
    static String roc(LocalDate d) {
        return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }

    /** A ROC date of 6 or 7 digits (year unpadded or padded), or null. */
    static LocalDate date(String roc) {
        String t = roc == null ? "" : roc.trim();
        if (!t.matches("[0-9]{6,7}")) {
            return null;
        }
        int n = t.length();
        try {
            return LocalDate.of(Integer.parseInt(t.substring(0, n - 4)) + 1911, Integer.parseInt(t.substring(n - 4, n - 2)),
                    Integer.parseInt(t.substring(n - 2)));
        } catch (RuntimeException invalid) {
            return null;
        }
    }
}
