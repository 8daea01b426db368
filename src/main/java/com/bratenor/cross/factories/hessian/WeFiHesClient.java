/*
 * Performs one Hessian remote call per Send. Send parses the URL on the caller's thread and starts
 * a daemon thread running Call. Call opens the connection, posts the serialized call through
 * WriteCall, parses the reply through ReadReply and reports one result code to the handler. mLock
 * guards mCancelled and mConnection, which Call and Cancel share across threads. This lets Cancel
 * disconnect a call in progress, and lets Call check for cancellation both before sending and
 * before reporting.
 */
package com.bratenor.cross.factories.hessian;

import com.bratenor.hessian.THesResult;
import com.bratenor.hessian.WfHesClientItf;
import com.bratenor.hessian.WfHesResponseHandlerItf;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.HessianProtocolException;
import com.caucho.hessian.io.SerializerFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Posts one Hessian 2 call ("H" 2 0 "C" method 1 arg) to the URL and reads the Hessian 2 reply on
 * a thread of its own. The handler gets the decoded reply object with WF_HES_OK; a Hessian fault or
 * an HTTP error gives WF_HES_GENERAL_FAILURE, an unreadable reply WF_HES_CORRUPTED, and running out
 * of the connect or read time WF_HES_TIMEOUT. After Cancel the handler is not called.
 */
class WeFiHesClient implements WfHesClientItf
{
	private static final String mModule = "HessianClient";
	/**
	 * One factory shared by all clients, built on this class's class loader, so reply objects are
	 * resolved through it.
	 */
	private static final SerializerFactory mSerializerFactory = new SerializerFactory(WeFiHesClient.class.getClassLoader());

	private final Object mLock = new Object();
	/**
	 * Set by Cancel and never cleared, so once a client is cancelled no later Send on it reports
	 * to its handler.
	 */
	private boolean mCancelled;
	/**
	 * The connection of the call in progress, published under mLock so Cancel can disconnect it
	 * from another thread; null before connecting and after the call ends.
	 */
	private HttpURLConnection mConnection;

	@Override
	public void Send(final String url, final String method, final Object request, final WfHesResponseHandlerItf handler,
			final long timeoutMilli, WfUnknownItf platformSpecific, final WfUnknownItf ctx) throws WfException
	{
		final URL target;
		try
		{
			// A malformed URL fails here, on the caller's thread, as a WfException, and no thread
			// is started.
			target = new URL(url);
		}
		catch (IOException e)
		{
			throw new WfException("Bad Hessian URL " + url + ": " + e.toString());
		}
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Clamps the long timeout to an int for HttpURLConnection; for example
				// 3,000,000,000 ms becomes 2,147,483,647. A timeout of 0 means no limit for
				// HttpURLConnection.
				Call(target, method, request, handler, (int) Math.min(timeoutMilli, Integer.MAX_VALUE), ctx);
			}
		}, "Hessian-" + method);
		// A daemon thread does not keep the process alive while a call is pending.
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void Cancel()
	{
		HttpURLConnection conn;
		// The connection is taken and cleared under the lock but disconnected outside it, so the
		// lock is not held during network work.
		synchronized (mLock)
		{
			mCancelled = true;
			conn = mConnection;
			mConnection = null;
		}
		if (conn != null)
			conn.disconnect();
	}

	private void Call(URL target, String method, Object request, WfHesResponseHandlerItf handler, int timeoutMilli, WfUnknownItf ctx)
	{
		THesResult result = THesResult.WF_HES_GENERAL_FAILURE;
		Object response = null;
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) target.openConnection();
			// If Cancel ran before this point, the call ends without sending and without calling
			// the handler. Otherwise the connection is published so a later Cancel can disconnect
			// it.
			synchronized (mLock)
			{
				if (mCancelled)
					return;
				mConnection = conn;
			}
			// The same value bounds both connecting and each read; running out of either throws
			// SocketTimeoutException, which the catch below maps to WF_HES_TIMEOUT.
			conn.setConnectTimeout(timeoutMilli);
			conn.setReadTimeout(timeoutMilli);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "x-application/hessian");
			WriteCall(conn.getOutputStream(), method, request);

			// Any status other than 200 leaves result at WF_HES_GENERAL_FAILURE with no response
			// object.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
			{
				WfLog.Warn(mModule, method + ": HTTP status " + status);
			}
			else
			{
				response = ReadReply(conn.getInputStream());
				result = THesResult.WF_HES_OK;
			}
		}
		catch (SocketTimeoutException e)
		{
			WfLog.Warn(mModule, method + ": timeout: " + e.toString());
			result = THesResult.WF_HES_TIMEOUT;
		}
		catch (HessianProtocolException e)
		{
			WfLog.Warn(mModule, method + ": corrupted reply: " + e.toString());
			result = THesResult.WF_HES_CORRUPTED;
		}
		catch (Throwable t)
		{
			WfLog.Warn(mModule, method + ": failed: " + t.toString());
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}

		// Checked again after the call, so a Cancel that raced with the network work suppresses
		// the handler; the handler itself runs outside the lock.
		synchronized (mLock)
		{
			if (mCancelled)
				return;
			mConnection = null;
		}
		// The response object is passed only with WF_HES_OK; every other result gives null.
		handler.OnHessianResponse(this, result, result == THesResult.WF_HES_OK ? response : null, ctx);
	}

	/**
	 * Serializes the call with the shared SerializerFactory and closes the request stream even
	 * when serialization throws.
	 */
	private static void WriteCall(OutputStream os, String method, Object request) throws IOException
	{
		try
		{
			Hessian2Output out = new Hessian2Output(os);
			out.setSerializerFactory(mSerializerFactory);
			out.call(method, new Object[] { request });
			out.flush();
		}
		finally
		{
			os.close();
		}
	}

	/**
	 * A reply is 'H' major minor, then 'R' value or 'F' fault; a fault is thrown by readReply.
	 */
	private static Object ReadReply(InputStream raw) throws Throwable
	{
		InputStream is = new BufferedInputStream(raw);
		try
		{
			// Consumes the header byte and both version bytes here, so Hessian2Input starts at the
			// 'R' or 'F'. An empty body reads -1 and is reported as corrupted.
			int code = is.read();
			if (code != 'H')
				throw new HessianProtocolException("Not a Hessian 2 reply, first byte " + code);
			is.read();
			is.read();
			Hessian2Input in = new Hessian2Input(is);
			in.setSerializerFactory(mSerializerFactory);
			return in.readReply(Object.class);
		}
		finally
		{
			is.close();
		}
	}
}
