/*
 * Builds payment requests for a QR-code payment gateway. A payment string is percent-encoded by
 * encodeWithUpperHex, then encodeStr encrypts it along with a return URL, and both go into a map
 * with the merchant fields. verify hashes the sorted map values with a shared secret, and the
 * result is put back as verifyCode. checkOut turns the map into a self-submitting HTML form, while
 * getRequestBody builds an HTTP form body instead. verifyCode must be added only after verify
 * runs, because the hash covers every entry then in the map.
 */
package tw.com.valrolin.tpech.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class TWPay {

    /**
     * Base address of the form target; checkOut appends the method name, such as WebToAppReq.
     */
    static String url_prod = "https://www.focas.fisc.com.tw/FOCAS_WS/API20/QRP/V2/";
    static String url_test = "https://www.focas-test.fisc.com.tw/FOCAS_WS/API20/QRP/V2/";

    /**
     * Secret appended by the one-argument verify before hashing; getHTML passes its own value
     * instead.
     */
    static String verify_key = "YOUR_VERIFY_KEY";
    /**
     * AES key used by the two-argument encodeStr; the three-argument overload takes its key as a
     * parameter.
     */
    static byte[] key = hexStringToByteArray("YOUR_AES_KEY_HEX");
    static byte[] key2 = hexStringToByteArray("YOUR_AES_KEY_HEX");
    /**
     * Converted to bytes as the AES-CBC IV by both encodeStr overloads; it must stay 16 bytes or
     * cipher initialisation fails.
     */
    static String iv = "FOCASAPIFOCASAPI"; // 16 bytes


    /**
     * Builds the payment string from the inputs, encrypts it and a fixed return URL with the key
     * parsed from key_key, signs the fields with the given verify_key and returns an
     * auto-submitting form. The parameter verify_key and the local key shadow the static fields of
     * the same names.
     */
    public static String getHTML(String hospName, String account, String txnType, String orderNumber, String amount,
                                 String d3, String d4, String acqBank, String merchantId, String terminalId,
                                 String traceCode, String verify_key, String key_key) throws Exception {
        merchantId.substring(merchantId.length() - 4);
        merchantId.substring(3, 11);
        terminalId.substring(terminalId.length() - 5);

        //D11醫院代碼
        String p2 = "00," + acqBank + merchantId + terminalId + traceCode;

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        String payment_end_date = simpleDateFormat.format(calendar.getTime());

        // D1 is amount with two zeros appended, so an amount of 100 becomes 10000; D11 is the p2
        // string built above.
        String qrcode_str = "TWQRP://" + hospName + "/158/03/V1?D1=" + amount + "00" + "&D3=" + d3 + "&D4=" + d4 + "&D7=" + account + "&D11=" + p2;

        // Percent-encodes everything outside letters, digits and -_.~, including the colon and
        // slashes after TWQRP, before encryption.
        qrcode_str = encodeWithUpperHex(qrcode_str);

        //2. Encrypt parameter value

        byte[] key = hexStringToByteArray(key_key);

        // isReturn true gives a three-byte length header, false a two-byte one; both calls use the
        // same key.
        String encryptedRetURL = encodeStr("hospreg://twpay.hospital.example", true , key);
        String encryptedQRCode = encodeStr(qrcode_str, false , key);

        //3. Verify process

        Map<String, String> params = new HashMap<>();
        params.put("acqBank", acqBank);
        params.put("terminalId", terminalId);
        params.put("merchantId", merchantId);
        params.put("txnType", txnType);
        params.put("orderNumber", orderNumber);
        params.put("encRetURL", encryptedRetURL);
        params.put("encQRCode", encryptedQRCode);

        // Computed before verifyCode is put, so the hash covers only the seven fields above.
        String verifyCode = verify(params, verify_key);
        params.put("verifyCode", verifyCode);

        // 輸出所有參數和最終 HTML
        System.out.println("Payment parameters:");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            System.out.println(entry.getKey() + ": " + entry.getValue());
        }

        // autoClick true makes the page submit the form as soon as it loads.
        String htmlContent = checkOut("WebToAppReq", params, true);

        System.out.println("\nGenerated HTML:\n" + htmlContent);

        return htmlContent;

    }


    /**
     * Same flow as getHTML, but with fixed sample values and with the static key and verify_key
     * reached through the two-argument overloads, plus debug logging.
     */
    public static String getTestHTML() throws Exception {
        String t3 = String.valueOf(System.currentTimeMillis() / 1000);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 3);

// 格式化日期到 yyyyMMddHHmmss
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        String payment_end_date = simpleDateFormat.format(calendar.getTime());

        String qrcode_str= "TWQRP://範例醫院院本部/158/03/V1?D1=10000&D3=AQNJZohxVx4t&D4=20250918&D7=0042011987654323&D11=00,0070071000531260010560026905312839";

        Log.d("twpaytest qrcode_str", qrcode_str);

        qrcode_str = encodeWithUpperHex(qrcode_str);

        Log.d("twpaytest qrcode_str", qrcode_str);

        //2. Encrypt parameter value

        String encryptedRetURL = encodeStr("hospreg://twpay.hospital.example", true);

        String encryptedQRCode = encodeStr(qrcode_str, false);


        //3. Verify process
        Map<String, String> params = new HashMap<>();
        params.put("acqBank", "007");
        params.put("terminalId", "05600269");
        params.put("merchantId", "007100053126001");
        params.put("txnType", "03");
        params.put("orderNumber", "05600269");
        params.put("encRetURL", encryptedRetURL);
        params.put("encQRCode", encryptedQRCode);

        String verifyCode = verify(params);
        params.put("verifyCode", verifyCode);



        Log.d("twpaytest payment", params.toString());

        // 輸出所有參數和最終 HTML
        System.out.println("Payment parameters:");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            System.out.println(entry.getKey() + ": " + entry.getValue());
        }

        String htmlForm = checkOut("WebToAppReq", params, true);
        Log.d("twpaytest htmlForm", htmlForm);

        System.out.println("\nGenerated HTML:\n" + htmlForm);

        return htmlForm;
    }

    /**
     * Same flow as getTestHTML with a different fixed payment string and merchant id, and no
     * logging.
     */
    public static String getTestHTML3() throws Exception {
        String t3 = String.valueOf(System.currentTimeMillis() / 1000);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 3);

// 格式化日期到 yyyyMMddHHmmss
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        String payment_end_date = simpleDateFormat.format(calendar.getTime());

        String qrcode_str= "TWQRP://範例醫院第二院區/158/03/V1?D1=500000&D3=AXzhdB6Izzw3&D4=20241231&D7=0042011987654323&D11=00,00,0071000531260020560026905312607";
        qrcode_str = encodeWithUpperHex(qrcode_str);

        String encryptedRetURL = encodeStr("hospreg://twpay.hospital.example", true);
        String encryptedQRCode = encodeStr(qrcode_str, false);


        //3. Verify process
        Map<String, String> params = new HashMap<>();
        params.put("acqBank", "007");
        params.put("terminalId", "05600269");
        params.put("merchantId", "007100053126002");
        params.put("txnType", "03");
        params.put("orderNumber", "05600269");
        params.put("encRetURL", encryptedRetURL);
        params.put("encQRCode", encryptedQRCode);


        String verifyCode = verify(params);
        params.put("verifyCode", verifyCode);



        System.out.println("html2 Payment parameters:");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            System.out.println(entry.getKey() + ": " + entry.getValue());
        }

        String htmlForm = checkOut("WebToAppReq", params, true);

        System.out.println("\nGenerated HTML:\n" + htmlForm);
        return htmlForm;
    }

    /**
     * Same flow as getTestHTML3 with another fixed payment string, terminal and merchant id.
     */
    public static String getTestHTML2() throws Exception {
        String t3 = String.valueOf(System.currentTimeMillis() / 1000);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 3);

// 格式化日期到 yyyyMMddHHmmss
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        String payment_end_date = simpleDateFormat.format(calendar.getTime());

        String qrcode_str= "TWQRP://範例醫院第二院區/158/03/V1?D1=500000&D3=Ac6iPHoZHiN4&D4=20241231&D7=0042023888888886&D11=00,0070071000531260130560011605312607";
        qrcode_str = encodeWithUpperHex(qrcode_str);

        String encryptedRetURL = encodeStr("hospreg://twpay.hospital.example", true);
        String encryptedQRCode = encodeStr(qrcode_str, false);


        //3. Verify process
        Map<String, String> params = new HashMap<>();
        params.put("acqBank", "007");
        params.put("terminalId", "05600116");
        params.put("merchantId", "007100053126013");
        params.put("txnType", "03");
        params.put("orderNumber", "05600116");
        params.put("encRetURL", encryptedRetURL);
        params.put("encQRCode", encryptedQRCode);


        String verifyCode = verify(params);
        params.put("verifyCode", verifyCode);



        System.out.println("html2 Payment parameters:");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            System.out.println(entry.getKey() + ": " + entry.getValue());
        }

        String htmlForm = checkOut("WebToAppReq", params, true);

        System.out.println("\nGenerated HTML:\n" + htmlForm);
        return htmlForm;
    }

    /**
     * Prepares the same kind of signed fields as getTestHTML, but returns them as an OkHttp form
     * body for a direct POST instead of an HTML page.
     */
    public static RequestBody getRequestBody() throws Exception {
        String t3 = String.valueOf(System.currentTimeMillis() / 1000);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 3);

        // 格式化日期到 yyyyMMddHHmmss
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        String payment_end_date = simpleDateFormat.format(calendar.getTime());

        String qrcode_str= "TWQRP://範例醫院院本部/158/03/V1?D1=10000&D3=AQNJZohxVx4t&D4=20241231&D7=0042011987654323&D11=00,0070071000531260010560026905312833";
        String qrcode_strEncoded = encodeWithUpperHex(qrcode_str);

        String retURL = "https://google.com";
        // Unlike the HTML builders, this one percent-encodes the return URL before encrypting it.
        String retURLEncoded = encodeWithUpperHex(retURL);

        String encryptedRetURL = encodeStr(retURLEncoded, true);
        String encryptedQRCode = encodeStr(qrcode_strEncoded, false);


        //3. Verify process
        Map<String, String> params = new HashMap<>();
        params.put("acqBank", "007");
        params.put("terminalId", "05600269");
        params.put("merchantId", "007100053126001");
        params.put("txnType", "03");
        params.put("orderNumber", "05600269");
        params.put("encRetURL", encryptedRetURL);
        params.put("encQRCode", encryptedQRCode);

        String verifyCode = verify(params);
        params.put("verifyCode", verifyCode);

        // Copies exactly the eight fields covered by verifyCode, in a fixed order independent of
        // HashMap iteration.
        return new FormBody.Builder()
                .add("acqBank", params.get("acqBank"))
                .add("encQRCode", params.get("encQRCode"))
                .add("encRetURL", params.get("encRetURL"))
                .add("orderNumber", params.get("orderNumber"))
                .add("merchantId", params.get("merchantId"))
                .add("terminalId", params.get("terminalId"))
                .add("txnType", params.get("txnType"))
                .add("verifyCode", params.get("verifyCode"))
                .build();
    }

    /**
     * Emits a hidden HTML form that posts each map entry to url_prod plus method, as an input
     * named by the entry's key. Entries appear in the map's iteration order, which is unspecified
     * for a HashMap. Values are inserted verbatim, so callers pass URL-encoded text such as
     * encodeStr output.
     */
    static public String checkOut(String method, Map<String, String> payment, boolean autoClick) {
        StringBuilder builder = new StringBuilder();

        builder.append("<!doctype html>");
        builder.append("<html>");
        builder.append("<head><meta charset=\"utf-8\"></head>");
        builder.append("<body>");
        builder.append("<form name=\"twpay\" id=\"twpay\" method=\"post\"");
        builder.append(" action=\"");
        builder.append(url_prod);
        builder.append(method);
        builder.append("\" style=\"display:none;\">");

        for (Map.Entry<String, String> entry : payment.entrySet()) {
            builder.append("<input type=\"text\" name=\"")
                    .append(entry.getKey())
                    .append("\" value=\"")
                    .append(entry.getValue())
                    .append("\" type=\"hidden\">");
        }
        builder.append("</form>");
        builder.append("<script type=\"text/javascript\">");
        // Without autoClick the script block is empty, so the caller must submit the form itself.
        if (autoClick) {
            builder.append("document.getElementById(\"twpay\").submit();");
        }
        builder.append("</script>");
        builder.append("</body></html>");

        return builder.toString();
    }

    //2. Encrypt parameter value
    static public String encodeStr(String input, boolean isReturn, byte[] keyBytes) throws Exception {
        // 固定 IV
        byte[] iv = TWPay.iv.getBytes(StandardCharsets.UTF_8);

        // Builds the plaintext as a big-endian length header followed by the UTF-8 input and
        // zero-pads it to whole 16-byte blocks. It then encrypts with AES-CBC under keyBytes and
        // the fixed IV, prefixes 0x01 and returns Base64 text that is then URL-encoded.
        byte[] inputBytes = input.getBytes(StandardCharsets.UTF_8);
        int length = inputBytes.length;

        // 長度使用 2 個或 3 個 Byte（isReturn 用 6 Hex 字元，非 isReturn 用 4 Hex 字元）
        String lengthHex = String.format(isReturn ? "%06X" : "%04X", length);
        // For a length of 300 with isReturn false, %04X gives 012C and the header bytes 0x01 0x2C;
        // with isReturn, 00012C gives three bytes. A length above 0xFFFF (or 0xFFFFFF) yields a
        // longer hex string, of which only the leading bytes are copied.
        byte[] lengthBytes = TWPay.hexStringToByteArray(lengthHex);

        int offset = 0;
        int headerSize = isReturn ? 3 : 2;
        byte[] dataToEncrypt = new byte[headerSize + length];
        System.arraycopy(lengthBytes, 0, dataToEncrypt, offset, headerSize);
        offset += headerSize;
        System.arraycopy(inputBytes, 0, dataToEncrypt, offset, inputBytes.length);

        // 補零至 16 位元組的倍數
        int blockSize = 16;
        // The result is 1 to 16, and 16 means the data already fills whole blocks. For example, 2
        // header bytes plus 20 input bytes make 22, so 10 zero bytes extend it to 32; 30 input
        // bytes give exactly 32 and need none.
        int paddingLength = blockSize - (dataToEncrypt.length % blockSize);
        byte[] paddedData;
        if (paddingLength == 0 || paddingLength == blockSize) {
            paddedData = dataToEncrypt;
        } else {
            paddedData = Arrays.copyOf(dataToEncrypt, dataToEncrypt.length + paddingLength);
        }

        // 初始化 AES/CBC/NoPadding 加密器
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // NoPadding requires input that fills whole blocks, which the step above ensures; keyBytes
        // must be 16, 24 or 32 bytes long.
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // 加密
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] ciphertext = cipher.doFinal(paddedData);

        // 輸出 I || c
        byte[] result = new byte[1 + ciphertext.length];
        // The leading marker 0x01 separates this overload's output from the 0x02 written by the
        // two-argument overload.
        result[0] = 0x01;
        System.arraycopy(ciphertext, 0, result, 1, ciphertext.length);

        // Base64 編碼後再 URL 編碼
        String encoded = Base64.encodeToString(result, Base64.NO_WRAP);
        // URLEncoder turns Base64's +, / and = into %2B, %2F and %3D, so the value fits in a form
        // field.
        encoded = URLEncoder.encode(encoded, "UTF-8");
        return encoded;
    }

    /**
     * Same layout as the three-argument overload, but encrypts with the static key field and
     * writes 0x02 as the marker byte.
     */
    static public String encodeStr(String input, boolean isReturn) throws Exception {
        // 固定 IV
        byte[] iv = TWPay.iv.getBytes(StandardCharsets.UTF_8);

        byte[] inputBytes = input.getBytes(StandardCharsets.UTF_8);
        int length = inputBytes.length;

        // 長度使用 2 個或 3 個 Byte（isReturn 用 6 Hex 字元，非 isReturn 用 4 Hex 字元）
        String lengthHex = String.format(isReturn ? "%06X" : "%04X", length);
        byte[] lengthBytes = TWPay.hexStringToByteArray(lengthHex);

        int offset = 0;
        int headerSize = isReturn ? 3 : 2;
        byte[] dataToEncrypt = new byte[headerSize + length];
        System.arraycopy(lengthBytes, 0, dataToEncrypt, offset, headerSize);
        offset += headerSize;
        System.arraycopy(inputBytes, 0, dataToEncrypt, offset, inputBytes.length);

        // 補零至 16 位元組的倍數
        int blockSize = 16;
        int paddingLength = blockSize - (dataToEncrypt.length % blockSize);
        byte[] paddedData;
        if (paddingLength == 0 || paddingLength == blockSize) {
            paddedData = dataToEncrypt;
        } else {
            paddedData = Arrays.copyOf(dataToEncrypt, dataToEncrypt.length + paddingLength);
        }

        // 初始化 AES/CBC/NoPadding 加密器
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // 加密
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] ciphertext = cipher.doFinal(paddedData);

        // 輸出 I || c
        byte[] result = new byte[1 + ciphertext.length];
        result[0] = 0x02;
        System.arraycopy(ciphertext, 0, result, 1, ciphertext.length);

        // Base64 編碼後再 URL 編碼
        String encoded = Base64.encodeToString(result, Base64.NO_WRAP);
        encoded = URLEncoder.encode(encoded, "UTF-8");
        return encoded;
    }

    /**
     * Parses pairs of hex digits into bytes, in either letter case; an odd-length string gets a
     * leading 0, so ABC becomes 0x0A 0xBC.
     */
    public static byte[] hexStringToByteArray(String s) {
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Concatenates the map's values in ascending key order, appends verify_key, hashes the UTF-8
     * bytes with SHA-256 and returns 64 uppercase hex digits. Keys themselves are not hashed, and
     * a null value is appended as the text null.
     */
    static public String verify(Map<String, String> payment, String verify_key) throws Exception {
        String unsorted_raw_string = "";

        List<String> keys = new ArrayList<>(payment.keySet());
        // String order puts uppercase before lowercase; for the payment fields it gives acqBank,
        // encQRCode, encRetURL, merchantId, orderNumber, terminalId, txnType.
        Collections.sort(keys);

        for (String key : keys) {
            unsorted_raw_string += payment.get(key);
        }

        unsorted_raw_string += verify_key;

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hashedBytes = digest.digest(unsorted_raw_string.getBytes(StandardCharsets.UTF_8));

        StringBuilder hexString = new StringBuilder();
        for (byte b : hashedBytes) {
            // %02X formats a negative byte by its unsigned value, so -1 becomes FF.
            hexString.append(String.format("%02X", b));
        }

        return hexString.toString();
    }

    //3.1 Verify process Return String (SHA-256)
    static public String verify(Map<String, String> payment) throws Exception {
        // Same computation as the two-argument verify, using the static verify_key as the secret.
        String unsorted_raw_string = "";

        List<String> keys = new ArrayList<>(payment.keySet());
        Collections.sort(keys);

        for (String key : keys) {
            unsorted_raw_string += payment.get(key);
        }

        unsorted_raw_string += verify_key;

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hashedBytes = digest.digest(unsorted_raw_string.getBytes(StandardCharsets.UTF_8));

        StringBuilder hexString = new StringBuilder();
        for (byte b : hashedBytes) {
            hexString.append(String.format("%02X", b));
        }

        return hexString.toString();
    }

    /**
     * Percent-encodes every character except ASCII letters, digits and -_.~ as uppercase %XX of
     * its UTF-8 bytes. A space becomes %20 rather than the + produced by URLEncoder, and é becomes
     * %C3%A9.
     */
    public static String encodeWithUpperHex(String res){

        StringBuilder encodedResultQ = new StringBuilder(res.length() * 2);
        for (char c : res.toCharArray()) {
            if (
                    (c >= 'A' && c <= 'Z') ||
                            (c >= 'a' && c <= 'z') ||
                            (c >= '0' && c <= '9') ||
                            c == '-' || c == '_' || c == '.' || c == '~'
            ) {
                encodedResultQ.append(c);
            } else {
                byte[] utf8Bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                for (byte b : utf8Bytes) {
                    encodedResultQ.append('%');
                    encodedResultQ.append(String.format("%02X", b));
                }
            }
        }

        return encodedResultQ.toString();
    }

    /**
     * Stores val under transResUrl in the private twPayInfo preferences, writing an empty string
     * for null; apply saves in the background.
     */
    public static void setTransResUrl(Context context, String val) {
        SharedPreferences preferences = context.getSharedPreferences("twPayInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            if (val == null) val = "";
            editor.putString("transResUrl", val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Returns the value saved by setTransResUrl, or an empty string if nothing was saved.
     */
    public static String getTransResUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("twPayInfo", Context.MODE_PRIVATE);
        return preferences.getString("transResUrl", "");
    }
}
