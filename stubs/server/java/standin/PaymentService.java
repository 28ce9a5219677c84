// Stand-in server: the endpoints of payment and settings, written from the
// app's callers (paymentActive.dataclass.CCallWebServices, M12 CMedWebService.doMedProLogin):
// - https://webservice.example/services/bank2.asmx/<Method>: banks, fees (GetPayInfo2), receipts,
//   bank / credit card / Google Pay / Taiwan Pay payments and the SMS certification. A bank debit
//   is refused unless a test set the flag "bankDebitPaid" to Y. Every request
//   carries an authKey built as CMD5.getAuthKey2 builds it (MD5 of the salt and the fields,
//   upper-case hex); a request whose key differs is refused. Answers are
//   {isSuccess, message, resultList}.
// - the pages it hands out: the credit card page (/pay/card), which ends on a return address
//   carrying isSuccess and msg; it answers unpaid unless a test set the flag "creditCardPaid" to Y.
//   The Taiwan Pay result page (/pay/twpay/result). The app manual (app.hospital.example).
// - ADLogin of the employee login on services.medcenter.example (also used by the medicine screens).
// State: seed key "payment" (banks, fees, twpay, appManual) and "employees", and the patient
// registry (Patients) for the patient of a fee (its idNum); orders and SMS members
// ("payment"."orders" / "members") are added at run time. A payment marks the fees paid, so they
// move from the unpaid query to the paid records.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

final class PaymentService implements Area {

    static final String HOST = "webservice.example";
    private static final String BASE = "/services/bank2.asmx/";
    /** The salt exactly as CMD5 writes it. */
    private static final String SALT = "<AUTH_KEY_SALT>";
    private static final Random RANDOM = new Random();

    private interface Api {
        JsonObject handle(Request q, JsonObject pay);
    }

    @Override
    public void register(Routes r, State s) {
        JsonObject pay = s.obj("payment");
        api(r, s, "GetBankList", "hospitalID,language", (q, p) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("banks")) {
                JsonObject row = new JsonObject();
                row.addProperty("bankNo", State.str(e.getAsJsonObject(), "bankNo"));
                row.addProperty("bankName", State.str(e.getAsJsonObject(), "bankName"));
                out.add(row);
            }
            return ok(out);
        });
        api(r, s, "GetBankByHospital", "hospitalID,bankNo,language", (q, p) -> {
            JsonObject bank = bank(p, q.str("bankNo"));
            if (bank == null) {
                return fail("查無此金融機構");
            }
            JsonObject row = new JsonObject();
            row.addProperty("bankNo", State.str(bank, "bankNo"));
            row.addProperty("bankNa", State.str(bank, "bankName"));
            row.addProperty("bankFee", State.str(bank, "bankFee"));
            return ok(one(row));
        });
        api(r, s, "GetPayInfo2", "hospitalID,idNum,birthday,barcodeNo,transNo,payStatus,language", (q, p) -> payInfo(s, q, p));
        api(r, s, "GetReceiptList2", "hospitalID,clinicNo,payStatus,language", (q, p) -> {
            JsonObject fee = fee(p, q.str("hospitalID"), q.str("clinicNo"));
            if (fee == null || !fee.get("paid").getAsBoolean() || !"Y".equals(q.str("payStatus"))) {
                return fail("查無收據資料");
            }
            JsonObject patient = Patients.find(s, State.str(fee, "idNum"));
            JsonObject row = item(fee, patient);
            row.addProperty("birthday", State.str(patient, "birthday"));
            row.addProperty("idNum_hidden", Patients.maskedId(patient));
            row.addProperty("sex", State.str(patient, "sex"));
            row.addProperty("insuranceInfo", State.str(patient, "insurance"));
            row.addProperty("patientClass", "2".equals(State.str(fee, "payType")) ? "住院" : "門診");
            row.addProperty("receiptNo", State.str(fee, "receiptNo"));
            row.addProperty("transTime", State.str(fee, "transTime"));
            return ok(one(row));
        });
        api(r, s, "Payment", "hospitalID,paySource,payList,bankFee,totalAmt,PayMedia,phoneNum,idNum,outBank,outAccountNo,language", (q, p) -> {
            if (bank(p, q.str("outBank")) == null) {
                return fail("查無此金融機構");
            }
            if (!q.str("outAccountNo").matches("[0-9]{6,16}")) {
                return fail("銀行帳號格式錯誤");
            }
            List<JsonObject> fees = new ArrayList<>();
            String err = payable(p, q, fees, parseInt(q.str("bankFee")));
            if (err != null) {
                return fail(err);
            }
            if (!"Y".equals(s.flag("bankDebitPaid"))) {
                return fail("扣款失敗");
            }
            JsonObject row = settle(p, fees);
            row.addProperty("bankRc", "0000");
            row.addProperty("bankMsg", "扣款成功");
            JsonObject out = ok(one(row));
            out.addProperty("message", "繳費成功");
            return out;
        });
        api(r, s, "GetCreditCardPaymentData", "hospitalID,paySource,payList,totalAmt,phoneNum,idNum,creditCardIdNumber,language", (q, p) -> {
            List<JsonObject> fees = new ArrayList<>();
            String err = payable(p, q, fees, 0);
            if (err != null) {
                return fail(err);
            }
            JsonObject order = order(p, q, "card");
            String id = State.str(order, "orderID");
            JsonObject row = new JsonObject();
            row.addProperty("orderID", id);
            row.addProperty("payUrl", "https://" + HOST + "/pay/card?orderID=" + id);
            row.addProperty("tKey", State.md5(id).substring(0, 16));
            row.addProperty("transMode", "0");
            row.addProperty("intallment", "0");
            return ok(one(row));
        });
        api(r, s, "GooglePay", "hospitalID,paySource,payList,totalAmt,networkToken,creditCardIdNumber,language", (q, p) -> {
            // Any non-empty networkToken is accepted here, and the fees are then marked paid
            // without anything being charged. A real Google Pay token is an encrypted payment
            // credential, and the merchant's payment processor must decrypt and authorise it
            // before any money moves.
            if (q.str("networkToken").isEmpty()) {
                return fail("Google Pay 授權失敗");
            }
            List<JsonObject> fees = new ArrayList<>();
            String err = payable(p, q, fees, 0);
            if (err != null) {
                return fail(err);
            }
            settle(p, fees);
            JsonObject out = ok(new JsonArray());
            out.addProperty("message", "繳費成功");
            return out;
        });
        api(r, s, "GetTaiwanPayPaymentData", "hospitalID,paySource,payList,totalAmt,idNum,birthday,language", (q, p) -> {
            List<JsonObject> fees = new ArrayList<>();
            String err = payable(p, q, fees, 0);
            if (err != null) {
                return fail(err);
            }
            if (Patients.identify(s, q.str("idNum"), q.str("birthday")) == null) {
                return fail("身分證字號或生日錯誤");
            }
            JsonObject order = order(p, q, "twpay");
            String id = State.str(order, "orderID");
            JsonObject tw = p.getAsJsonObject("twpay");
            JsonObject row = new JsonObject();
            for (String k : new String[] {"merchantId", "terminalId", "acqBank", "acqAccount", "qrCodeName", "bankAccCode"}) {
                row.addProperty(k, State.str(tw, k));
            }
            row.addProperty("orderID", id);
            row.addProperty("feeRefId", id.substring(id.length() - 6));
            row.addProperty("txnType", "03");
            row.addProperty("noticeNbr", id);
            row.addProperty("secureCode", State.md5(id + "secure").substring(0, 8));
            row.addProperty("transDate", State.str(order, "time"));
            row.addProperty("transResUrl", "https://" + HOST + "/pay/twpay/result");
            row.addProperty("encryBaseCode", State.md5(id));
            row.addProperty("paramVerifyCode", State.md5(id + "verify"));
            return ok(one(row));
        });
        api(r, s, "Authenticate", "hospitalID,countryNo,phoneNum,chartNo,eqptNo,phoneOS,phoneModel,phoneID,language", (q, p) -> {
            String phone = q.str("phoneNum");
            if (!"886".equals(q.str("countryNo")) || !phone.matches("09[0-9]{8}")) {
                return fail("手機號碼格式錯誤");
            }
            JsonObject members = obj(p, "members");
            String memberID = null;
            for (String k : members.keySet()) {
                if (phone.equals(State.str(members.getAsJsonObject(k), "phoneNum"))) {
                    memberID = k;
                }
            }
            if (memberID == null) {
                memberID = String.format("M%06d", members.size() + 1);
            }
            String eqptNo = q.str("eqptNo").isEmpty() ? String.format("E%06d", members.size() + 1) : q.str("eqptNo");
            JsonObject member = new JsonObject();
            member.addProperty("phoneNum", phone);
            member.addProperty("eqptNo", eqptNo);
            // The SMS the hospital sends: the code is kept here, where a test reads it.
            member.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            member.addProperty("certified", false);
            members.add(memberID, member);
            JsonObject row = new JsonObject();
            row.addProperty("eqptNo", eqptNo);
            row.addProperty("memberID", memberID);
            return ok(one(row));
        });
        api(r, s, "CompleteAuthenticate", "hospitalID,memberID,eqptNo,certifyCode,language", (q, p) -> {
            JsonObject member = obj(p, "members").getAsJsonObject(q.str("memberID"));
            if (member == null || !q.str("eqptNo").equals(State.str(member, "eqptNo"))
                    || !q.str("certifyCode").equals(State.str(member, "code"))) {
                return fail("驗證碼錯誤");
            }
            member.addProperty("certified", true);
            JsonObject out = new JsonObject();
            out.addProperty("isSuccess", "Y");
            out.addProperty("message", "");
            return out;
        });

        r.path(HOST, "/pay/card", q -> cardPage(s, pay, q));
        r.path(HOST, "/pay/card/return", q -> Reply.html(page("信用卡繳費", q.str("msg"))));
        r.path(HOST, "/pay/twpay/result", q -> {
            JsonObject order = obj(pay, "orders").getAsJsonObject(q.str("orderNumber"));
            return Reply.html(page("台灣Pay繳費", order == null ? "查無此訂單"
                    : "訂單 " + State.str(order, "orderID") + "：" + ("Y".equals(State.str(order, "status")) ? "已付款" : "尚未付款")));
        });
        r.path("app.hospital.example", "/app/manual.html", q -> {
            StringBuilder text = new StringBuilder();
            for (JsonElement line : pay.getAsJsonArray("appManual")) {
                text.append("<p>").append(Reply.esc(line.getAsString())).append("</p>");
            }
            return Reply.html("<!doctype html><html><head><meta charset=\"utf-8\"></head><body>" + text + "</body></html>");
        });
        r.path("services.medcenter.example", "/WebServiceTransform/Utility/ADLogin", q -> {
            boolean found = false;
            for (JsonElement e : s.arr("employees")) {
                JsonObject emp = e.getAsJsonObject();
                found |= q.str("username").equalsIgnoreCase(State.str(emp, "username"))
                        && q.str("password").equals(State.str(emp, "password"));
            }
            JsonObject out = new JsonObject();
            out.addProperty("ADCheck", String.valueOf(found));
            return Reply.json(200, out);
        });
    }

    /** Registers bank2.asmx/method: checks the authKey over the fields keyFields names, then the hospital. */
    private static void api(Routes r, State s, String method, String keyFields, Api h) {
        r.path(HOST, BASE + method, q -> {
            StringBuilder data = new StringBuilder();
            for (String f : keyFields.split(",")) {
                data.append(q.param(f));
            }
            JsonObject out;
            if (!State.md5(SALT + data).toUpperCase().equals(q.param("authKey"))) {
                out = fail("authKey 驗證失敗");
            } else if (!hospitalKnown(s, q.str("hospitalID"))) {
                out = fail("醫院代碼錯誤");
            } else {
                out = h.handle(q, s.obj("payment"));
            }
            return Reply.json(200, out);
        });
    }

    /** Payment hospital ids are "TP" + a campus id of the hospital list. */
    private static boolean hospitalKnown(State s, String hospitalID) {
        for (JsonElement e : s.arr("hospitals")) {
            if (hospitalID.equals("TP" + State.str(e.getAsJsonObject(), "HOSP_ID"))) {
                return true;
            }
        }
        return false;
    }

    /** Fees of a hospital, unpaid (payStatus N) or paid (Y), of one patient or one barcode. */
    private static JsonObject payInfo(State s, Request q, JsonObject p) {
        String hosp = q.str("hospitalID");
        boolean paid = "Y".equals(q.str("payStatus"));
        String payType = q.str("flag").isEmpty() ? "1" : q.str("flag");
        JsonArray out = new JsonArray();
        if (!q.str("barcodeNo").isEmpty()) {
            JsonObject fee = fee(p, hosp, q.str("barcodeNo"));
            if (fee == null) {
                return fail("條碼錯誤，查無此就診資料");
            }
            if (fee.get("paid").getAsBoolean() == paid && payType.equals(State.str(fee, "payType"))) {
                out.add(item(fee, Patients.find(s, State.str(fee, "idNum"))));
            }
            return ok(out);
        }
        JsonObject patient = Patients.identify(s, q.str("idNum"), q.str("birthday"));
        if (patient == null) {
            return fail("身分證字號或生日錯誤");
        }
        for (JsonElement e : p.getAsJsonArray("fees")) {
            JsonObject fee = e.getAsJsonObject();
            if (hosp.equals(State.str(fee, "hospitalID")) && State.str(patient, "id").equals(State.str(fee, "idNum"))
                    && fee.get("paid").getAsBoolean() == paid && payType.equals(State.str(fee, "payType"))
                    && (q.str("transNo").isEmpty() || q.str("transNo").equals(State.str(fee, "transNo")))) {
                out.add(item(fee, patient));
            }
        }
        return ok(out);
    }

    /** One fee as GetPayInfo2 sends it (birthday in ROC yyyMMdd), with its AccountList. */
    private static JsonObject item(JsonObject fee, JsonObject patient) {
        JsonObject row = new JsonObject();
        for (String k : new String[] {"clinicNo", "opdDate", "opdTimeName", "deptName", "doctorName", "lockYN",
                "lockDecription", "receiveMedicineNo", "transNo"}) {
            row.addProperty(k, State.str(fee, k));
        }
        String opdDate = State.str(fee, "opdDate");
        row.addProperty("feesDate", fee.has("feesDate") ? State.str(fee, "feesDate") : opdDate);
        row.addProperty("feeeDate", fee.has("feeeDate") ? State.str(fee, "feeeDate") : opdDate);
        row.addProperty("payAmt", String.valueOf(amount(fee)));
        row.addProperty("chartNo", State.str(patient, "chartNo"));
        row.addProperty("patientName", State.str(patient, "name"));
        row.addProperty("idNum", State.str(patient, "id"));
        row.addProperty("birthday", Patients.rocBirthday(patient));
        row.add("AccountList", fee.get("AccountList"));
        return row;
    }

    /** What the patient owes for a fee: the sum of its PatientOwnAmt. */
    static int amount(JsonObject fee) {
        int sum = 0;
        for (JsonElement a : fee.getAsJsonArray("AccountList")) {
            sum += parseInt(State.str(a.getAsJsonObject(), "PatientOwnAmt"));
        }
        return sum;
    }

    /**
     * Checks payList ("clinicNo:amount,...") against the unpaid, unlocked fees (of the patient
     * idNum, where the call names one) and totalAmt against their sum plus extra; fills fees.
     * Null when payable, else why not.
     */
    private static String payable(JsonObject p, Request q, List<JsonObject> fees, int extra) {
        int sum = 0;
        for (String pair : q.str("payList").split(",")) {
            String[] part = pair.split(":");
            JsonObject fee = part.length == 2 ? fee(p, q.str("hospitalID"), part[0]) : null;
            if (fee == null || fee.get("paid").getAsBoolean() || "Y".equals(State.str(fee, "lockYN"))
                    || amount(fee) != parseInt(part[1]) || fees.contains(fee)) {
                return "繳費資料錯誤或已繳費";
            }
            if (q.param("idNum") != null && !State.str(fee, "idNum").equalsIgnoreCase(q.param("idNum"))) {
                return "繳費資料與身分不符";
            }
            fees.add(fee);
            sum += amount(fee);
        }
        return sum + extra == parseInt(q.str("totalAmt")) ? null : "繳費金額不符";
    }

    /** Marks the fees paid under one new transaction; {transNo, receiveMedicineNo}. */
    private static JsonObject settle(JsonObject p, List<JsonObject> fees) {
        JsonObject seq = obj(p, "sequence");
        int n = seq.has("trans") ? seq.get("trans").getAsInt() + 1 : 1;
        seq.addProperty("trans", n);
        Date now = new Date();
        String transNo = "T" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%05d", n);
        String medicineNo = String.valueOf(2000 + n);
        for (JsonObject fee : fees) {
            fee.addProperty("paid", true);
            fee.addProperty("transNo", transNo);
            fee.addProperty("transTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now));
            fee.addProperty("receiptNo", "R" + transNo.substring(1));
            fee.addProperty("receiveMedicineNo", medicineNo);
        }
        JsonObject row = new JsonObject();
        row.addProperty("transNo", transNo);
        row.addProperty("receiveMedicineNo", medicineNo);
        return row;
    }

    /** A new order awaiting payment on a page (card) or in the wallet app (twpay). */
    private static JsonObject order(JsonObject p, Request q, String kind) {
        JsonObject orders = obj(p, "orders");
        Date now = new Date();
        String id = "OD" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%06d", orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("orderID", id);
        order.addProperty("kind", kind);
        order.addProperty("hospitalID", q.str("hospitalID"));
        order.addProperty("payList", q.str("payList"));
        order.addProperty("idNum", q.str("idNum"));
        order.addProperty("totalAmt", q.str("totalAmt"));
        order.addProperty("time", new SimpleDateFormat("yyyyMMddHHmmss").format(now));
        order.addProperty("status", "N");
        orders.add(id, order);
        return order;
    }

    /**
     * The card issuer's page: charges the order only when a test set "creditCardPaid" to Y, then
     * sends the browser on to the return address with isSuccess and msg.
     */
    private static Reply cardPage(State s, JsonObject p, Request q) {
        JsonObject order = obj(p, "orders").getAsJsonObject(q.str("orderID"));
        String isSuccess = "N";
        String msg = "信用卡授權未完成";
        if (order == null || !"N".equals(State.str(order, "status"))) {
            msg = "訂單不存在或已處理";
        } else if ("Y".equals(s.flag("creditCardPaid"))) {
            List<JsonObject> fees = new ArrayList<>();
            for (String pair : State.str(order, "payList").split(",")) {
                fees.add(fee(p, State.str(order, "hospitalID"), pair.split(":")[0]));
            }
            settle(p, fees);
            order.addProperty("status", "Y");
            isSuccess = "Y";
            msg = "繳費成功";
        }
        String back = "https://" + HOST + "/pay/card/return?orderID=" + q.str("orderID") + "&isSuccess=" + isSuccess
                + "&msg=" + URLEncoder.encode(msg, StandardCharsets.UTF_8);
        return new Reply(302, "text/html; charset=utf-8",
                page("信用卡繳費", msg).getBytes(StandardCharsets.UTF_8)).header("Location", back);
    }

    private static String page(String title, String text) {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + Reply.esc(title)
                + "</title></head><body><p>" + Reply.esc(text) + "</p></body></html>";
    }

    private static JsonObject bank(JsonObject p, String bankNo) {
        for (JsonElement e : p.getAsJsonArray("banks")) {
            if (bankNo.equals(State.str(e.getAsJsonObject(), "bankNo"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject fee(JsonObject p, String hospitalID, String clinicNo) {
        for (JsonElement e : p.getAsJsonArray("fees")) {
            JsonObject fee = e.getAsJsonObject();
            if (clinicNo.equals(State.str(fee, "clinicNo")) && hospitalID.equals(State.str(fee, "hospitalID"))) {
                return fee;
            }
        }
        return null;
    }

    private static JsonObject obj(JsonObject p, String key) {
        if (!p.has(key)) {
            p.add(key, new JsonObject());
        }
        return p.getAsJsonObject(key);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonArray one(JsonObject row) {
        JsonArray out = new JsonArray();
        out.add(row);
        return out;
    }

    private static JsonObject ok(JsonArray list) {
        JsonObject out = new JsonObject();
        out.addProperty("isSuccess", "Y");
        out.addProperty("message", "");
        out.add("resultList", list);
        return out;
    }

    private static JsonObject fail(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("isSuccess", "N");
        out.addProperty("message", message);
        return out;
    }
}
