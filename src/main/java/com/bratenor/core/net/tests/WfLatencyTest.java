package com.bratenor.core.net.tests;

import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfHostAddressItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.WfSocketItf;
import com.bratenor.net.WfSocketObserverItf;
import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TLatencyUnavailability;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/***
 * 
 *         Measures latency as the time it takes to connect a socket
 */
public class WfLatencyTest implements WfSocketObserverItf
{
	/**
	 * A test moves from IDLE to IN_PROGRESS to DONE and never returns to IDLE, so each instance
	 * runs at most one test.
	 */
	private enum TLtState
	{
		BFS_IDLE, BFS_IN_PROGRESS, BFS_DONE
	}

	//************************************ Static data members
	// Trace name
	private static final String module = "LatencyTest";

    // Returned by the latency check when the results should be ignored.
    private static final long IGNORE_RESULTS = -100;

	//************************************ Data members
	private WfSocketItf mSocket;
	private TLtState mState = TLtState.BFS_IDLE;
	// value is the latency in msec, or an unavailability code
	private long mResult;
	private WfLatencyObserverItf mLatencyObserver;
	
	private static final int LATENCY_TIMEOUT = 12000;
	
	/**
	 * Runs the check, then closes the socket. The observer is called outside the
	 * lock and is skipped for cancelled runs.
	 */
	@Override
	public void Socket_OnAsynchronousStart(WfUnknownItf context)
	{
		long latencyValue;
		latencyValue = DoLatencyCheck(context);
		
		CloseSocket();
		
        if (latencyValue != IGNORE_RESULTS)
        {
            mLatencyObserver.Latency_OnLatencyTestResults(latencyValue, context);
        }
	}

	
	//************************************ API methods
	/***
	 * 
	 * @param latencyObserver
	 */
	private WfLatencyTest(WfLatencyObserverItf latencyObserver)
	{
		mLatencyObserver = latencyObserver;
	}

	/***
	 * @param latencyObserver
	 */
	public static WfLatencyTest Create(WfLatencyObserverItf latencyObserver)
	{
		return new WfLatencyTest(latencyObserver);
	}

	/****
	 * 
	 * @param connectionType ( wifi or cellular)
	 * @param callerContext
	 * @throws WfException
	 */
	public void StartAsync(	TConnType connectionType,
							WfUnknownItf callerContext) throws WfException
	{
		WfSocketItf socket;
		synchronized (this)
		{
			// Only an idle instance may start. A second start, or a start after Cancel, throws.
			if (mState != TLtState.BFS_IDLE)
			{
				throw new WfException(
						"Latency start called when state is " + mState);
			}
			
			// callerContext must be a WfConnectionContext.
			boolean isSsl = WfConnectionContext.UpCast(callerContext).mIsSsl;

			mState = TLtState.BFS_IN_PROGRESS;
			socket = DoAllocateSocket(connectionType, isSsl);
			mSocket = socket;
		}
		
		
		
		try
		{
			// Runs outside the lock. On failure a crash report is logged and the exception is
			// rethrown to the caller.
			socket.StartAsynchronously(callerContext);
		} catch (WfException ex)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,
					"Failed to start latency check", ex,
					"Socket asynchronic start has failed");
			throw ex;
		}

	}

	/***
	 * 
	 * @return the socket allocated for the test
	 */
	private WfSocketItf DoAllocateSocket(TConnType connectionType, boolean isSsl)
	{
		WfSocketItf socket = WfNetGlobals.AllocateSocket(this,TFloodgation.FGN_REPORT_AND_STOP_ON_LIMIT,
														 connectionType, isSsl);

		return socket;
	}

	/***
	 * 
	 * Sets the result of the latency test
	 */
	private void SetResult(long result)
	{
		mResult = result;
	}

	/***
	 * 
	 * @return the result of the latency test
	 */
	private long Result()
	{
		return mResult;
	}

	/***
	 * @return latency matching the socket error
	 */
	private int SocketErrorResult()
	{
		TLatencyUnavailability result = TLatencyUnavailability.LUAV_NOT_ALLOWED;
		
		switch(mSocket.GetLastError())
		{
			case SRT_RESOLVE:
				result = TLatencyUnavailability.LUAV_SKT_ERR_UNKNOWN_HOST;
				break;
			case SRT_TIMEOUT:
				result = TLatencyUnavailability.LUAV_SKT_ERR_TIMEOUT;
				break;
			case SRT_CONNECTION_REFUSED:
				result = TLatencyUnavailability.LUAV_SKT_ERR_CONNECT;
				break;
			case SRT_GENERAL_ERROR:
				result = TLatencyUnavailability.LUAV_SKT_ERR_GENERAL;
				break;
			
			default: 
				WfLog.Err(module, "Unhandled socket error: " + mSocket.GetLastError());
				result = TLatencyUnavailability.LUAV_SKT_ERR_GENERAL;
				break;
		}
		
		return result.FromEnumToInt();
	}
	
	/***
	 * extract latency
	 * 
	 */
	private long DoLatencyCheck(WfUnknownItf context)
	{

		// Cancel arrived before the socket reported its start.
		WfSocketItf socket;
		synchronized (this)
		{
			if (!IsActive())
			{
				return IGNORE_RESULTS;
			}
			socket = mSocket;
		}
		
		boolean	 connected;
		long	 latency;
		
		// Provisional value until the test reaches an outcome.
		SetResult(TLatencyUnavailability.LUAV_INCOMPLETE_TEST.FromEnumToInt());
		WfConnectionContext connCtxt = WfConnectionContext.UpCast(context);
		WfHostAddressItf address = connCtxt.mAddress;
		
		// Only a plain socket requires a resolved address. An SSL socket is also given mHost and
		// may proceed with a null address.
		if(!socket.IsSslSocket() && address==null){
			
			SetResult(TLatencyUnavailability.LUAV_SKT_ERR_UNKNOWN_HOST.FromEnumToInt()); 
            WfLog.Debug(module,
                    "Failed to resolve address for latency test: "
                            + connCtxt.mResolverErr);
            return Result();
		}
		
		// Latency is the wall time around Connect only. A start of 1000 and an end of 1085 give
		// 85.
		long startTime = LocalTime();
		connected = socket.Connect(address,connCtxt.mHost,connCtxt.mPort,LATENCY_TIMEOUT);
		long endTime = LocalTime();
		
		synchronized (this)
		{
			// A Cancel during Connect discards the measurement.
			if (!IsActive()) {
                return IGNORE_RESULTS;
			}

			// Marking DONE here makes a later Cancel a no-op.
			mState = TLtState.BFS_DONE;
		}
		
		if(!connected)
		{
			// The result becomes an unavailability code instead of a latency.
			SetResult(SocketErrorResult());
			WfLog.Debug(module, "Failed to connect for latency test:" +mSocket.GetLastError() + " ("
					+ mSocket.GetLastErrorString() + ")");

			return Result();
		}

		latency = endTime - startTime;
		SetResult(latency);
		WfLog.Debug(	module,"Latency check results: " + 
						"Latency= " + latency);
		return Result();
	}
	
	/***
	 * Local time from the time factory
	 * 
	 * @return
	 */
	private static long LocalTime()
	{
		return TimeGlobals.GetFactory().LocalTime();
	}

	/***
	 * Cancels the socket connection/async activity
	 */
	public void Cancel()
	{
		// Repeated calls do nothing. Cancelling an idle test also blocks any later StartAsync.
		synchronized (this)
		{
			if (mState == TLtState.BFS_DONE)
			{
				return;
			}

			mState = TLtState.BFS_DONE;
		}
		// Close the socket.
		CloseSocket();
	}

	/***
	 * True while the test is in progress
	 */
	private boolean IsActive()
	{
		synchronized (this)
		{
			return (mState == TLtState.BFS_IN_PROGRESS);
		}
	}

	/***
	 * Closes the socket , only once !
	 */
	private void CloseSocket()
	{
		// Clearing mSocket under the lock ensures only one caller closes it. Close runs outside
		// the lock.
		WfSocketItf socket;

		synchronized (this)
		{
			socket = mSocket;
			if (socket == null)
			{
				return;
			}

			mSocket = null;
		}

		WfLog.Debug(module, "Closing socket");

		socket.Close();

		WfLog.Debug(module, "Socket closed");
	}
}
