/*
 * Sends a form-encoded POST request to a web service and returns the reply body as text. The
 * service classes build their endpoint from getFmsURL plus a method name and pass ready-made
 * parameters to httpConnectionPost. The request body is written and closed before the response is
 * read. Reply lines are joined with a carriage return after each one. Any failure is logged and
 * swallowed, so callers get whatever text was collected, often an empty string, and must detect
 * errors when they parse it.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CMyHttpPost {

    /**
     * Base address used by every request; service method names are appended to it as a path
     * segment, e.g. "/GetFmsInfo".
     */
    public static String strFMSURL = "https://fms.example/services/FMS.asmx";
    public static String strFMSURLTest = "https://fms.example/services/FMS.asmx";

    public static String getFmsURL() {
        return strFMSURL;
    }

    /**
     * content is written verbatim, so the caller must already have it in name=value&name=value
     * form. The result is never null but may be empty or partial.
     */
    public static String httpConnectionPost(String url ,String content) {
        HttpURLConnection connection = null;
        DataOutputStream output = null;
        InputStream input = null;
        StringBuilder response = new StringBuilder();

        try{
            // Prepare URL
            URL urlObject = new URL(url);
            // Create a HttpURLConnection object
            connection = (HttpURLConnection)urlObject.openConnection();
            // Set header
            connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);//<-----防止網路未通上當機
            connection.setReadTimeout(10000);//<-----防止網路未通上當機
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Get the output stream of the HttpURLConnection object
            OutputStream outputStream = connection.getOutputStream();
            output = new DataOutputStream(outputStream);
            // Send post data to server. post required format: user=tester&passwd=test
            output.write(content.getBytes("UTF-8"));
            output.flush();
            // The body must be complete and the stream closed before getInputStream, which is what
            // sends the request and waits for the reply.
            output.close();
            outputStream.close();
            // Get the content
            input = connection.getInputStream();
            // No charset is given, so the reply is decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line;
            while((line = reader.readLine()) != null) {
                response.append(line);
                // Line breaks are replaced by '\r', so "a\nb" comes back as "a\rb\r"; JSON parsers
                // treat this as whitespace.
                response.append('\r');
            }
            reader.close();
        }
        catch (Exception e)
        {
            // HttpURLConnection throws an IOException from getInputStream for error statuses, so a
            // server error ends here too and the caller sees an empty or partial string.
            Log.e("Error", e.toString());
            e.printStackTrace();
        }
        finally {
            // Runs on both the success path and the failure path, so the connection is released
            // either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response.toString();
    }
}
