/*
 * Looks up patients and signing jobs through an HTTPS JSON service under API_URL and a SOAP
 * service whose addresses come from app resources, and runs each call off the main thread. Each
 * ...Async method posts onLoading to the main thread, runs the matching blocking method on the
 * thread pool, then posts onFinish followed by either onSuccess with the returned string or
 * onError with the thrown exception. The REST methods build a URL, get a configured connection
 * from one of two builders, and read the whole body through an overload of getHttpsJsonResponse.
 * The SOAP methods build a ksoap2 envelope, send it, and cut the answer out of the response text.
 * An instance's calls share the executor, the main-thread handler and the status code that counts
 * as success.
 */
package tw.com.valrolin.tpech.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.IdentificationCard;
import tw.com.valrolin.tpech.utility.LogUtils;

public class WebServiceConsent {
    /**
     * A cached pool starts a thread when none is idle and reuses idle ones, so several requests
     * from one instance can run at the same time.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever worker finished
     * the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String API_URL = "https://consentweb.tpech.gov.tw/api/public/";
    /**
     * Status code that the readers treat as success: only 201 reads the input stream, and any
     * other code reads the error stream.
     */
    private static int ResponseOK = 201;

    /**
     * onLoading is posted before the work is queued, so on the main queue it always runs before
     * onFinish. With a null callback the request still runs and its result is dropped.
     */
    public void verifyICCardNoAsync(Context context, String id, String birthday, String cardNo, ApiCallback callback) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoading();
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // verifyICCardNo rethrows its failures, so they reach onError, as do failures
                    // outside its try, such as a null context or a resource lookup.
                    String result = verifyICCardNo(context, id, birthday, cardNo);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                                callback.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same callback order as verifyICCardNoAsync, wrapped around getPatNo, which rethrows SOAP
     * failures so they reach onError.
     */
    public void getPatNoAsync(Context context, String id, String birthday, ApiCallback callback) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoading();
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = getPatNo(context, id, birthday);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                                callback.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same callback order, wrapped around createPatientAPToken. Network failures there come back
     * as an empty or partial string through onSuccess, not through onError.
     */
    public void createPatientAPTokenAsync(String chartNo, String birthday, ApiCallback callback) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoading();
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = createPatientAPToken(chartNo, birthday);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                                callback.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same callback order, wrapped around queryJob. The token is passed without the Bearer prefix,
     * because queryJob adds it.
     */
    public void queryJobAsync(String token , String signStatus, String jobStatus, ApiCallback callback){
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoading();
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = queryJob(token, signStatus, jobStatus);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                                callback.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same callback order, wrapped around getSigndocUrl. As with the other REST calls, a failed
     * request usually ends in onSuccess with an empty string.
     */
    public void getSigndocUrlAsync(String jobId, String token, ApiCallback callback){
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoading();
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = getSigndocUrl(jobId, token);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                                callback.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Holds a success flag, an id and an error message. The SOAP methods set errMsg on a local
     * instance but return only the result string.
     */
    public static class MyResponse {
        boolean isSuccess = false;
        String id;
        String errMsg;

        public MyResponse() {
        }
    }

    /**
     * Sends a GET, the connection's default method, with no Authorization header; chartNo and
     * birth go into the query exactly as given. If the URL cannot be opened, the builder returns
     * null, the reader's catch absorbs the resulting exception, and the result is an empty string.
     */
    public String createPatientAPToken(String chartNo, String birth) {
        String url = API_URL + "Z_tpech/create_patient_ap_token?corpno=tpech&chartno=" + chartNo + "&birth=" + birth;
        HttpsURLConnection conn= getHttpsURLConnection(url, null);
        return getHttpsJsonResponse(conn);
    }

    public String queryJob(String token,String signStatus, String jobstatus) {
        String url = API_URL + "Job/query_job";
        JSONObject jsonObject = new JSONObject();
        // Builds the filter body. The window runs from three months before now up to tomorrow,
        // both formatted as yyyy-MM-dd in the default locale.
        try {
            Calendar lastMonth = Calendar.getInstance();
            lastMonth.add(Calendar.MONTH, -3);
            SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            jsonObject.put("datefrom", datetimeFormat.format(lastMonth.getTime()));
            jsonObject.put("dateto", getTomorrowDate("yyyy-MM-dd"));
            jsonObject.put("signstatus", signStatus);
            jsonObject.put("jobstatus", jobstatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The prefix is added here because getHttpsJsonURLConnection sets the Authorization header
        // exactly as given.
        token = "Bearer " + token;
        // The connection is set up for POST with output enabled; the two-argument reader writes
        // the JSON body and then reads the reply.
        HttpsURLConnection conn = getHttpsJsonURLConnection(url, "POST", token);
        return getHttpsJsonResponse(conn, jsonObject);
    }

    /**
     * Sends a GET with a bearer token and returns the raw JSON body. jobId goes into the query
     * unchanged, and the other query values are fixed.
     */
    public String getSigndocUrl(String jobId, String token) {
        String url = API_URL + "Job/get_signdoc_url?jobid=" + jobId + "&expire=150&shorturl=Y&urlscheme=Y&urlredirect=Y&customurl=tpechreg://back";
        token = "Bearer " + token;
        HttpsURLConnection conn = getHttpsURLConnection(url, token);
        return getHttpsJsonResponse(conn);
    }

    /**
     * Sends the ID, birthday and card number to the SOAP method named by the WS22_1 resources, and
     * returns the trimmed result text. It returns an empty string when the service sends nothing
     * usable, and any exception inside the try is rethrown unchecked.
     */
    public String verifyICCardNo(Context context, String strPAT_IDNO, String strBirth, String icCardNo) {
        String strPATID_Type = "1";
        MyResponse webResponse = new MyResponse();
        String resultStr ="";
        SoapObject soapObject = new SoapObject(context.getResources().getString(R.string.service_name_space), context.getString(R.string.service_method_WS22_1));
        soapObject.addProperty("strPAT_IDNO", strPAT_IDNO);
        // ID type is "1" when IdentificationCard.verifyTaiwainID accepts the ID and "2" otherwise.
        if(IdentificationCard.verifyTaiwainID(strPAT_IDNO)) {
            strPATID_Type="1";
        }else{
            strPATID_Type="2";
        }
        soapObject.addProperty("strPATID_Type", strPATID_Type);
        soapObject.addProperty("strBithDay", strBirth);
        soapObject.addProperty("strICCardNo", icCardNo);
        LogUtils.d("verifyICCardNo ",soapObject.toString());
        // SOAP 1.2 envelope; dotNet makes ksoap2 use the encoding that .NET services expect.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapObject);

        MarshalBase64 marshal = new MarshalBase64();
        // Registers base64 marshalling so byte-array values can be written and read in this
        // envelope.
        marshal.register(envelope);
        try {
            // A new transport is built for each call from resource values, with port 443.
            MyHttpsTransportSE httpTransport = new MyHttpsTransportSE(context, "regapp", context.getResources().getString(R.string.service_domain), 443, context.getResources().getString(R.string.service_file), 15000);
            httpTransport.call(context.getString(R.string.service_soap_action_WS22_1), envelope);
            // The body text is read only when the envelope has a response; otherwise resultStr
            // stays empty and the method returns "".
            if (envelope.getResponse() != null) {
                resultStr = envelope.bodyIn.toString();
                LogUtils.d("result1", resultStr);
            }
            // Text that is empty or contains anyType{} ends as an empty result; any other text is
            // trimmed in the else branch below.
            if (!Objects.toString(resultStr, "").equals("") && !resultStr.isEmpty() && !resultStr.contains("anyType{}")) {
                if (resultStr.equals("") || resultStr.isEmpty() || resultStr.contains("anyType{}")) {
                    resultStr = "";
                    webResponse.errMsg = context.getString(R.string.no_data);

                } else {
                    // Keeps the text between the first '=' and the last ';', so
                    // "Result{value=A123; }" becomes "A123". If either character is missing,
                    // substring throws and the catch below rethrows it.
                    resultStr = resultStr.substring(resultStr.indexOf("=") + 1, resultStr.lastIndexOf(";"));
                }
            } else {
                resultStr = "";
            }
            return resultStr;
        } catch (Exception e) {
            LogUtils.d("@@@@", "Exception=" + e.getMessage());
            webResponse.errMsg = e.getMessage();
            // Failures are rethrown as an unchecked exception, so the async wrapper passes them
            // to onError, not onSuccess.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
    /**
     * Same request and trimming as verifyICCardNo, but it calls the method named by the _22
     * resources, always sends ID type "1", and sends no card number.
     */
    public String getPatNo(Context context, String strPAT_IDNO, String strBirth) {
        String strPATID_Type="1";
        MyResponse webResponse = new MyResponse();
        String resultStr ="";
        SoapObject soapObject = new SoapObject(context.getResources().getString(R.string.service_name_space), context.getString(R.string.service_method_22));
        soapObject.addProperty("strPAT_IDNO", strPAT_IDNO);
        soapObject.addProperty("strPATID_Type", strPATID_Type);
        soapObject.addProperty("strBithDay", strBirth);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapObject);

        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(envelope);
        try {
            MyHttpsTransportSE httpTransport = new MyHttpsTransportSE(context, "regapp", context.getResources().getString(R.string.service_domain), 443, context.getResources().getString(R.string.service_file), 15000);
            httpTransport.call(context.getString(R.string.service_soap_action_22), envelope);
            if (envelope.getResponse() != null) {
                resultStr = envelope.bodyIn.toString();
                LogUtils.d("result1", resultStr);
            }
            // An empty response or one containing anyType{} gives "" instead of a patient number.
            if (!Objects.toString(resultStr, "").equals("") && !resultStr.isEmpty() && !resultStr.contains("anyType{}")) {
                if (resultStr.equals("") || resultStr.isEmpty() || resultStr.contains("anyType{}")) {
                    resultStr = "";
                    webResponse.errMsg = context.getString(R.string.no_data);

                } else {
                    // Text between the first '=' and the last ';': "Result{strPatNo=0012345; }"
                    // gives "0012345". If either character is missing, substring throws, and the
                    // catch rethrows.
                    resultStr = resultStr.substring(resultStr.indexOf("=") + 1, resultStr.lastIndexOf(";"));
                }
            } else {
                resultStr = "";
            }
            return resultStr;
        } catch (Exception e) {
            LogUtils.d("@@@@", "Exception=" + e.getMessage());
            webResponse.errMsg = e.getMessage();
            // Rethrown unchecked so getPatNoAsync sends it to onError.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Opens a connection without connecting, so the method stays GET. The Authorization header is
     * set only for a non-null token. If parsing or opening fails, the error is logged and null is
     * returned, which the one-argument reader turns into an empty string.
     */
    public HttpsURLConnection getHttpsURLConnection(String strURL, String token) {
        Log.d("getHttpsURLConnection1", strURL);
        HttpsURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpsURLConnection) url.openConnection();
            if (token != null) {
                connection.setRequestProperty("Authorization", token);
            }
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // 15 s each for connecting and reading, compared with 10 s in
            // getHttpsJsonURLConnection.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
        } catch (Exception e) {
            Log.i("Error", "e = " + e);
        }
        Log.d("getHttpsURLConnection2", strURL);
        return connection;
    }

    /**
     * Calling getResponseCode is what sends the GET. Lines are joined with no separator, so a body
     * of "a" and "b" on two lines becomes "ab". Any exception, including a null connection or a
     * missing error stream, is printed, and the text read so far is returned, often "".
     */
    private String getHttpsJsonResponse(HttpsURLConnection con) {
        BufferedReader br = null;
        InputStream is = null;
        StringBuffer responseStr = new StringBuffer();
        String readLine = "";
        try {
            if (con.getResponseCode() == ResponseOK) { // read success
                is = con.getInputStream();
            } else { //read fail
                is = con.getErrorStream();
            }
            br = new BufferedReader(new InputStreamReader(is));
            while ((readLine = br.readLine()) != null) {
                responseStr.append(readLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the reader closes the response stream. disconnect in finally runs on both
            // the success and the failure path.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        return responseStr.toString();
    }

    /**
     * The body must be written before getResponseCode, because asking for the status ends the
     * request. The JSON is sent as UTF-8 bytes, and exceptions are printed so the text read so far
     * is returned.
     */
    private String getHttpsJsonResponse(HttpsURLConnection con, JSONObject j) {
        DataOutputStream wr = null;
        InputStream is = null;
        StringBuilder responseStr = new StringBuilder();
        String readLine = "";
        try {
            OutputStream os = con.getOutputStream();
            wr = new DataOutputStream(os);
            byte[] input = j.toString().getBytes(StandardCharsets.UTF_8);
            wr.write(input, 0, input.length);
            wr.flush();
            wr.close();
            os.close();

            // As in the one-argument reader, only 201 counts as success; any other code reads the
            // error stream.
            if (con.getResponseCode() == ResponseOK) { // read success
                is = con.getInputStream();
            } else { //read fail
                is = con.getErrorStream();
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while ((readLine = br.readLine()) != null) {
                responseStr.append(readLine);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return responseStr.toString();
    }
    /**
     * Sets up a request that sends a body: the method comes from type, and input and output are
     * both enabled. The Authorization header is set even when token is null. Errors are logged,
     * and whatever connection exists at that point is returned, or null if opening failed.
     */
    public HttpsURLConnection getHttpsJsonURLConnection(String url, String type, String token) {
        HttpsURLConnection connection = null;
        try {
            URL urlcon = new URL(url);
            connection = (HttpsURLConnection) urlcon.openConnection();
            connection.setRequestMethod(type);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Authorization", token);
            connection.setConnectTimeout(1000 * 10); // Connect timeout time
            connection.setReadTimeout(1000 * 10); // Read timeout time
        } catch (Exception e) {
            Log.e("Error_getRegHttpsJson", e.toString());
        }
        return connection;
    }

    /**
     * Formats the current time with the given pattern and the default locale.
     */
    public static String getNowTime(String format) {
        SimpleDateFormat datetimeFormat = new SimpleDateFormat(format, Locale.getDefault());
        return datetimeFormat.format(new Date());
    }

    /**
     * queryJob uses this as its dateto bound, one day past the current date. Calendar rolls the
     * day over, so the last day of a month becomes the first day of the next month.
     */
    public static String getTomorrowDate(String pattern) {
        // Create a date object with the current date
        Calendar c = Calendar.getInstance();
        // Move to next day
        c.add(Calendar.DATE, 1);
        // Get tomorrow's date from the calendar
        Date tomorrow = c.getTime();
        // Return tomorrow's date as a string using the specified pattern
        SimpleDateFormat sdf = new SimpleDateFormat(pattern,  Locale.getDefault());
        return sdf.format(tomorrow);
    }
}
