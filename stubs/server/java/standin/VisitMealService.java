// Stand-in server: the endpoints of visitor passes and meals.
// - Sick visits, SOAP on reg.hospital.example + STATION_FILE: AppointmentDate, ButtonNation,
//   CheckFreeTime, TryAppointment (stores the visit, questionnaire included, and gives its
//   QR_CODE), CheckAppointment, DelVisit (removes it). JSON text {"IsSuccess","Message",
//   "ResultList"} with the keys of the app's M13_VisitQR.dataclass classes. Seed: "visitInpatients"
//   (name, bed), "visitPeriods", "visitNations"; state: "visits".
// - Meals, form POSTs to https://fms.example/services/FMS.asmx/<Path>: {"isSuccess","message",
//   "resultList"}. Every call carries authKey = upper-case MD5 of the CMD5 salt and the listed
//   values, refused when it differs. Seed: "fmsPlans" (meal items of a patient's chart number, the
//   patNo the service uses: price, per-day maximum or fixed days), "fmsOrderDays", "fmsTwPay"; the
//   patient (ID, birthday, name) is the registry's (Patients); state: "fmsOrders". A bank debit is
//   refused unless a test set the flag "bankDebitPaid" to Y; Google Pay orders are paid at once;
//   a card order stays unpaid unless the flag "fmsCardApproved" names its orderID when its pay
//   page is opened; a Taiwan Pay order stays unpaid here. Paid orders are what GetFmsOrder lists
//   and what counts against the per-day maximum.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.REG_HOST;
import static standin.StandInServer.STATION_FILE;

final class VisitMealService implements Area {

    static final String FMS_HOST = "fms.example";
    static final String FMS = "/services/FMS.asmx/";
    /** The salt CMD5.getAuthKey2 puts before the values. */
    static final String AUTH_SALT = "<AUTH_KEY_SALT>";

    /** An answer that refuses the request with a message the app shows. */
    private static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private interface Call {
        JsonElement answer(Request q) throws Refused;
    }

    @Override
    public void register(Routes r, State s) {
        station(r, "AppointmentDate", q -> {
            visitDate(q.str("strDateApp"));
            return s.arr("visitPeriods");
        });
        station(r, "ButtonNation", q -> s.arr("visitNations"));
        station(r, "CheckFreeTime", q -> {
            JsonObject period = freePeriod(s, q);
            JsonObject row = new JsonObject();
            row.addProperty("ENABLE_DATE", q.str("strDateApp"));
            row.addProperty("TIME_SW", State.str(period, "TIME_SW"));
            return list(row);
        });
        station(r, "TryAppointment", q -> list(qr(book(s, q))));
        station(r, "CheckAppointment", q -> list(qr(visit(s, q, false))));
        station(r, "DelVisit", q -> {
            visit(s, q, true);
            return new JsonArray();
        });

        fms(r, "GetFmsInfo", new String[] {"hospitalID", "patId", "birthday"}, q -> list(info(s, byIdAndBirthday(s, q))));
        fms(r, "GetFmsAmount", new String[] {"hospitalID", "patNo", "odrCode", "takeDate"}, q -> amounts(s, q));
        fms(r, "GetFmsPayInfo", new String[] {"hospitalID", "patNo", "odrDataJson"}, q -> list(payInfo(s, q)));
        fms(r, "GetFmsOrder", new String[] {"hospitalID", "patId", "birthday"}, q -> orders(s, byIdAndBirthday(s, q)));
        fms(r, "FmsPayment", new String[] {"hospitalID", "patId", "patNo", "odrDataJson", "totalAmt", "outBank",
                "outAccountNo"}, q -> {
            if (q.str("outBank").trim().isEmpty() || !q.str("outAccountNo").matches("\\d{10,16}")) {
                throw new Refused("轉出銀行或帳號錯誤");
            }
            if (!"Y".equals(s.flag("bankDebitPaid"))) {
                throw new Refused("扣款失敗");
            }
            return list(paid(order(s, q, "bank")));
        });
        fms(r, "GetFmsCreditCardPaymentData", new String[] {"hospitalID", "patId", "patNo", "odrDataJson", "totalAmt",
                "phoneNum", "creditCard_IdNumber"}, q -> list(card(s, q)));
        fms(r, "FmsGooglePay", new String[] {"hospitalID", "patId", "patNo", "odrDataJson", "totalAmt", "networkToken",
                "creditCard_IdNumber"}, q -> {
            if (q.str("networkToken").isEmpty() || q.str("creditCard_IdNumber").trim().isEmpty()) {
                throw new Refused("付款資料不完整");
            }
            return list(paid(order(s, q, "googlepay")));
        });
        fms(r, "GetFmsTaiwanPayInfo", new String[] {"hospitalID", "patId", "patNo", "odrDataJson", "totalAmt",
                "phoneNum"}, q -> list(twPay(s, q)));
        r.path(FMS_HOST, FMS + "CreditCardPay", q -> cardPage(s, q.str("orderID")));
        r.path(FMS_HOST, FMS + "CreditCardReturn", q -> Reply.html("<html><body>" + Reply.esc(q.str("msg"))
                + "</body></html>"));
        r.path(FMS_HOST, FMS + "TaiwanPayResult", q -> {
            JsonObject o = findOrder(s, q.str("orderID"));
            return Reply.html("<html><body>" + (o == null ? "查無訂單" : "paid".equals(State.str(o, "status"))
                    ? "繳費完成" : "尚未完成繳費") + "</body></html>");
        });
    }

    // ---- sick visits -------------------------------------------------------------------------

    private static void station(Routes r, String method, Call call) {
        r.soap(REG_HOST, STATION_FILE, method, q -> {
            JsonObject out = new JsonObject();
            try {
                JsonElement list = call.answer(q);
                out.addProperty("IsSuccess", "Y");
                out.addProperty("Message", "");
                out.add("ResultList", list);
            } catch (Refused e) {
                out.addProperty("IsSuccess", "N");
                out.addProperty("Message", e.getMessage());
            }
            return Reply.soap(q, out);
        });
    }

    /** Visits are booked for today or tomorrow only; strDateApp is yyyy/MM/dd. */
    private static String visitDate(String date) throws Refused {
        String today = format(0, "yyyy/MM/dd");
        if (!date.equals(today) && !date.equals(format(1, "yyyy/MM/dd"))) {
            throw new Refused("僅開放預約當日及隔日探病");
        }
        return date;
    }

    /** The period asked for, when the inpatient exists and the period still has room. */
    private static JsonObject freePeriod(State s, Request q) throws Refused {
        boolean found = false;
        for (JsonElement e : s.arr("visitInpatients")) {
            JsonObject p = e.getAsJsonObject();
            found |= State.str(p, "name").equals(q.str("strPat_Name").trim())
                    && State.str(p, "bed").equalsIgnoreCase(q.str("strPat_BID").trim());
        }
        if (!found) {
            throw new Refused("查無此住院病人，請確認病人姓名及床號");
        }
        String date = visitDate(q.str("strDateApp"));
        for (JsonElement e : s.arr("visitPeriods")) {
            JsonObject period = e.getAsJsonObject();
            if (State.str(period, "TIME_SW").equals(q.str("strTime_SW"))) {
                int booked = 0;
                for (JsonElement v : s.arr("visits")) {
                    JsonObject visit = v.getAsJsonObject();
                    booked += State.str(visit, "patBid").equalsIgnoreCase(q.str("strPat_BID").trim())
                            && State.str(visit, "date").equals(date)
                            && State.str(visit, "timeSw").equals(q.str("strTime_SW")) ? 1 : 0;
                }
                if (booked >= s.root.get("visitPerPeriod").getAsInt()) {
                    throw new Refused("此時段探病人數已額滿");
                }
                return period;
            }
        }
        throw new Refused("探病時段錯誤");
    }

    /** Stores the visit with every questionnaire answer (the Str_ fields) and gives it a QR code. */
    private static JsonObject book(State s, Request q) throws Refused {
        freePeriod(s, q);
        for (String k : new String[] {"strV_ID", "strV_Name", "strV_Tel", "strV_Addr"}) {
            if (q.str(k).trim().isEmpty()) {
                throw new Refused("訪客資料不完整");
            }
        }
        if (find(s, q.str("strPat_BID"), q.str("strDateApp"), q.str("strTime_SW"), q.str("strV_ID")) != null) {
            throw new Refused("此訪客已預約該時段");
        }
        JsonObject visit = new JsonObject();
        visit.addProperty("patName", q.str("strPat_Name").trim());
        visit.addProperty("patBid", q.str("strPat_BID").trim());
        visit.addProperty("date", q.str("strDateApp"));
        visit.addProperty("timeSw", q.str("strTime_SW"));
        visit.addProperty("visitorId", q.str("strV_ID").trim().toUpperCase());
        visit.addProperty("visitorName", q.str("strV_Name"));
        visit.addProperty("visitorTel", q.str("strV_Tel"));
        visit.addProperty("visitorAddr", q.str("strV_Addr"));
        JsonObject answers = new JsonObject();
        for (Map.Entry<String, String> p : q.soapParams.entrySet()) {
            if (p.getKey().startsWith("Str_")) {
                answers.addProperty(p.getKey(), p.getValue());
            }
        }
        visit.add("questionnaire", answers);
        int seq = s.obj("visitSeq").has("next") ? s.obj("visitSeq").get("next").getAsInt() : 1;
        s.obj("visitSeq").addProperty("next", seq + 1);
        String[] ymd = q.str("strDateApp").split("/");
        visit.addProperty("QR_CODE", String.join("-", roc(Integer.parseInt(ymd[0])) + ymd[1] + ymd[2], q.str("strTime_SW"),
                visit.get("patBid").getAsString(), String.format("%06d", seq), visit.get("visitorId").getAsString()));
        s.arr("visits").add(visit);
        return visit;
    }

    /** The booked visit the request names (patient name, bed, date, period, visitor), removed if asked. */
    private static JsonObject visit(State s, Request q, boolean remove) throws Refused {
        JsonObject v = find(s, q.str("strPat_BID"), q.str("strDateApp"), q.str("strTime_SW"), q.str("strVIT_ID"));
        if (v == null || !State.str(v, "patName").equals(q.str("strPat_Name").trim())) {
            throw new Refused("查無預約資料");
        }
        if (remove) {
            s.arr("visits").remove(v);
        }
        return v;
    }

    private static JsonObject find(State s, String bed, String date, String timeSw, String visitorId) {
        for (JsonElement e : s.arr("visits")) {
            JsonObject v = e.getAsJsonObject();
            if (State.str(v, "patBid").equalsIgnoreCase(bed.trim()) && State.str(v, "date").equals(date)
                    && State.str(v, "timeSw").equals(timeSw) && State.str(v, "visitorId").equalsIgnoreCase(visitorId.trim())) {
                return v;
            }
        }
        return null;
    }

    private static JsonObject qr(JsonObject visit) {
        JsonObject row = new JsonObject();
        row.add("QR_CODE", visit.get("QR_CODE"));
        return row;
    }

    // ---- meals -------------------------------------------------------------------------------

    private static void fms(Routes r, String path, String[] keyed, Call call) {
        r.path(FMS_HOST, FMS + path, q -> {
            JsonObject out = new JsonObject();
            StringBuilder values = new StringBuilder(AUTH_SALT);
            for (String k : keyed) {
                values.append(q.str(k));
            }
            try {
                if (!State.md5(values.toString()).toUpperCase().equals(q.str("authKey"))) {
                    throw new Refused("驗證碼錯誤");
                }
                out.add("resultList", call.answer(q));
                out.addProperty("isSuccess", "Y");
                out.addProperty("message", "");
            } catch (Refused e) {
                out.addProperty("isSuccess", "N");
                out.addProperty("message", e.getMessage());
                out.add("resultList", new JsonArray());
            }
            return Reply.json(200, out);
        });
    }

    /** The meal plan of the patient with that ID and birthday (yyyyMMdd) at hospitalID. */
    private static JsonObject byIdAndBirthday(State s, Request q) throws Refused {
        JsonObject p = Patients.identify(s, q.str("patId"), q.str("birthday"));
        return plan(s, q.str("hospitalID"), p == null ? null : State.str(p, "chartNo"));
    }

    /** The meal plan of patNo (a chart number) at hospitalID, which must be patId's when one is sent. */
    private static JsonObject byPatNo(State s, Request q) throws Refused {
        JsonObject p = Patients.find(s, q.str("patNo"), Patients.CHART_NO);
        boolean sameId = q.param("patId") == null || State.str(p, "id").equalsIgnoreCase(q.str("patId"));
        return plan(s, q.str("hospitalID"), sameId ? q.str("patNo") : null);
    }

    private static JsonObject plan(State s, String hospitalID, String chartNo) throws Refused {
        for (JsonElement e : s.arr("fmsPlans")) {
            JsonObject p = e.getAsJsonObject();
            if (State.str(p, "hospitalID").equals(hospitalID) && State.str(p, "chartNo").equals(chartNo)) {
                return p;
            }
        }
        throw new Refused("查無住院訂餐資料");
    }

    private static JsonObject item(JsonObject plan, String odrCode) throws Refused {
        for (JsonElement e : plan.getAsJsonArray("items")) {
            if (State.str(e.getAsJsonObject(), "odrCode").equals(odrCode)) {
                return e.getAsJsonObject();
            }
        }
        throw new Refused("查無餐點：" + odrCode);
    }

    /** The take dates offered (ROC yyyMMdd): tomorrow and the days after it. */
    private static List<String> days(State s) {
        List<String> out = new ArrayList<>();
        for (int i = 1; i <= s.root.get("fmsOrderDays").getAsInt(); i++) {
            out.add(rocDate(i));
        }
        return out;
    }

    private static boolean fixed(JsonObject item) {
        return "N".equals(State.str(item, "opAmountFlag"));
    }

    /** What is left of the item's daily maximum on a take date after the paid orders. */
    private static int left(State s, JsonObject plan, JsonObject item, String takeDate) {
        int left = fixed(item) ? 1 : item.get("maxAmount").getAsInt();
        for (JsonElement e : s.arr("fmsOrders")) {
            JsonObject o = e.getAsJsonObject();
            if ("paid".equals(State.str(o, "status")) && State.str(o, "patNo").equals(State.str(plan, "chartNo"))) {
                for (JsonElement l : o.getAsJsonArray("lines")) {
                    JsonObject line = l.getAsJsonObject();
                    if (State.str(line, "odrCode").equals(State.str(item, "odrCode"))
                            && State.str(line, "takeDate").equals(takeDate)) {
                        left -= fixed(item) ? 1 : line.get("amount").getAsInt();
                    }
                }
            }
        }
        return Math.max(left, 0);
    }

    private static JsonObject info(State s, JsonObject plan) {
        JsonObject out = new JsonObject();
        out.addProperty("patNo", State.str(plan, "chartNo"));
        JsonArray list = new JsonArray();
        List<String> days = days(s);
        for (JsonElement e : plan.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("odrCode", State.str(item, "odrCode"));
            row.addProperty("odrName", State.str(item, "odrName"));
            row.addProperty("amount", fixed(item) ? State.str(item, "days") : "");
            row.addProperty("unit", State.str(item, "unit"));
            row.addProperty("opAmountFlag", State.str(item, "opAmountFlag"));
            row.addProperty("takeDate", days.get(0));
            row.addProperty("opTakeDateFlag", "Y");
            row.addProperty("endDate", days.get(days.size() - 1));
            row.addProperty("maxAmount", fixed(item) ? "" : String.valueOf(left(s, plan, item, days.get(0))));
            list.add(row);
        }
        out.add("dataList", list);
        return out;
    }

    private static JsonArray amounts(State s, Request q) throws Refused {
        JsonObject plan = byPatNo(s, q);
        JsonObject item = item(plan, q.str("odrCode"));
        JsonArray out = new JsonArray();
        for (String day : days(s)) {
            JsonObject row = new JsonObject();
            row.addProperty("takeDate", day);
            row.addProperty("maxAmount", left(s, plan, item, day));
            out.add(row);
        }
        return out;
    }

    /** The order lines with their prices, checked against the offered dates and the daily limits. */
    private static JsonArray lines(State s, JsonObject plan, String odrDataJson) throws Refused {
        JsonArray out = new JsonArray();
        JsonArray asked;
        try {
            asked = JsonParser.parseString(odrDataJson).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refused("訂餐資料錯誤");
        }
        if (asked.size() == 0) {
            throw new Refused("訂餐資料錯誤");
        }
        for (JsonElement e : asked) {
            JsonObject a = e.getAsJsonObject();
            JsonObject item = item(plan, State.str(a, "odrCode"));
            String day = State.str(a, "takeDate");
            if (!days(s).contains(day)) {
                throw new Refused(State.str(item, "odrName") + "取餐日不在可訂期間");
            }
            int amount;
            try {
                amount = Integer.parseInt(State.str(a, "amount"));
            } catch (NumberFormatException bad) {
                amount = 0;
            }
            if (amount < 1 || fixed(item) && amount != item.get("days").getAsInt()) {
                throw new Refused(State.str(item, "odrName") + "訂購數量錯誤");
            }
            if (left(s, plan, item, day) < (fixed(item) ? 1 : amount)) {
                throw new Refused(State.str(item, "odrName") + "訂購數量超過上限");
            }
            JsonObject line = new JsonObject();
            line.addProperty("odrCode", State.str(item, "odrCode"));
            line.addProperty("odrName", State.str(item, "odrName"));
            line.addProperty("amount", String.valueOf(amount));
            line.addProperty("unit", State.str(item, "unit"));
            line.addProperty("takeDate", day);
            line.addProperty("price", amount * item.get("price").getAsInt());
            line.addProperty("days", fixed(item) ? amount : 1);
            out.add(line);
        }
        return out;
    }

    private static int total(JsonArray lines) {
        int sum = 0;
        for (JsonElement l : lines) {
            sum += l.getAsJsonObject().get("price").getAsInt();
        }
        return sum;
    }

    private static JsonObject payInfo(State s, Request q) throws Refused {
        JsonArray lines = lines(s, byPatNo(s, q), q.str("odrDataJson"));
        JsonObject out = new JsonObject();
        out.addProperty("patNo", q.str("patNo"));
        out.addProperty("needToPayAmount", String.valueOf(total(lines)));
        out.addProperty("notice", "請於取餐日前完成繳費");
        JsonArray list = new JsonArray();
        for (JsonElement l : lines) {
            JsonObject row = l.getAsJsonObject().deepCopy();
            row.remove("price");
            row.remove("days");
            list.add(row);
        }
        out.add("dataList", list);
        return out;
    }

    /** A new unpaid order of the request's lines, refused when totalAmt is not their sum. */
    private static JsonObject order(State s, Request q, String method) throws Refused {
        JsonObject plan = byPatNo(s, q);
        JsonArray lines = lines(s, plan, q.str("odrDataJson"));
        if (!String.valueOf(total(lines)).equals(q.str("totalAmt"))) {
            throw new Refused("繳費金額不符");
        }
        JsonArray orders = s.arr("fmsOrders");
        JsonObject o = new JsonObject();
        String seq = String.format("%05d", orders.size() + 1);
        o.addProperty("orderId", "FMS" + format(0, "yyyyMMdd") + seq);
        o.addProperty("receiptNo", "");
        o.addProperty("hospitalID", q.str("hospitalID"));
        o.addProperty("patNo", State.str(plan, "chartNo"));
        o.addProperty("method", method);
        o.addProperty("status", "unpaid");
        o.addProperty("orderDate", rocDate(0));
        o.addProperty("payAmount", String.valueOf(total(lines)));
        o.add("lines", lines);
        orders.add(o);
        return o;
    }

    /** Marks the order paid and gives its receipt: [{orderId, receiptNo}]. */
    private static JsonObject paid(JsonObject o) {
        o.addProperty("status", "paid");
        o.addProperty("receiptNo", "R" + o.get("orderId").getAsString().substring(3));
        o.addProperty("transNo", "T" + o.get("orderId").getAsString().substring(3));
        o.addProperty("transTime", format(0, "yyyy/MM/dd HH:mm:ss"));
        JsonObject row = new JsonObject();
        row.add("orderId", o.get("orderId"));
        row.add("receiptNo", o.get("receiptNo"));
        return row;
    }

    private static JsonObject card(State s, Request q) throws Refused {
        if (!q.str("phoneNum").matches("09\\d{8}") || q.str("creditCard_IdNumber").trim().isEmpty()) {
            throw new Refused("持卡人資料錯誤");
        }
        JsonObject o = order(s, q, "card");
        String id = o.get("orderId").getAsString();
        JsonObject row = new JsonObject();
        row.addProperty("orderID", id);
        row.addProperty("payUrl", "https://" + FMS_HOST + FMS + "CreditCardPay?orderID=" + id);
        for (String k : new String[] {"tKey", "transDateTime", "hospMsg", "bankMsg", "bankResponseCode", "payStat",
                "transMode", "intallment", "tid"}) {
            row.addProperty(k, "");
        }
        row.addProperty("transDateTime", format(0, "yyyyMMddHHmmss"));
        row.addProperty("payStat", "0");
        return row;
    }

    /** The card pay page: approves the order only when a test's flag names it, then goes to the return URL. */
    private static Reply cardPage(State s, String orderId) {
        JsonObject o = findOrder(s, orderId);
        boolean ok = o != null && "unpaid".equals(State.str(o, "status")) && orderId.equals(s.flag("fmsCardApproved"));
        if (ok) {
            paid(o);
        }
        String url = "https://" + FMS_HOST + FMS + "CreditCardReturn?isSuccess=" + (ok ? "Y" : "N") + "&msg="
                + URLEncoder.encode(ok ? "授權成功" : "信用卡授權失敗", StandardCharsets.UTF_8);
        return new Reply(302, "text/html; charset=utf-8", new byte[0]).header("Location", url);
    }

    private static JsonObject twPay(State s, Request q) throws Refused {
        JsonObject o = order(s, q, "twpay");
        String id = o.get("orderId").getAsString();
        JsonObject merchant = s.obj("fmsTwPay");
        JsonObject row = new JsonObject();
        row.addProperty("feeRefId", id.substring(3));
        row.addProperty("merchantId", State.str(merchant, "merchantId"));
        row.addProperty("terminalId", State.str(merchant, "terminalId"));
        row.addProperty("orderID", id);
        row.addProperty("txnType", "03");
        row.addProperty("acqBank", State.str(merchant, "acqBank"));
        row.addProperty("acqAccount", State.str(merchant, "acqAccount"));
        row.addProperty("qrCodeName", State.str(merchant, "qrCodeName"));
        row.addProperty("secureCode", randomHex(6));
        row.addProperty("transDate", format(0, "yyyyMMdd"));
        row.addProperty("bankAccCode", State.str(merchant, "acqAccount"));
        row.addProperty("noticeNbr", id.substring(3));
        row.addProperty("transResUrl", "https://" + FMS_HOST + FMS + "TaiwanPayResult?orderID=" + id);
        row.addProperty("encryBaseCode", randomHex(16));
        row.addProperty("paramVerifyCode", randomHex(16));
        return row;
    }

    private static JsonObject findOrder(State s, String orderId) {
        for (JsonElement e : s.arr("fmsOrders")) {
            if (State.str(e.getAsJsonObject(), "orderId").equals(orderId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The paid orders of the plan's patient, newest first. */
    private static JsonArray orders(State s, JsonObject plan) {
        JsonArray out = new JsonArray();
        List<JsonObject> newestFirst = new ArrayList<>();
        JsonObject patient = Patients.find(s, State.str(plan, "chartNo"), Patients.CHART_NO);
        for (JsonElement e : s.arr("fmsOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (!"paid".equals(State.str(o, "status")) || !State.str(o, "patNo").equals(State.str(plan, "chartNo"))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("name", State.str(patient, "name"));
            row.addProperty("personIdForDisplay", Patients.maskedId(patient));
            for (String k : new String[] {"orderDate", "receiptNo", "payAmount", "transNo", "transTime"}) {
                row.addProperty(k, State.str(o, k));
            }
            JsonArray details = new JsonArray();
            for (JsonElement l : o.getAsJsonArray("lines")) {
                JsonObject line = l.getAsJsonObject();
                JsonObject d = new JsonObject();
                d.addProperty("odrName", State.str(line, "odrName"));
                d.addProperty("amount", State.str(line, "amount"));
                d.addProperty("unit", State.str(line, "unit"));
                d.addProperty("takeSdate", State.str(line, "takeDate"));
                d.addProperty("takeEdate", endDate(State.str(line, "takeDate"), line.get("days").getAsInt()));
                details.add(d);
            }
            row.add("detailList", details);
            newestFirst.add(0, row);
        }
        newestFirst.forEach(out::add);
        return out;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static JsonArray list(JsonObject row) {
        JsonArray a = new JsonArray();
        a.add(row);
        return a;
    }

    private static String format(int daysFromToday, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static String roc(int year) {
        return String.format("%03d", year - 1911);
    }

    /** ROC yyyMMdd of today plus some days. */
    private static String rocDate(int daysFromToday) {
        String ad = format(daysFromToday, "yyyyMMdd");
        return roc(Integer.parseInt(ad.substring(0, 4))) + ad.substring(4);
    }

    /** The last day (ROC yyyMMdd) of some days starting on a ROC date. */
    private static String endDate(String start, int days) {
        Calendar c = Calendar.getInstance();
        c.set(Integer.parseInt(start.substring(0, 3)) + 1911, Integer.parseInt(start.substring(3, 5)) - 1,
                Integer.parseInt(start.substring(5, 7)));
        c.add(Calendar.DATE, days - 1);
        String ad = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
        return roc(Integer.parseInt(ad.substring(0, 4))) + ad.substring(4);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02X", x));
        }
        return hex.toString();
    }
}
