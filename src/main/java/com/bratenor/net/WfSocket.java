/*
 * Opens one client TCP connection, plain or TLS, for an observer that does the blocking work on a
 * pool thread. StartAsynchronously only schedules Socket_OnAsynchronousStart, and the observer
 * then calls Connect. Connect reports failure as a false return, plus a TSocketResult and a
 * message read through GetLastError and GetLastErrorString. The socket reference and the closed
 * flag are shared under the object's lock. A Close from any thread therefore either stops Connect
 * before it stores its socket or closes the stored one, which makes the blocking call throw.
 */
package com.bratenor.net;

import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.fgate.WfFloodgateException;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * WfSocketItf over java.net.Socket and the default SSLSocketFactory.
 */
public class WfSocket implements WfSocketItf
{
    private final WfSocketObserverItf mObserver;
    private final TFloodgation mFloodgation;
    private final TConnType mConnType;
    private final boolean mIsSsl;
    private Socket mSocket;
    /**
     * Once true, it is never reset: StartAsynchronously throws and Connect refuses to store a new
     * socket.
     */
    private boolean mClosed;
    private TSocketResult mLastError = TSocketResult.SRT_OK;
    private String mLastErrorString;

    public static WfSocket Create(WfSocketObserverItf observer, TFloodgation floodgation, TConnType connType, boolean isSsl)
    {
        return new WfSocket(observer, floodgation, connType, isSsl);
    }

    private WfSocket(WfSocketObserverItf observer, TFloodgation floodgation, TConnType connType, boolean isSsl)
    {
        mObserver = observer;
        mFloodgation = floodgation;
        mConnType = connType;
        mIsSsl = isSsl;
    }

    @Override
    public void StartAsynchronously(final WfUnknownItf context) throws WfException
    {
        synchronized (this)
        {
            // The check happens only before submitting, so a Close after this point still lets the
            // callback run.
            if (mClosed)
                throw new WfException("Socket closed");
        }
        new WeFiRunnable(null, "WfSocket")
        {
            @Override
            public void onRun()
            {
                mObserver.Socket_OnAsynchronousStart(context);
            }
        }.submitOnThreadPool();
    }

    @Override
    public boolean IsSslSocket()
    {
        return mIsSsl;
    }

    @Override
    public boolean Connect(WfHostAddressItf address, final String host, int port, int timeoutMilli)
    {
        Socket socket;
        try
        {
            // Checked before any socket exists. Under FGN_REPORT_AND_STOP_ON_LIMIT a closed gate
            // throws here, and the last catch reports it as SRT_GENERAL_ERROR.
            WfFloodgateException.ThrowIfClosed(mFloodgation, mConnType);
            socket = mIsSsl ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            // The socket is published under the lock so that Close can reach it during the
            // blocking connect and handshake below.
            synchronized (this)
            {
                if (mClosed)
                    return SetError(TSocketResult.SRT_GENERAL_ERROR, "Socket closed");
                mSocket = socket;
            }
            InetSocketAddress target;
            // A TLS socket connects by host and ignores address, because the name is also needed
            // for the host name check. A plain socket connects to address.GetHostAddress and never
            // looks at host.
            if (mIsSsl)
                target = new InetSocketAddress(host, port);
            else if (address != null)
                target = new InetSocketAddress(InetAddress.getByName(address.GetHostAddress()), port);
            else
                return SetError(TSocketResult.SRT_RESOLVE, "No address");
            // InetSocketAddress tries to resolve the name when it is built, and a failed lookup
            // leaves it unresolved instead of throwing.
            if (target.isUnresolved())
                return SetError(TSocketResult.SRT_RESOLVE, "Unknown host " + host);
            socket.connect(target, timeoutMilli);
            if (mIsSsl)
            {
                // The connect timeout covers only the TCP connect. Reusing it as the read timeout
                // bounds the handshake too, so a stalled handshake ends as SRT_TIMEOUT.
                socket.setSoTimeout(timeoutMilli);
                SSLSocket sslSocket = (SSLSocket) socket;
                sslSocket.startHandshake();
                // startHandshake does not match the certificate to the name, so the default HTTPS
                // host name verifier is applied to the session. A mismatch ends as
                // SRT_GENERAL_ERROR.
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession()))
                    throw new SSLPeerUnverifiedException("Host name mismatch: " + host);
            }
            mLastError = TSocketResult.SRT_OK;
            mLastErrorString = null;
            return true;
        }
        catch (UnknownHostException e)
        {
            return SetError(TSocketResult.SRT_RESOLVE, e.getMessage());
        }
        catch (SocketTimeoutException e)
        {
            return SetError(TSocketResult.SRT_TIMEOUT, e.getMessage());
        }
        catch (ConnectException e)
        {
            return SetError(TSocketResult.SRT_CONNECTION_REFUSED, e.getMessage());
        }
        catch (IOException | WfException | RuntimeException e)
        {
            // Everything else lands here: a Close during the connect, a floodgate refusal, a name
            // mismatch. toString keeps the exception class in the message.
            return SetError(TSocketResult.SRT_GENERAL_ERROR, e.toString());
        }
    }

    private boolean SetError(TSocketResult error, final String errorString)
    {
        mLastError = error;
        mLastErrorString = errorString;
        return false;
    }

    @Override
    public TSocketResult GetLastError()
    {
        return mLastError;
    }

    @Override
    public String GetLastErrorString()
    {
        return mLastErrorString;
    }

    @Override
    public void Close()
    {
        Socket socket;
        synchronized (this)
        {
            mClosed = true;
            socket = mSocket;
            mSocket = null;
        }
        // When Connect never stored a socket there is nothing to close, and the closed flag alone
        // blocks a later Connect.
        if (socket == null)
            return;
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            // A close failure only replaces the message; GetLastError keeps its previous value.
            mLastErrorString = e.toString();
        }
    }
}
