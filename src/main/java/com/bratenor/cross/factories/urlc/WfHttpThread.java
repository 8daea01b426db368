/*
 * Runs one HTTP or HTTPS request and streams the outcome to a receiver callback, then reports a
 * final result code. onRun picks the plain or TLS path from the URL prefix. Each path can bind the
 * connection to a captive-portal or Wi-Fi network, opens the connection with timeouts, and applies
 * headers and the method; for POST it streams the body from the supplier. It then reports the
 * response code, each header and each body chunk to the receiver. Any callback decision other than
 * continue, or a thread interrupt, throws the inner cancel exception, and every exception is
 * mapped into m_result, which OnComplete always receives.
 */
package com.bratenor.cross.factories.urlc;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.bratenor.cross.factories.net.WfHttpMethod;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfHttpDataSupplierItf;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NoHttpResponseException;

public class WfHttpThread extends WeFiRunnable
{
    private static final String TAG = "WfHttpThread";
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WF_HTTP_THREAD);

    private String                              m_url;
    private WfHttpMethod                        m_method;
    private String                              m_contentType;
    private WfHttpDataSupplierItf               m_dataSupplier;
    private WfHttpDataReceiverItf               m_dataReceiver;
    /**
     * Used in milliseconds as both the connect and the read timeout, each applied separately;
     * URLConnection treats 0 as no timeout and throws on a negative value.
     */
    private int                                 m_timeout;
    private boolean                             m_followRedirect;
    private WfUnknownItf                        m_context;
    /**
     * Final status handed to OnComplete; only processContent sets it to OK, after the whole body
     * was read, and every other path leaves or sets an error value.
     */
    private TWfHttpResult                       m_result;

    /**
     * Headers appended with addRequestProperty after m_setProperties is applied, so a name present
     * in both lists is sent with both values.
     */
    private ArrayList<WfHttpClient.HeaderProperty>           m_addProperties;
    /**
     * Headers applied first with setRequestProperty, which replaces any earlier value for the same
     * name.
     */
    private ArrayList<WfHttpClient.HeaderProperty>           m_setProperties;
    private boolean                             m_addExtraInfo;
    /**
     * When false, the send methods try to bind the connection to a captive-portal network, then a
     * Wi-Fi network, before falling back to the default route; the constructor always overwrites
     * this initial value.
     */
    private boolean m_use_active_network = true;


    /**
     * Stores the request settings without opening any connection; the work happens only when onRun
     * is executed, and the result starts as a general error so that any early failure is reported
     * as one.
     */
    public WfHttpThread(
            WfHttpMethod method,
            boolean followRedirect,
            String url,
            String contentType,
            WfHttpDataSupplierItf dataSupplier,
            WfHttpDataReceiverItf dataReceiver,
            int timeoutMilli,
            Object platformData,
            WfUnknownItf context,
            ArrayList<WfHttpClient.HeaderProperty> addProperties,
            ArrayList<WfHttpClient.HeaderProperty> setProperties,
            boolean addExtraInfo,
            boolean useActiveNetwork) throws WfException
    {
        super(null, "WfHttpThread");

        Log.d(TAG, "url = " + url  + "  " + WeFiUtil.getStackTraceStr());

        m_method = method;
        m_followRedirect = followRedirect;
        m_url = url;
        m_contentType = contentType;
        m_dataSupplier = dataSupplier;
        m_dataReceiver = dataReceiver;
        m_timeout = timeoutMilli;
        m_context = context;

        m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;

        m_addProperties = addProperties;
        m_setProperties = setProperties;
        m_addExtraInfo = addExtraInfo;
        m_use_active_network = useActiveNetwork;
        // Cached here for the network lookups and the HTTPS client; prepareClient fetches the
        // manager again instead of using this field.
        m_CM = SingleWeFiApp.getInstance().ConnMgr();
    }

    private ConnectivityManager m_CM;

    @Override
    public void onRun()
    {
        Log.d(TAG, "onRun - 1");
        if (m_url == null || !m_url.startsWith("https"))
        {
            Log.d(TAG, "onRun - 3");
            sendHttpRequest();
            Log.d(TAG, "onRun - 4");
        }
        else
        {
            Log.d(TAG, "IssueHttpPostEx - 2");
            WfLog.Debug("SvcDtct", "https Request not checking cert ");
            Log.d("TAG", "====HTTPS");
            sendHttpsRequest();
            Log.d(TAG, "onRun - 2");
        }
    }

    private void sendHttpRequest()
    {
        long startTime = WeFiTimeType.currentTimeMillis();
        long countBytes = 0;
        HttpURLConnection urlc = null;

        try
        {
            Log.d(TAG, "sendHttpRequest - 1");
            LOG.d("<WfHttpThread> starting http: method=", m_method, ", url=", m_url);
            Log.d("TAG" ,"===== HTTP method:" + m_method);
            Log.d("TAG" ,"===== HTTP m url:" + m_url);

            // A null network means the default active network; if neither a captive nor a Wi-Fi
            // network is found, the request still falls back to the default route even though the
            // active network was not requested.
            Network captiveNet = null;
            if (!m_use_active_network)
            {
                captiveNet = getCaptiveNetwork();
                if (null == captiveNet)
                    captiveNet = getWiFiNetwork();
            }
            urlc = prepareClient(m_url, captiveNet);

            urlc = prepareRequest(urlc);
            Log.d("TAG" ,"===== HTTP  urlc:" +urlc.getURL());

            // Reading the header fields sends the request and reads the response headers, so every
            // request property and any POST body must already be set before this loop; the later
            // connect() then finds the connection already open.
            if(urlc != null )
            {
                for (Map.Entry<String, List<String>> entry : urlc.getHeaderFields().entrySet())
                {
                    {
                        Log.d("TAG" ,"===== HTTP  urlc header:" +entry.getKey() + ":" +entry.getValue().get(0));
                    }
                }
            }

            if (urlc != null)
            {
                WfLog.Debug("SvcDtct", "http Request sent: " + m_url);
                Log.d(TAG, "sendHttpRequest - 10");
                // actual connect
                urlc.connect();

                // A thread interrupt turns into WeFiHttpCancelException here, unwinding to the
                // cancel handler, which reports a general error.
                checkIfThreadCancelled();
                // get response code only to check for connection problems
                if (urlc.getResponseMessage() != null)
                {
                    int responseCode = urlc.getResponseCode();
                    Log.d(TAG, "sendHttpRequest - 10 - ResponseCode = " + responseCode);

                    LOG.d("WfHttpThread received ResponseCode=", responseCode);

                    // The receiver sees the status code before any header or body; any decision
                    // other than HPD_CONTINUE aborts before headers are delivered.
                    THttpProgressDecision returnCodeDecision = m_dataReceiver.HttpDataReceiver_OnReturnCode(responseCode, this.m_url, m_context);
                    checkIfCallackCancelled(returnCodeDecision);

                    // Headers are delivered before the body, and m_result becomes OK only if
                    // processContent reads the body to its end.
                    processHeaders(urlc.getHeaderFields());
                    countBytes = processContent(urlc);
                    Log.d(TAG, "sendHttpRequest - 20");
                }
            }
            else
            {
                // error creating request
                LOG.e("<WfHttpThread> error creating request");
                Log.d(TAG, "sendHttpRequest - 30 - error creating request");
            }
        } catch (WeFiHttpCancelException cancelE)
        {
            Log.d(TAG, "sendHttpRequest - WeFiHttpCancelException");
            LOG.i("<WfHttpThread> cancel url: ", m_url);
            // A cancellation, whether by interrupt or by callback, is reported to OnComplete as a
            // general error rather than as a separate status.
            m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
        }
        catch (NoHttpResponseException noHttpRespE)
        {
            Log.d(TAG, "sendHttpRequest - NoHttpResponseException");
            LOG.e("<WfHttpThread> connect timeout url: ", m_url, " error: ", noHttpRespE);
            m_result = TWfHttpResult.WF_HTTP_TIMEOUT;
        }
        catch (SocketTimeoutException timeE)
        {
            Log.d(TAG, "sendHttpRequest - SocketTimeoutException");
            LOG.e("<WfHttpThread> socket timeout url: ", m_url, " error: ", timeE);
            m_result = TWfHttpResult.WF_HTTP_TIMEOUT;
        }
        catch (ConnectException connE)
        {
            // ConnectException is a subclass of SocketException, so this handler has to stay above
            // the SocketException handler or Java would reject the unreachable catch.
            Log.d(TAG, "sendHttpRequest - ConnectException");
            LOG.e("<WfHttpThread> connect url: ", m_url, " error: ", connE);
            m_result = TWfHttpResult.WF_HTTP_CONNECTION_REFUSED;
        }
        catch (UnknownHostException uhE)
        {
            Log.d(TAG, "sendHttpRequest - UnknownHostException");
            LOG.e("<WfHttpThread> unknown host url: ", m_url, " error: ", uhE, WeFiUtil.getStackTraceStr(1));
            m_result = TWfHttpResult.WF_HTTP_UNRESOLVED_HOST;
        }
        catch (SocketException socketE)
        {

            Log.d(TAG, "sendHttpRequest - SocketException");
            // The cause text is lowercased with a fixed locale and searched for timeout wording;
            // for example a cause printed as "java.net.SocketTimeoutException: connect timed out"
            // matches "timeout" and yields WF_HTTP_TIMEOUT, while any other cause, or none, yields
            // a general error.
            boolean logAsGeneralError = true;
            if (socketE.getCause() != null) {
                String errMsg = socketE.getCause().toString().toLowerCase(Locale.US);
                if (errMsg.contains("timedout") || errMsg.contains("timeout") || errMsg.contains("timed out"))
                {
                    LOG.e("<WfHttpThread> socket timeout url: ", m_url, " error: ", socketE);
                    m_result = TWfHttpResult.WF_HTTP_TIMEOUT;
                    logAsGeneralError = false;
                }

            }
            if (logAsGeneralError)
            {
                logGeneralError(socketE);
                m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
            }
        }
        catch (Throwable e)
        {
            Log.d(TAG, "sendHttpRequest - Throwable");
            logGeneralError(e);

            m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
        }
        finally
        {
            // OnComplete runs exactly once per request on every path, including cancel and
            // failure, and before the connection is disconnected.
            if (m_dataReceiver != null)
            {
                m_dataReceiver.HttpDataReceiver_OnComplete(m_result, m_context);
            }

            if (urlc != null)
            {

                urlc.disconnect();
            }

            long endTime = WeFiTimeType.currentTimeMillis();
            LOG.d("<WfHttpThread> ending http url: ", m_url, " countBytes= ", countBytes, " took: ",
                    (endTime - startTime), " miliseconds");
        }
    }



    /**
     * Same flow and error mapping as sendHttpRequest, but with the HTTPS client and request
     * builders; a change to one path usually has to be mirrored in the other.
     */
    private void sendHttpsRequest()
    {
        long startTime = WeFiTimeType.currentTimeMillis();
        long countBytes = 0;

        HttpsURLConnection urlc = null;
        try {

            Log.d(TAG, "sendHttpsRequest - 1");
            LOG.d("<WfHttpThread> starting http: method=", m_method, ", url=", m_url);
            Log.d(TAG ,"===== HTTPs method:" + m_method);
            Log.d("TAG" ,"===== HTTPs m url:" + m_url);
            WfLog.Debug("SvcDtct", "<WfHttpThread> starting http: method=" + m_method + "url=" + m_url);

            Network captiveNet = null;
            if (!m_use_active_network)
            {
                captiveNet = getCaptiveNetwork();
                if (null == captiveNet)
                    captiveNet = getWiFiNetwork();
            }
            // The cast inside prepareClientHttps succeeds because onRun only sends URLs beginning
            // with "https" here.
            urlc = prepareClientHttps(m_url, captiveNet);

            urlc = prepareRequestHttps(urlc);
            Log.d("TAG" ,"===== HTTPs  urlc:" +urlc.getURL());

            if (urlc != null)
            {
                for (Map.Entry<String, List<String>> entry : urlc.getHeaderFields().entrySet())
                {
                    {
                        Log.d("TAG" ,"===== HTTPs  urlc header:" +entry.getKey() + ":" +entry.getValue().get(0));
                    }
                }
            }



            if (urlc != null)
            {
                WfLog.Debug("SvcDtct", "http Request sent: " + m_url);
                Log.d(TAG, "sendHttpsRequest - 10 -  url = " + m_url );
                // actual connect
                urlc.connect();
                checkIfThreadCancelled();
                // get response code only to check for connection problems
                if (urlc.getResponseMessage() != null)
                {
                    int responseCode = urlc.getResponseCode();
                    Log.d(TAG, "sendHttpsRequest - 10 - ResponseCode = "  + responseCode);

                    LOG.d("WfHttpThread received ResponseCode=", responseCode);

                    THttpProgressDecision returnCodeDecision = m_dataReceiver.HttpDataReceiver_OnReturnCode(responseCode, m_url, m_context);

                    // Any non-continue decision here stops before headers or body are read,
                    // leaving m_result at its error value.
                    checkIfCallackCancelled(returnCodeDecision);

                    processHeaders(urlc.getHeaderFields());
                    countBytes = processContent(urlc);
                    Log.d(TAG, "sendHttpsRequest - 20.   countBytes = " + countBytes);
                }
            }
            else
            {
                // error creating request
                LOG.e("<WfHttpThread> error creating request");
                Log.d(TAG, "sendHttpsRequest - 30 - error creating request");
            }
        }
        catch (WeFiHttpCancelException cancelE)
        {
            Log.d(TAG, "sendHttpsRequest - WeFiHttpCancelException");
            LOG.i("<WfHttpThread> cancel url: ", m_url);
            m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
        }
        catch (NoHttpResponseException noHttpRespE)
        {
            Log.d(TAG, "sendHttpsRequest - NoHttpResponseException");
            LOG.e("<WfHttpThread> connect timeout url: ", m_url, " error: ", noHttpRespE);
            m_result = TWfHttpResult.WF_HTTP_TIMEOUT;
        }
        catch (SocketTimeoutException timeE)
        {
            Log.d(TAG, "sendHttpsRequest - SocketTimeoutException");
            LOG.e("<WfHttpThread> socket timeout url: ", m_url, " error: ", timeE);
            m_result = TWfHttpResult.WF_HTTP_TIMEOUT;
        }
        catch (ConnectException connE)
        {
            Log.d(TAG, "sendHttpsRequest - ConnectException");
            LOG.e("<WfHttpThread> connect url: ", m_url, " error: ", connE);
            m_result = TWfHttpResult.WF_HTTP_CONNECTION_REFUSED;
        }
        catch (UnknownHostException uhE)
        {
            Log.d(TAG, "sendHttpsRequest - UnknownHostException " + WeFiUtil.getStackTraceStr(1));
            LOG.e("<WfHttpThread> unknown host url: ", m_url, " error: ", uhE);
            m_result = TWfHttpResult.WF_HTTP_UNRESOLVED_HOST;
        }
        catch (SocketException socketE)
        {

            Log.d(TAG, "sendHttpsRequest - SocketException");
            boolean logAsGeneralError = true;
            if (socketE.getCause() != null) {
                String errMsg = socketE.getCause().toString().toLowerCase(Locale.US);
                if (errMsg.contains("timedout") || errMsg.contains("timeout") || errMsg.contains("timed out"))
                {
                    LOG.e("<WfHttpThread> socket timeout url: ", m_url, " error: ", socketE);
                    m_result = TWfHttpResult.WF_HTTP_TIMEOUT;
                    logAsGeneralError = false;
                }

            }
            if (logAsGeneralError)
            {
                logGeneralError(socketE);
                m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
            }
        }
        catch (Throwable e)
        {
            Log.d(TAG, "sendHttpsRequest - Throwable");
            logGeneralError(e);

            m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
        }
        finally
        {
            if (m_dataReceiver != null)
            {
                m_dataReceiver.HttpDataReceiver_OnComplete(m_result, m_context);
            }

            if (urlc != null)
            {

                urlc.disconnect();
            }

            long endTime = WeFiTimeType.currentTimeMillis();


            LOG.d("<WfHttpThread> ending http url: ", m_url, " countBytes= ", countBytes, " took: ",
                    (endTime - startTime), " miliseconds" + " m_result = " + m_result);
        }
    }


    /**
     * Applies set headers, then add headers, then the method; the order matters because headers
     * and the method can no longer change once a POST body opens the output stream.
     */
    private HttpsURLConnection prepareRequestHttps(HttpsURLConnection urlc) throws IOException, WfException {
        if (urlc != null)
        {
            if (m_setProperties != null)
            {
                for (WfHttpClient.HeaderProperty headProp : m_setProperties)
                {
                    urlc.setRequestProperty(headProp.field, headProp.newValue);
                    LOG.d("<WfHttpThread> setRequestProperty key: ", headProp.field, " value: ", headProp.newValue);

                }
            }

            if (m_addProperties != null)
            {
                for (WfHttpClient.HeaderProperty headProp : m_addProperties)
                {
                    urlc.addRequestProperty(headProp.field, headProp.newValue);
                    LOG.d("<WfHttpThread> addRequestProperty key: ", headProp.field, " value: ", headProp.newValue);

                }
            }

            // POST sets the method before the body is written, since getOutputStream connects and
            // the method is fixed from then on; an unsupported method only logs, leaving the
            // connection's default method, GET.
            switch (m_method)
            {
                case HTTP_GET:
                    urlc.setRequestMethod("GET");
                    break;
                case HTTP_POST:
                    urlc.setRequestMethod("POST");
                    urlc = preparePostRequestHttps(urlc);
                    break;
                default:
                    LOG.w("<WfHttpThread> unsupported http request");
                    break;
            }
        }

        return urlc;
    }

    /**
     * Opens the connection on the given network when one is passed and the API level is at least
     * Lollipop, otherwise on the default route, then sets both timeouts and the redirect policy;
     * an IOException, including a malformed URL, makes it return null.
     */
    private HttpsURLConnection prepareClientHttps(String url, Network nw)
    {
        HttpsURLConnection urlc = null;
        NetworkInfo nwInfo = null;
        String usedNetwork = "";

        try
        {
            // The connection keeps the default socket factory and hostname verifier, which check
            // certificates against the system trust store.
            ConnectivityManager conManager = m_CM;
            if (nw != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                nwInfo = conManager.getNetworkInfo(nw);
                usedNetwork = "Selected";
                // Network.openConnection binds the socket to that network, so traffic does not
                // follow the system default route.
                urlc = (HttpsURLConnection) nw.openConnection( new URL(url));
            }
            else
            {
                nwInfo = conManager.getActiveNetworkInfo();
                usedNetwork = "Active";

                urlc = (HttpsURLConnection) new URL(url).openConnection();
            }

            LOG.i("<WfHttpThread> prepareClient (", usedNetwork,"): API=", Build.VERSION.SDK_INT,", useActive=",
                    m_use_active_network, ", follow=", m_followRedirect, ", network: ", nwInfo, ", url=", url);



            urlc.setConnectTimeout(m_timeout);
            urlc.setReadTimeout(m_timeout);
            urlc.setInstanceFollowRedirects(m_followRedirect);
        }
        catch (IOException e)
        {
            LOG.e("<WfHttpThread> Error checking internet connection: ", e, " ",
                    usedNetwork , m_use_active_network, m_followRedirect, nwInfo, url);
            return null;
        }
        return urlc;
    }


    /**
     * Logs the error and then walks its cause chain; because the counter is checked after each
     * cause is logged, up to twelve causes are printed before "...", and the cap also stops a
     * chain that loops back on itself.
     */
    private void logGeneralError(Throwable e)
    {
        int count = 0;
        final int COUNT_MAX = 10;
        Log.e("<WfHttpThread>", "general error: " + e);
        LOG.e("<WfHttpThread> general error: ", m_url, " error: ", e);

        while ((e = e.getCause()) != null)
        {
            LOG.e("<WfHttpThread>   caused by: ", e);
            if (count > COUNT_MAX)
            {
                LOG.e("<WfHttpThread>   caused by: ...");
                break;
            }
            count++;
        }
    }


    /**
     * Plain-connection twin of prepareClientHttps with the same network choice, timeouts and null
     * return on IOException.
     */
    private HttpURLConnection prepareClient(String url, Network nw)
    {
        HttpURLConnection urlc = null;
        NetworkInfo nwInfo = null;
        String usedNetwork = "";
        try
        {
            ConnectivityManager conManager = SingleWeFiApp.getInstance().ConnMgr();
            if (nw != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                nwInfo = conManager.getNetworkInfo(nw);
                usedNetwork = "Selected";
                urlc = (HttpURLConnection) nw.openConnection( new URL(url));
            }
            else
            {

                nwInfo = conManager.getActiveNetworkInfo();
                usedNetwork = "Active";

                urlc = (HttpURLConnection) new URL(url).openConnection();
            }

            LOG.i("<WfHttpThread> prepareClient (", usedNetwork,"): API=", Build.VERSION.SDK_INT,", useActive=",
                    m_use_active_network, ", follow=", m_followRedirect, ", network: ", nwInfo, ", url=", url);

            urlc.setConnectTimeout(m_timeout);
            urlc.setReadTimeout(m_timeout);
            urlc.setInstanceFollowRedirects(m_followRedirect);
        }
        catch (IOException e)
        {
            LOG.e("<WfHttpThread> Error checking internet connection: ", e, " ",
                    usedNetwork , m_use_active_network, m_followRedirect, nwInfo, url);
            return null;
        }

        return urlc;
    }

    /**
     * Returns its argument unchanged when it is null, so a failed prepareClient result passes
     * straight through.
     */
    private HttpURLConnection prepareRequest(HttpURLConnection urlc) throws WfException, IOException
    {
        if (urlc != null)
        {
            // Set properties go first so that add properties can append extra values; for example
            // setting Accept to a and adding Accept b sends both values.
            if (m_setProperties != null)
            {
                for (WfHttpClient.HeaderProperty headProp : m_setProperties)
                {
                    urlc.setRequestProperty(headProp.field, headProp.newValue);
                    LOG.d("<WfHttpThread> setRequestProperty key: ", headProp.field, " value: ", headProp.newValue);

                }
            }

            if (m_addProperties != null)
            {
                for (WfHttpClient.HeaderProperty headProp : m_addProperties)
                {
                    urlc.addRequestProperty(headProp.field, headProp.newValue);
                    LOG.d("<WfHttpThread> addRequestProperty key: ", headProp.field, " value: ", headProp.newValue);

                }
            }

            switch (m_method)
            {
                case HTTP_GET:
                    urlc.setRequestMethod("GET");
                    break;
                case HTTP_POST:
                    urlc.setRequestMethod("POST");
                    urlc = preparePostRequest(urlc);
                    break;
                default:
                    LOG.w("<WfHttpThread> unsupported http request");
                    break;
            }
        }

        return urlc;
    }

    /**
     * Streams the body in 1024-byte parts until either a part comes back shorter than the buffer
     * or the announced total is used up; for a total of 2500 the parts are 1024, 1024 and 452, and
     * for 2048 two full parts end it.
     */
    private HttpsURLConnection preparePostRequestHttps(HttpsURLConnection urlc) throws WfException, IOException {

        urlc.setDoInput(true);
        if (m_contentType != null)
        {
            // set content type
            urlc.setRequestProperty("Content-Type", m_contentType);
            LOG.d("<WfHttpThread> setRequestProperty key: Content-Type", " value: ", m_contentType);
        }

        if (m_dataSupplier != null)
        {
            int contentSize = m_dataSupplier.HttpDataSupplier_GetTotalDataLength();

            // Opening the output stream sends the request line and headers, which is why the
            // Content-Type header is set just before it.
            OutputStream os = urlc.getOutputStream();

            byte[] sendBuffer = new byte[1024];

            // A total of zero or less writes nothing, but the output stream above is still opened
            // and closed.
            while (contentSize > 0)
            {
                int count = m_dataSupplier.HttpDataSupplier_GetNextDataPart(sendBuffer, sendBuffer.length);
                if (count < 1024) {
                    contentSize = 0;
                }
                else {
                    contentSize -= count;
                }
                os.write(sendBuffer, 0, count);
            }
            os.flush();
            os.close();
        }

        return urlc;
    }

    /**
     * Plain-connection copy of preparePostRequestHttps with the same chunking rule; unlike the
     * other helpers it has package rather than private access.
     */
    HttpURLConnection preparePostRequest(HttpURLConnection urlc) throws WfException, IOException {

        urlc.setDoInput(true);
        if (m_contentType != null)
        {
            // set content type
            urlc.setRequestProperty("Content-Type", m_contentType);
            LOG.d("<WfHttpThread> setRequestProperty key: Content-Type", " value: ", m_contentType);
        }

        if (m_dataSupplier != null)
        {
            int contentSize = m_dataSupplier.HttpDataSupplier_GetTotalDataLength();

            OutputStream os = urlc.getOutputStream();

            byte[] sendBuffer = new byte[1024];

            while (contentSize > 0)
            {
                int count = m_dataSupplier.HttpDataSupplier_GetNextDataPart(sendBuffer, sendBuffer.length);
                if (count < 1024) {
                    contentSize = 0;
                }
                else {
                    contentSize -= count;
                }
                os.write(sendBuffer, 0, count);
            }
            os.flush();
            os.close();
        }

        return urlc;
    }

    /**
     * Forwards each response header to the receiver, joining multiple values with ", ", so values
     * a and b arrive as "a, b"; an empty value list arrives as an empty string.
     */
    private void processHeaders(Map<String, List<String>> map) throws WeFiHttpCancelException
    {
        // read headers if passed
        if (map != null)
        {
            for (Map.Entry<String, List<String>> entry : map.entrySet())
            {
                // The status line is stored under a null key in the header map, so this check
                // keeps it from being passed as a header.
                if (entry != null && entry.getKey() != null)
                {
                    String headerName = entry.getKey();

                    Iterator<String> iter = entry.getValue().iterator();

                    String headerValue = "";

                    if (iter.hasNext())
                    {
                        StringBuilder sb = new StringBuilder();
                        sb.append(iter.next());

                        while (iter.hasNext())
                        {
                            sb.append(", ").append(iter.next());
                        }
                        headerValue = sb.toString();
                    }

                    LOG.d("<WfHttpThread> header: ", headerName, " value: ", headerValue);

                    // Each header gets its own decision, so the receiver can stop the request
                    // after any single header.
                    THttpProgressDecision headerDecision = m_dataReceiver.HttpDataReceiver_OnHeader(headerName, headerValue, m_context);
                    checkIfCallackCancelled(headerDecision);
                }
            }
        }
    }

    /**
     * Reads the body in 1024-byte chunks and passes each one to the receiver, and returns the byte
     * count after any gzip decoding, not the count on the wire.
     */
    private long processContent(HttpURLConnection urlc) throws IOException, WeFiHttpCancelException
    {
        long countBytes = 0;
        if (urlc != null)
        {
            InputStream is = null;
            try
            {
                is = urlc.getInputStream();

                // the body is gzip-compressed when a Content-Encoding header says so
                boolean sendingGzip = false;
                {
                    // The joined Content-Encoding value must equal "gzip" ignoring case; a
                    // combined value such as "gzip, br" is not decoded here.
                    for (Map.Entry<String, List<String>> m : urlc.getHeaderFields().entrySet()) {
                        String headerName = m.getKey();
                        if (headerName != null && headerName.equalsIgnoreCase("Content-Encoding"))
                        {
                            Iterator<String> iter = m.getValue().iterator();

                            String headerValue = "";
                            if (iter.hasNext())
                            {
                                StringBuilder sb = new StringBuilder();
                                sb.append(iter.next());

                                while (iter.hasNext())
                                {
                                    sb.append(", ").append(iter.next());
                                }
                                headerValue = sb.toString();
                                LOG.d("Content-Encoding - ", headerValue);
                                if (headerValue.equalsIgnoreCase("gzip")) {
                                    sendingGzip = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (sendingGzip) {
                    LOG.d("Content-Encoding - GZIP stream opened");
                    is = new GZIPInputStream(is);
                }
                else {
                    LOG.d("Content-Encoding - GZIP stream not found");

                }
                byte[] buffer = new byte[1024];

                int bytesRead;

                // The interrupt check runs after each read, so a blocked read delays cancellation
                // until data arrives or the read timeout fires.
                while ((bytesRead = is.read(buffer)) != -1)
                {
                    checkIfThreadCancelled();
                    countBytes += bytesRead;
                    THttpProgressDecision partDecision = m_dataReceiver.HttpDataReceiver_OnBodyPart(buffer, bytesRead, false, m_context);
                    checkIfCallackCancelled(partDecision);
                }

                // finish by sending empty call
                m_dataReceiver.HttpDataReceiver_OnBodyPart(null, 0, true, m_context);
                // Reached only after the final empty call, so OK means the whole body was
                // delivered; the return value of that final call is ignored.
                m_result = TWfHttpResult.WF_HTTP_OK;
            }
            finally
            {
                // close input stream if necessary
                if ( is != null)
                {
                    // Closing the gzip wrapper also closes the stream it wraps.
                    is.close();
                }
            }
        }

        return countBytes;
    }

    /**
     * isInterrupted leaves the interrupt flag set, so later checks still see it.
     */
    private void checkIfThreadCancelled() throws WeFiHttpCancelException
    {
        if (Thread.currentThread().isInterrupted())
        {
            cancel("terminated due to thread cancellation");
        }
    }

    /**
     * Any value other than HPD_CONTINUE, null included, cancels the request.
     */
    private void checkIfCallackCancelled(THttpProgressDecision decision) throws WeFiHttpCancelException
    {
        if (decision != THttpProgressDecision.HPD_CONTINUE)
        {
            cancel("cancelled by callback");
        }
    }

    /**
     * Throwing a checked exception lets cancellation unwind from headers, body or status handling
     * to the single cancel handler in each send method.
     */
    private void cancel(String reason) throws WeFiHttpCancelException
    {
        throw new WeFiHttpCancelException(reason);
    }

    /**
     * An inner, non-static class, so instances are tied to an enclosing WfHttpThread.
     */
    class WeFiHttpCancelException extends Exception
    {
        private static final long serialVersionUID = -3568509411815776002L;

        WeFiHttpCancelException(String message)
        {
            super(message);
        }
    }

    /**
     * Requires API 23 or later and returns the first network reporting the captive-portal
     * capability; an exception while checking any network ends the whole search, and null is
     * returned.
     */
    @SuppressLint("MissingPermission")
    public Network getCaptiveNetwork()
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                try
                {

                    Network[] networks = m_CM.getAllNetworks();

                    for (Network net : networks)
                    {
                            if (isNetCaptive(net))
                            {
                                LOG.i("getCaptiveNetwork: networks: ", networks.length, ", network with captive portal capability=", m_CM.getNetworkInfo(net));
                                return net;
                            }
                    }
                }
                catch (Exception e)
                {
                    LOG.e("getCaptiveNetwork: error: ", e);
                }
            }
        }
        catch (Exception exc)
        {
            LOG.e("getCaptiveNetwork: 2, error: ", exc);
        }
        LOG.i("getCaptiveNetwork: did not find captive network, returning null ");
        return null;
    }

    @SuppressLint("MissingPermission")
    private boolean isNetCaptive(Network net)
    {
        boolean ret = false;
        if (net != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // The check reads the capabilities the connectivity manager reports for this network
            // at the time of the call.
            NetworkCapabilities nc = m_CM.getNetworkCapabilities(net);
            ret = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        }
        LOG.d("isNetCaptive retrurning ", ret, " for ", net);
        return ret;
    }

    /**
     * Returns the first network whose type name, ignoring case, contains "wifi" or "wlan" but not
     * "p2p"; for example "WIFI" qualifies and "WIFI_P2P" does not.
     */
    @SuppressLint("MissingPermission")
    public Network getWiFiNetwork()
    {
        try
        {
            // Below API 23 no network is chosen here, so the caller falls back to the default
            // route.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return null;

            Network[] networks = m_CM.getAllNetworks();

            for (Network net : networks)
            {
                NetworkInfo nwInfo = m_CM.getNetworkInfo(net);

                    // Any failure in the scan, such as missing info for a network, is caught
                    // below, its stack trace printed, and null returned.
                    if (nwInfo.getTypeName().toLowerCase().contains("wifi") || nwInfo.getTypeName().toLowerCase().contains("wlan"))
                    {
                        if (!nwInfo.getTypeName().toLowerCase().contains("p2p"))
                            return net;
                    }
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
        }

        return null;
    }
}
