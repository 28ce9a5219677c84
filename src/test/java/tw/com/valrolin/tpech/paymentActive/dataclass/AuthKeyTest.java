// The authKey rule of the payment service: the key CMD5.getAuthKey2 builds over a call's fields
// is taken, a key over other fields is refused.
package tw.com.valrolin.tpech.paymentActive.dataclass;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AuthKeyTest {

    @Test
    public void theKeyTheAppBuildsIsTakenAndAKeyOverOtherFieldsRefused() throws Exception {
        Application app = Host.install();
        StandIn.ensureStarted();
        CCallWebServices service = new CCallWebServices();
        CBankList[] banks = service.GetBankList(app, "TPG", "zh-TW", "1");
        assertEquals("", service.strErrorID);
        assertEquals("004", banks[0].bankNo);

        JSONObject call = new JSONObject().put("hospitalID", "TPG").put("language", "zh-TW").put("flag", "1")
                .put("authKey", CMD5.getAuthKey2("TPFzh-TW"));
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://webservice.example/services/bank2.asmx/GetBankList").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(call.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("N", answer.getString("isSuccess"));
    }
}
