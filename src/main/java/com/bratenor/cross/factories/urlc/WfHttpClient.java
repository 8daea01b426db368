/*
 * Runs one HTTP request at a time per client. issue checks that no request is active and that the
 * floodgate of the connection type is open, then wraps the caller's supplier and receiver in a
 * Counter. It starts a WfHttpThread with a copy of the current headers and the redirect setting.
 * The Counter forwards every callback and adds up uploaded and downloaded bytes. On completion it
 * reports those counts to WfNetGlobals and clears m_active, freeing the client for the next
 * request.
 */
package com.bratenor.cross.factories.urlc;

import com.bratenor.cross.factories.net.WfHttpMethod;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfHttpDataSupplierItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.fgate.WfFloodgateException;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

/**
 * The platform's HTTP client: each request runs a WfHttpThread on a thread of its own. The bytes
 * of the request and response bodies are counted in the floodgate of the connection type when the
 * request completes.
 */
public class WfHttpClient implements WfHttpClientItf
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WF_HTTP_THREAD);

    /** a request header */
    public static class HeaderProperty
    {
        public final String field;
        public final String newValue;

        public HeaderProperty(String field, String newValue)
        {
            this.field = field;
            this.newValue = newValue;
        }
    }

    private final TConnType m_connType;
    private final TFloodgation m_floodgation;
    private final boolean m_useActiveNetwork;
    /**
     * Headers set by SetRequestProperty, at most one per name ignoring case. Each request gets a
     * copy taken at issue time, so later changes only affect later requests.
     */
    private final ArrayList<HeaderProperty> m_setProperties = new ArrayList<HeaderProperty>();
    private boolean m_followRedirect = false;
    /**
     * True from issue until the Counter's completion callback. It is volatile because IsActive
     * reads it without the lock while the completion callback writes it from the request thread.
     */
    private volatile boolean m_active;
    /**
     * The thread of the latest request, kept so Cancel can interrupt it; it is not cleared when
     * the request ends.
     */
    private Thread m_thread;

    public WfHttpClient(TConnType connType, TFloodgation floodgation, boolean useActiveNetwork)
    {
        m_connType = connType;
        m_floodgation = floodgation;
        m_useActiveNetwork = useActiveNetwork;
    }

    @Override
    public void IssueHttpGet(String url, WfHttpDataReceiverItf receiver, int timeoutMilli, Object platformData,
                             WfUnknownItf context) throws WfException
    {
        issue(WfHttpMethod.HTTP_GET, url, null, null, receiver, timeoutMilli, platformData, context);
    }

    @Override
    public void IssueHttpPost(String url, String contentType, WfHttpDataSupplierItf supplier,
                              WfHttpDataReceiverItf receiver, int timeoutMilli, Object platformData,
                              WfUnknownItf context) throws WfException
    {
        issue(WfHttpMethod.HTTP_POST, url, contentType, supplier, receiver, timeoutMilli, platformData, context);
    }

    private synchronized void issue(WfHttpMethod method, String url, String contentType,
                                    WfHttpDataSupplierItf supplier, WfHttpDataReceiverItf receiver,
                                    int timeoutMilli, Object platformData, WfUnknownItf context) throws WfException
    {
        // A second request while one is active fails at once instead of queueing.
        if (m_active)
        {
            throw new WfException("HTTP client is busy with another request");
        }
        // A closed floodgate throws here, before any state changes, so the client stays idle.
        WfFloodgateException.ThrowIfClosed(m_floodgation, m_connType);
        Counter counter = new Counter(supplier, receiver);
        // The Counter is passed as supplier only when a supplier was given, which GET never does;
        // it is always the receiver.
        WfHttpThread request = new WfHttpThread(method, m_followRedirect, url, contentType,
                supplier != null ? counter : null, counter, timeoutMilli, platformData, context,
                null, new ArrayList<HeaderProperty>(m_setProperties), false, m_useActiveNetwork);
        // Set before the thread starts, so the completion callback that clears it cannot run
        // first.
        m_active = true;
        m_thread = new Thread(request, "WfHttpThread");
        m_thread.start();
    }

    @Override
    public synchronized void SetRequestProperty(String name, String value)
    {
        // Removes the first entry with the same name, ignoring case, then appends the new one. For
        // example, setting "Accept" to "a" and then "accept" to "b" leaves only ("accept", "b"),
        // now last in the list.
        for (int i = 0; i < m_setProperties.size(); i++)
        {
            if (m_setProperties.get(i).field.equalsIgnoreCase(name))
            {
                m_setProperties.remove(i);
                break;
            }
        }
        m_setProperties.add(new HeaderProperty(name, value));
    }

    @Override
    public synchronized void FollowRedirection(boolean follow)
    {
        m_followRedirect = follow;
    }

    @Override
    public boolean IsActive()
    {
        return m_active;
    }

    @Override
    public synchronized void Cancel()
    {
        // Cancel only interrupts the request thread, and an idle client ignores it. m_active stays
        // true until the Counter's completion callback.
        if (m_active && m_thread != null)
        {
            LOG.d("WfHttpClient: cancel");
            m_thread.interrupt();
        }
    }

    /** passes the body parts on and counts their bytes */
    private class Counter implements WfHttpDataSupplierItf, WfHttpDataReceiverItf
    {
        private final WfHttpDataSupplierItf m_supplier;
        private final WfHttpDataReceiverItf m_receiver;
        /**
         * Bytes handed out by the supplier; zero or negative returns are not counted.
         */
        private long m_up;
        /**
         * Sum of len over every body part received.
         */
        private long m_down;

        Counter(WfHttpDataSupplierItf supplier, WfHttpDataReceiverItf receiver)
        {
            m_supplier = supplier;
            m_receiver = receiver;
        }

        @Override
        public int HttpDataSupplier_GetTotalDataLength() throws WfException
        {
            return m_supplier.HttpDataSupplier_GetTotalDataLength();
        }

        @Override
        public int HttpDataSupplier_GetNextDataPart(byte[] b, int len) throws WfException
        {
            int n = m_supplier.HttpDataSupplier_GetNextDataPart(b, len);
            if (n > 0)
            {
                m_up += n;
            }
            return n;
        }

        @Override
        public THttpProgressDecision HttpDataReceiver_OnReturnCode(int httpStatusCode, String url, WfUnknownItf context)
        {
            return m_receiver.HttpDataReceiver_OnReturnCode(httpStatusCode, url, context);
        }

        @Override
        public THttpProgressDecision HttpDataReceiver_OnHeader(String name, String value, WfUnknownItf context)
        {
            return m_receiver.HttpDataReceiver_OnHeader(name, value, context);
        }

        @Override
        public THttpProgressDecision HttpDataReceiver_OnBodyPart(byte[] data, int len, boolean last, WfUnknownItf context)
        {
            m_down += len;
            return m_receiver.HttpDataReceiver_OnBodyPart(data, len, last, context);
        }

        @Override
        public void HttpDataReceiver_OnComplete(TWfHttpResult result, WfUnknownItf context)
        {
            // Traffic is counted once, at completion. m_active is cleared before the receiver
            // runs, so the receiver may issue the next request from inside this callback.
            WfNetGlobals.CountTraffic(m_floodgation, m_connType, m_down, m_up);
            m_active = false;
            m_receiver.HttpDataReceiver_OnComplete(result, context);
        }

        @Override
        public void HttpDataReceiver_OnFollowingRedirection(String url, WfUnknownItf context)
        {
            m_receiver.HttpDataReceiver_OnFollowingRedirection(url, context);
        }
    }
}
