// Stand-in server: the endpoints of refill, to-do, e-prescription and consent.
// Written from the app's callers; answers are computed from the patient registry (Patients), the
// seed's "chronic", "todo", "nrx" and "consent" keys, the payment fees a bill names, and from what
// earlier requests changed (bookings, print settings, tokens, signatures). Dates in the seed are
// day offsets from today.
//  - chronic refill (SOAP 1.1, one jsSon parameter, result {"dtReturnSus","dtResultList"}):
//    APP_GetChronicInfo on regapp.clinic.example, APP_GetChronicOrder / APP_ExeChronic /
//    APP_GetNotice on ws.hospital.example;
//  - WSToDoAP (/WS_ToDO/WSToDoAP.asmx) on every host the app names: to-do items, exam notices and
//    details, receipts, form print settings, and GetNRXInfo as nested elements;
//  - consent: WS22_1 on the registration service (RegistrationService answers WS22), the REST
//    calls under consentweb.tpech.gov.tw/api/public/ (HTTP 201 on success, bearer token checked),
//    the sign page the sign link opens, and the two guide PDFs.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import static standin.StandInServer.REG_FILE;
import static standin.StandInServer.REG_HOST;

/**
 * Every handler reads and writes the one State that register stores, so register must run before
 * any request is answered. Chronic handlers build a JsonObject, or a String naming the failure,
 * and chronic wraps either one in the SOAP answer. Booking adds an entry under chronic bookings
 * and raises nextPhaNum, and cancelling removes that entry. SetFormPRINTInfo saves flags per chart
 * number for GetFormPRINTInfo to read later. Consent calls follow a fixed order:
 * create_patient_ap_token stores a token, query_job and get_signdoc_url then need that token as a
 * Bearer header, and get_signdoc_url stores a code that a POST to sign uses once and then deletes.
 */
final class RefillTodoConsentService implements Area {

    private static final String TODO_FILE = "/WS_ToDO/WSToDoAP.asmx";
    private static final String[] TODO_HOSTS = {"todo.example", "ws.hospital.example", "regapp.hospital.example", "app.hospital.example"};
    private static final String CONSENT_HOST = "consentweb.tpech.gov.tw";
    private static final String API = "/api/public/";

    private State s;

    @Override
    public void register(Routes r, State state) {
        s = state;
        r.soap("regapp.clinic.example", "WS_LNG/service.asmx", "APP_GetChronicInfo", q -> chronic(q, chronicList(jsSon(q), false)));
        r.soap("ws.hospital.example", "WS_LNG/app.asmx", "APP_GetChronicOrder", q -> chronic(q, chronicList(jsSon(q), true)));
        r.soap("ws.hospital.example", "WS_LNG/app.asmx", "APP_ExeChronic", q -> chronic(q, exeChronic(jsSon(q))));
        r.soap("ws.hospital.example", "WS_LNG/app.asmx", "APP_GetNotice", q -> chronic(q, notices(jsSon(q))));
        for (String host : TODO_HOSTS) {
            r.soap(host, TODO_FILE, "GetTODOInfo", q -> Reply.soap(q, todoInfo(json(q, "JSInPutData"))));
            r.soap(host, TODO_FILE, "GetEXAMNotice", q -> Reply.soap(q, examNotice(json(q, "JSString"))));
            r.soap(host, TODO_FILE, "GetReceiptInfo", q -> Reply.soap(q, receipt(json(q, "JSPayData"))));
            r.soap(host, TODO_FILE, "GetEXAMDetail", q -> Reply.soap(q, examDetail(json(q, "JSString"))));
            r.soap(host, TODO_FILE, "GetFormPRINTInfo", q -> Reply.soap(q, formPrint(json(q, "JSInput"), false)));
            r.soap(host, TODO_FILE, "SetFormPRINTInfo", q -> Reply.soap(q, formPrint(json(q, "JSInput"), true)));
            r.soap(host, TODO_FILE, "GetNRXInfo", q -> Reply.soapNested(q, nrx(q)));
        }
        r.soap(REG_HOST, REG_FILE, "WS22_1", q -> Reply.soap(q, ws22_1(q)));
        r.path(CONSENT_HOST, API + "Z_tpech/create_patient_ap_token", this::token);
        r.path(CONSENT_HOST, API + "Job/query_job", this::queryJob);
        r.path(CONSENT_HOST, API + "Job/get_signdoc_url", this::signdocUrl);
        r.path(CONSENT_HOST, API + "Job/sign", this::sign);
        for (String pdf : new String[] {"signteach", "permission"}) {
            r.path("consent.hospital.example", "/Bill/files/" + pdf + ".pdf", q -> Reply.bytes(200, "application/pdf", pdf(pdf)));
        }
    }

    // ---- shared ----

    private static JsonObject jsSon(Request q) {
        return json(q, "jsSon");
    }

    private static JsonObject json(Request q, String param) {
        JsonElement e = JsonParser.parseString(q.str(param).isEmpty() ? "{}" : q.str(param));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** 7-digit ROC date (YYYMMDD) of today + days. */
    private static String roc(long days) {
        LocalDate d = LocalDate.now().plusDays(days);
        return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }

    private static long days(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    /**
     * The patient of the request's ID type ("1".."4", position + 1 of the app's certificate list;
     * "2" is the chart number), ID and birthday, or null.
     */
    private JsonObject patient(JsonObject in, String typeKey) {
        return Patients.identify(s, State.str(in, "PAT_ID"), State.str(in, "BIRTHDAY"), State.str(in, typeKey));
    }

    private String hospitalName(String hospId) {
        for (JsonElement e : s.arr("hospitals")) {
            if (hospId.equals(State.str(e.getAsJsonObject(), "HOSP_ID"))) {
                return State.str(e.getAsJsonObject(), "HOSP_NAME");
            }
        }
        return null;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String k : keys) {
            to.addProperty(k, State.str(from, k));
        }
        return to;
    }

    // ---- chronic refill ----

    /** {"dtReturnSus":{IsSuccess,Message},"dtResultList":result}; a String result is the failure message. */
    private static Reply chronic(Request q, Object result) {
        JsonObject sus = new JsonObject();
        sus.addProperty("IsSuccess", result instanceof String ? "N" : "Y");
        sus.addProperty("Message", result instanceof String ? (String) result : "");
        JsonObject out = new JsonObject();
        out.add("dtReturnSus", sus);
        out.add("dtResultList", result instanceof String ? new JsonObject() : (JsonElement) result);
        return Reply.soap(q, out);
    }

    private JsonObject chronicSection() {
        return s.obj("chronic");
    }

    /** The prescriptions of the request's patient (or of its barcode) at its hospital, or a message. */
    private Object prescriptions(JsonObject in) {
        String hosp = State.str(in, "HOSP_ID");
        String barcode = State.str(in, "SHEET_PRINT_NO");
        String patId = null;
        if (hospitalName(hosp) == null) {
            return "院區代碼錯誤";
        }
        if (barcode.isEmpty()) {
            JsonObject p = patient(in, "PATID_TYPE");
            if (p == null) {
                return "查無病患資料，請確認證號與生日";
            }
            patId = State.str(p, "id");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : chronicSection().getAsJsonArray("prescriptions")) {
            JsonObject rx = e.getAsJsonObject();
            if (hosp.equals(State.str(rx, "HOSP_ID")) && (patId != null ? patId.equals(State.str(rx, "PAT_ID"))
                    : barcode.equals(State.str(rx, "SHEET_PRINT_NO")))) {
                out.add(rx);
            }
        }
        return out;
    }

    private JsonObject owner(JsonObject in, JsonArray rxs) {
        JsonObject head = new JsonObject();
        head.addProperty("HOSP_NAME", hospitalName(State.str(in, "HOSP_ID")));
        JsonObject p = Patients.find(s, State.str(rxs.get(0).getAsJsonObject(), "PAT_ID"));
        head.addProperty("Name", State.str(p, "name"));
        head.addProperty("PersonIDForDisplay", Patients.maskedId(p));
        return head;
    }

    /** The dates a prescription can still be booked: tomorrow (or its first day) to its last day. */
    private static JsonArray bookDates(JsonObject rx) {
        JsonArray dates = new JsonArray();
        for (long d = Math.max(1, days(rx, "TAKE_FROM")); d <= days(rx, "TAKE_TO"); d++) {
            JsonObject b = new JsonObject();
            b.addProperty("BOOK_DATE", roc(d));
            dates.add(b);
        }
        return dates;
    }

    private static JsonObject rxDetail(JsonObject rx) {
        JsonObject d = copy(rx, "SHEET_PRINT_NO", "SHEET_NO", "HDEPT_CODE", "HDEPT_NAME", "DR_NAME");
        d.addProperty("REG_DATE", roc(days(rx, "REG_DAYS")));
        return d;
    }

    private JsonObject booking(String sheetPrintNo) {
        for (JsonElement e : chronicSection().getAsJsonArray("bookings")) {
            if (sheetPrintNo.equals(State.str(e.getAsJsonObject(), "SHEET_PRINT_NO"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String bookDate(JsonObject booking) {
        return booking.has("BOOK_DATE") ? State.str(booking, "BOOK_DATE") : roc(days(booking, "BOOK_DAYS"));
    }

    /**
     * APP_GetChronicInfo (orders false): the prescriptions that can still be booked, with their
     * dates; APP_GetChronicOrder (orders true): the booked ones.
     */
    private Object chronicList(JsonObject in, boolean orders) {
        Object found = prescriptions(in);
        if (found instanceof String) {
            return found;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : (JsonArray) found) {
            JsonObject rx = e.getAsJsonObject();
            JsonObject b = booking(State.str(rx, "SHEET_PRINT_NO"));
            JsonObject d = rxDetail(rx);
            if (orders && b != null) {
                d.addProperty("BOOK_DATE", bookDate(b));
                d.addProperty("PHONE_NUM", State.str(b, "PHONE_NUM"));
                d.addProperty("PHA_NUM", State.str(b, "PHA_NUM"));
                list.add(d);
            } else if (!orders && b == null && days(rx, "TAKE_TO") >= 1) {
                d.addProperty("TAKE_SDATE", roc(days(rx, "TAKE_FROM")));
                d.addProperty("TAKE_EDATE", roc(days(rx, "TAKE_TO")));
                d.add("Book_dateList", bookDates(rx));
                list.add(d);
            }
        }
        if (list.size() == 0) {
            return orders ? "查無慢箋預約資料" : "查無可預約的慢性病連續處方箋";
        }
        JsonObject out = owner(in, (JsonArray) found);
        if (orders) {
            out.addProperty("NOTICE", State.str(chronicSection(), "orderNotice"));
        }
        out.add("ChronicDetailList", list);
        return out;
    }

    /** MODE 1 books one of the prescription's dates, MODE 2 cancels its booking. */
    private Object exeChronic(JsonObject in) {
        JsonObject rx = null;
        for (JsonElement e : chronicSection().getAsJsonArray("prescriptions")) {
            JsonObject p = e.getAsJsonObject();
            if (State.str(in, "SHEET_PRINT_NO").equals(State.str(p, "SHEET_PRINT_NO"))
                    && State.str(in, "HOSP_ID").equals(State.str(p, "HOSP_ID"))) {
                rx = p;
            }
        }
        if (rx == null) {
            return "查無此慢箋";
        }
        JsonArray bookings = chronicSection().getAsJsonArray("bookings");
        JsonObject existing = booking(State.str(rx, "SHEET_PRINT_NO"));
        if ("2".equals(State.str(in, "MODE"))) {
            if (existing == null) {
                return "此慢箋尚未預約";
            }
            bookings.remove(existing);
            return new JsonObject();
        }
        if (!"1".equals(State.str(in, "MODE"))) {
            return "MODE 錯誤";
        }
        if (existing != null) {
            return "此慢箋已預約";
        }
        String date = State.str(in, "BOOK_DATE");
        boolean open = false;
        for (JsonElement d : bookDates(rx)) {
            open |= date.equals(State.str(d.getAsJsonObject(), "BOOK_DATE"));
        }
        if (!open) {
            return "此日期無法預約";
        }
        if (!State.str(in, "PHONE_NUM").matches("09[0-9]{8}")) {
            return "手機號碼格式錯誤";
        }
        int number = chronicSection().get("nextPhaNum").getAsInt();
        chronicSection().addProperty("nextPhaNum", number + 1);
        JsonObject b = new JsonObject();
        b.addProperty("SHEET_PRINT_NO", State.str(rx, "SHEET_PRINT_NO"));
        b.addProperty("BOOK_DATE", date);
        b.addProperty("PHONE_NUM", State.str(in, "PHONE_NUM"));
        b.addProperty("PHA_NUM", String.format("R%03d", number));
        bookings.add(b);
        JsonObject out = rxDetail(rx);
        out.remove("SHEET_PRINT_NO");
        out.addProperty("HOSP_NAME", hospitalName(State.str(rx, "HOSP_ID")));
        for (String k : new String[] {"BOOK_DATE", "PHONE_NUM", "PHA_NUM"}) {
            out.add(k, b.get(k));
        }
        out.addProperty("NOTICE", State.str(chronicSection(), "orderNotice"));
        return out;
    }

    private Object notices(JsonObject in) {
        if (hospitalName(State.str(in, "HOSP_ID")) == null) {
            return "院區代碼錯誤";
        }
        return member("NoticeList", noticeRows(chronicSection().getAsJsonArray("notices")));
    }

    /** [{NOTICE}] of each text. */
    private static JsonArray noticeRows(JsonArray texts) {
        JsonArray list = new JsonArray();
        for (JsonElement n : texts) {
            list.add(member("NOTICE", n));
        }
        return list;
    }

    /** An object with one member. */
    private static JsonObject member(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    // ---- to-do (WSToDoAP) ----

    private static JsonObject api(String isSuccess, String message, JsonElement resultList) {
        JsonObject out = new JsonObject();
        out.addProperty("IsSuccess", isSuccess);
        out.addProperty("Message", message);
        if (resultList != null) {
            out.add("ResultList", resultList);
        }
        return out;
    }

    private JsonObject todo() {
        return s.obj("todo");
    }

    /** The bill of a to-do item: the payment fee of its clinic number at its hospital ("TP" + campus id). */
    private JsonObject bill(JsonObject item) {
        return PaymentService.fee(s.obj("payment"), "TP" + State.str(item, "HOSP_ID"), State.str(item, "CLINICNO"));
    }

    private JsonObject todoInfo(JsonObject in) {
        JsonObject p = patient(in, "ID_TYPE");
        if (p == null) {
            return api("N", "查無病患資料，請確認證號與生日", null);
        }
        String hosp = State.str(in, "HOSP_ID");
        JsonArray list = new JsonArray();
        for (JsonElement e : todo().getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (State.str(p, "chartNo").equals(State.str(item, "PAT_NO")) && ("A".equals(hosp) || hosp.equals(State.str(item, "HOSP_ID")))) {
                JsonObject row = item.deepCopy();
                row.remove("PAT_NO");
                row.remove("DAYS");
                row.addProperty("HOSP_NAME", hospitalName(State.str(item, "HOSP_ID")));
                String date = roc(days(item, "DAYS"));
                row.addProperty("REG_DATE", date.substring(0, 3) + "/" + date.substring(3, 5) + "/" + date.substring(5));
                if ("2".equals(State.str(item, "TYPE"))) {
                    row.addProperty("AMOUNT", String.valueOf(PaymentService.amount(bill(item))));
                }
                list.add(row);
            }
        }
        JsonObject out = api("Y", list.size() == 0 ? "目前沒有待辦事項" : "", list);
        out.addProperty("PAT_NO", State.str(p, "chartNo"));
        out.addProperty("PAT_NAME", State.str(p, "name"));
        return out;
    }

    private JsonObject examNotice(JsonObject in) {
        JsonArray notices = todo().getAsJsonObject("examNotices").getAsJsonArray(State.str(in, "HOSP_ID"));
        if (notices == null) {
            return api("N", "查無檢查服務時間", null);
        }
        return api("Y", "", member("NOTICELIST", noticeRows(notices)));
    }

    /** The self-paid lines of a to-do bill's fee: [{SELF_ITEMS, SELF_AMT}]. */
    private JsonObject receipt(JsonObject in) {
        String clinicNo = State.str(in, "CLINICNO");
        for (JsonElement e : todo().getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (clinicNo.equals(State.str(item, "CLINICNO")) && State.str(in, "HOSP_ID").equals(State.str(item, "HOSP_ID"))) {
                JsonArray lines = new JsonArray();
                for (JsonElement a : bill(item).getAsJsonArray("AccountList")) {
                    if (!"0".equals(State.str(a.getAsJsonObject(), "PatientOwnAmt"))) {
                        JsonObject line = new JsonObject();
                        line.add("SELF_ITEMS", a.getAsJsonObject().get("Category"));
                        line.add("SELF_AMT", a.getAsJsonObject().get("PatientOwnAmt"));
                        lines.add(line);
                    }
                }
                return api("Y", "", lines);
            }
        }
        return api("N", "查無繳費資料", null);
    }

    private JsonObject examDetail(JsonObject in) {
        String examNo = State.str(in, "EXAM_NO");
        for (JsonElement e : todo().getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (examNo.equals(State.str(item, "EXAM_NO")) && State.str(in, "HOSP_ID").equals(State.str(item, "HOSP_ID"))) {
                return api("Y", "", todo().getAsJsonObject("exams").getAsJsonArray(examNo));
            }
        }
        return api("N", "查無檢查資料", null);
    }

    /**
     * Get: [{FORM_TYPE, FORM_NAME, PRINT_FLAG}] of the patient ("N" unless set); set: saves
     * PRINT_LIST and answers [{FORM_TYPE, STATUS "S" saved / "F" unknown form, FORM_FLAG}].
     */
    private JsonObject formPrint(JsonObject in, boolean set) {
        JsonObject p = patient(in, "ID_TYPE");
        if (p == null) {
            return api("N", "查無資料", null);
        }
        JsonObject flags = todo().getAsJsonObject("printFlags").getAsJsonObject(State.str(p, "chartNo"));
        if (flags == null) {
            flags = new JsonObject();
            todo().getAsJsonObject("printFlags").add(State.str(p, "chartNo"), flags);
        }
        JsonObject forms = todo().getAsJsonObject("forms");
        JsonArray list = new JsonArray();
        if (!set) {
            for (String type : forms.keySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("FORM_TYPE", type);
                row.add("FORM_NAME", forms.get(type));
                row.addProperty("PRINT_FLAG", flags.has(type) ? State.str(flags, type) : "N");
                list.add(row);
            }
            return api("Y", "", list);
        }
        JsonArray printList = in.has("PRINT_LIST") ? in.getAsJsonArray("PRINT_LIST") : new JsonArray();
        for (JsonElement e : printList) {
            String type = State.str(e.getAsJsonObject(), "FORM_TYPE");
            String flag = "Y".equals(State.str(e.getAsJsonObject(), "PRINT_FLAG")) ? "Y" : "N";
            boolean known = forms.has(type);
            if (known) {
                flags.addProperty(type, flag);
            }
            JsonObject row = new JsonObject();
            row.addProperty("FORM_TYPE", type);
            row.addProperty("STATUS", known ? "S" : "F");
            row.addProperty("FORM_FLAG", known ? flag : "");
            list.add(row);
        }
        return api(printList.size() > 0 ? "Y" : "N", printList.size() > 0 ? "" : "沒有要設定的表單", list);
    }

    /** Visits with e-prescriptions of the patient at strHosp; BIRTHDAY comes as AD yyyyMMdd. */
    private JsonObject nrx(Request q) {
        JsonObject p = Patients.identify(s, q.str("PAT_ID"), q.str("BIRTHDAY"), q.str("ID_TYPE"));
        if (p == null) {
            return api("N", "查無病患資料，請確認證號與生日", null);
        }
        JsonArray visits = new JsonArray();
        for (JsonElement e : s.obj("nrx").getAsJsonArray("visits")) {
            JsonObject v = e.getAsJsonObject();
            if (State.str(p, "chartNo").equals(State.str(v, "PAT_NO")) && q.str("strHosp").equals(State.str(v, "HOSP_ID"))) {
                JsonObject row = copy(v, "NOON_CODE", "HDEPT_CODE", "HDEPT_NAME", "SECT_NO", "DR_NAME", "SUBDR_NAME", "DRUG_NO");
                row.addProperty("REG_DATE", roc(days(v, "DAYS")));
                JsonArray drugs = new JsonArray();
                for (JsonElement d : v.getAsJsonArray("DRUGINFOLIST")) {
                    JsonObject drug = copy(d.getAsJsonObject(), "NRX_TYPE", "RX_SEQ", "QR_CODE1", "D_DRUG_NO", "D_DRUG_SN");
                    drug.addProperty("TAKE_SDATE", roc(days(d.getAsJsonObject(), "TAKE_FROM")));
                    drug.addProperty("TAKE_EDATE", roc(days(d.getAsJsonObject(), "TAKE_TO")));
                    drugs.add(drug);
                }
                row.add("DRUGINFOLIST/AppNRX", drugs);
                visits.add(row);
            }
        }
        JsonObject out = api("Y", visits.size() == 0 ? "查無電子處方箋資料" : "", null);
        out.add("ResultList/APPNRXInfo", visits);
        return out;
    }

    // ---- consent ----

    private JsonObject consent() {
        return s.obj("consent");
    }

    /**
     * WS22_1: the patient's chart number by ID (or chart number) and ROC birthday, once the last
     * four digits of the health insurance card match.
     */
    private JsonObject ws22_1(Request q) {
        JsonObject p = Patients.identify(s, q.str("strPAT_IDNO"), q.str("strBithDay"),
                "1".equals(q.str("strPATID_Type")) ? new String[] {"1"} : new String[] {"2", "3", "4"});
        JsonObject item = new JsonObject();
        if (p == null) {
            item.addProperty("R_Code", "001");
            item.addProperty("R_Name", "查無病患資料");
        } else if (!q.str("strICCardNo").equals(State.str(p, "icCard"))) {
            item.addProperty("R_Code", "002");
            item.addProperty("R_Name", "健保卡號末四碼不符");
        } else {
            item.addProperty("R_Code", "000");
            item.addProperty("R_Name", "");
            item.addProperty("PAT_NO", State.str(p, "chartNo"));
        }
        JsonArray list = new JsonArray();
        list.add(item);
        return member("ResultList", list);
    }

    private static JsonObject rest(boolean result, String message, int code) {
        JsonObject out = new JsonObject();
        out.addProperty("result", result);
        out.addProperty("message", message);
        out.addProperty("desc", "");
        out.addProperty("code", code);
        return out;
    }

    /** The patient number a "Bearer" token was issued for, or null. */
    private String bearer(Request q) {
        String auth = String.valueOf(q.headers.getFirst("Authorization"));
        JsonObject tokens = consent().getAsJsonObject("tokens");
        String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
        return tokens != null && tokens.has(token) ? State.str(tokens, token) : null;
    }

    /** A patient's token, by chart number (or the ID sent in its place) and ROC birthday. */
    private Reply token(Request q) {
        JsonObject p = Patients.identify(s, q.str("chartno"), q.str("birth"), "2", "1", "3", "4");
        if (!"tpech".equals(q.str("corpno")) || p == null) {
            return Reply.json(404, rest(false, "查無病患資料", 404));
        }
        String access = UUID.randomUUID().toString();
        if (!consent().has("tokens")) {
            consent().add("tokens", new JsonObject());
        }
        consent().getAsJsonObject("tokens").addProperty(access, State.str(p, "chartNo"));
        JsonObject token = new JsonObject();
        token.addProperty("Access", access);
        token.addProperty("AccessExpires", LocalDateTime.now().plusMinutes(30).toString());
        JsonObject out = rest(true, "", 0);
        out.add("token", token);
        return Reply.json(201, out);
    }

    private static String time(long days) {
        return LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private Reply queryJob(Request q) {
        String patNo = bearer(q);
        if (patNo == null) {
            return Reply.json(401, rest(false, "Token 無效或已過期", 401));
        }
        String status = q.str("jobstatus");
        if (!("3".equals(q.str("signstatus")) && "ONGOING".equals(status) || "4".equals(q.str("signstatus")) && "COMPLETE".equals(status))) {
            return Reply.json(400, rest(false, "查詢條件錯誤", 400));
        }
        String from = q.str("datefrom");
        String to = q.str("dateto");
        String patientName = State.str(Patients.find(s, patNo, Patients.CHART_NO), "name");
        JsonArray jobs = new JsonArray();
        for (JsonElement e : consent().getAsJsonArray("jobs")) {
            JsonObject j = e.getAsJsonObject();
            String created = time(days(j, "DAYS"));
            if (patNo.equals(State.str(j, "PAT_NO")) && status.equals(State.str(j, "JOB_STATUS"))
                    && created.substring(0, 10).compareTo(from) >= 0 && created.substring(0, 10).compareTo(to) <= 0) {
                JsonObject info = copy(j, "JOB_ID", "ATTACH", "TEMP_ID", "TEMP_NAME", "JOB_DOC_ID", "JOB_DESC", "JOB_STATUS", "SIGN_TIME", "JOB_ATTR7");
                info.addProperty("CREATE_TIME", created);
                JsonObject job = new JsonObject();
                job.add("jobinfo", info);
                JsonArray signers = j.getAsJsonArray("signers").deepCopy();
                for (JsonElement signer : signers) {
                    if (patNo.equals(State.str(signer.getAsJsonObject(), "SIGNER_ID"))) {
                        signer.getAsJsonObject().addProperty("SIGNER_NAME", patientName);
                    }
                }
                job.add("jobsignhists", signers);
                jobs.add(job);
            }
        }
        JsonObject out = rest(true, "", 0);
        out.addProperty("return_count", jobs.size());
        out.addProperty("no_limit_count", jobs.size());
        out.add("jobs", jobs);
        return Reply.json(201, out);
    }

    private JsonObject job(String patNo, String jobId) {
        for (JsonElement e : consent().getAsJsonArray("jobs")) {
            JsonObject j = e.getAsJsonObject();
            if (jobId.equals(State.str(j, "JOB_ID")) && patNo.equals(State.str(j, "PAT_NO"))) {
                return j;
            }
        }
        return null;
    }

    /** A one-time sign link for the job, returning to customurl once signed. */
    private Reply signdocUrl(Request q) throws Exception {
        String patNo = bearer(q);
        if (patNo == null) {
            return Reply.json(401, rest(false, "Token 無效或已過期", 401));
        }
        JsonObject j = job(patNo, q.str("jobid"));
        if (j == null) {
            return Reply.json(404, rest(false, "查無此同意書", 404));
        }
        String code = UUID.randomUUID().toString();
        if (!consent().has("signLinks")) {
            consent().add("signLinks", new JsonObject());
        }
        JsonObject link = new JsonObject();
        link.addProperty("PAT_NO", patNo);
        link.addProperty("JOB_ID", State.str(j, "JOB_ID"));
        link.addProperty("customurl", q.str("customurl"));
        consent().getAsJsonObject("signLinks").add(code, link);
        JsonObject out = rest(true, "", 0);
        out.addProperty("url", "https://" + CONSENT_HOST + API + "Job/sign?code=" + URLEncoder.encode(code, "UTF-8"));
        return Reply.json(201, out);
    }

    /** The sign page: GET shows the form, POST signs for the patient and returns to the app. */
    private Reply sign(Request q) {
        JsonObject links = consent().getAsJsonObject("signLinks");
        JsonObject link = links == null ? null : links.getAsJsonObject(q.str("code"));
        if (link == null) {
            return Reply.text(404, "連結已失效");
        }
        JsonObject j = job(State.str(link, "PAT_NO"), State.str(link, "JOB_ID"));
        if (!"POST".equals(q.method)) {
            return Reply.html("<html><body><h3>" + Reply.esc(State.str(j, "TEMP_NAME")) + "</h3><form method=\"post\">"
                    + "<input type=\"hidden\" name=\"code\" value=\"" + Reply.esc(q.str("code")) + "\"/>"
                    + "<button type=\"submit\">簽署</button></form></body></html>");
        }
        boolean all = true;
        for (JsonElement e : j.getAsJsonArray("signers")) {
            JsonObject signer = e.getAsJsonObject();
            if (State.str(link, "PAT_NO").equals(State.str(signer, "SIGNER_ID"))) {
                signer.addProperty("SIGN_STATUS", "complete");
                signer.addProperty("UPDATE_TIME", time(0));
            }
            all &= "complete".equals(State.str(signer, "SIGN_STATUS"));
        }
        if (all) {
            j.addProperty("JOB_STATUS", "COMPLETE");
            j.addProperty("SIGN_TIME", time(0));
        }
        links.remove(q.str("code"));
        return new Reply(302, "text/plain; charset=utf-8", new byte[0]).header("Location", State.str(link, "customurl"));
    }

    /** A one-page PDF showing the guide's name. */
    private static byte[] pdf(String title) {
        String stream = "BT /F1 24 Tf 72 720 Td (" + title + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
