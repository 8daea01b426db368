package com.bratenor.sdk.client;

import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.bratenor.base.BaseLogger;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.util.base.LogChannel;

import java.util.concurrent.Callable;

// Client callable
abstract class WeFiClientCallable implements Callable<WeANDSFResults> 
{
	static final LogChannel LOG = BaseLogger.getLogger();
	/**
	 * Minimum gap since the previous call: 40 ms before InitCallable, 400 ms before any other
	 * callable.
	 */
	private static final int MinMillisBeforeInit = 40; //Millis
	private static final int MillisBetweenCalls = 400; //Millis
	WeFiBaseClient m_clnt;
	private WeANDSFResults m_currentProgress = WeANDSFResults.IN_CLIENT_QUEUE;
	/**
	 * Static, so the gap is measured across all instances and all callable types.
	 */
	private static long m_lastCallTime = 0;
	
	WeFiClientCallable(WeFiBaseClient clnt) 
	{ 
		this.reset(clnt); 
	}

	void reset(WeFiBaseClient clnt)
	{ 
		// This overrides the field initializer, so progress starts as NOT_INITIALIZED.
		// isInProgress stays false until setStateInClientQ is called.
		this.m_currentProgress = WeANDSFResults.NOT_INITIALIZED;
		this.m_clnt = clnt; 
	}

	private void sleepMinimumTime()
	{
		// Example: a non-init call 150 ms after the last one sleeps 250 ms. At 500 ms it does not
		// sleep. An interrupted sleep is only logged.
		long millis = SystemClock.uptimeMillis() - m_lastCallTime;

		long millisToSleep;

		Class c1 = this.getClass();
		Class c2 = InitCallable.class;
		// Exact class match, so a subclass of InitCallable gets the 400 ms gap.
		if (c2 == c1)
		{
			millisToSleep = MinMillisBeforeInit;
		}
		else
		{
			millisToSleep = MillisBetweenCalls;
		}


		if (millis < millisToSleep)
		{
			millisToSleep -= millis;
			LOG.i(this.getClass().getName() + ": Last call was " + millis + " millis ago - sleeping for "+millisToSleep);
			try
			{
				Thread.sleep(millisToSleep);
			}
			catch (Throwable e)
			{
				LOG.i("Sleep interuptted");
			}
		}
		else
		{
			LOG.i(3, this.getClass().getName() + ": Last call was " + millis + " millis ago - not sleeping");
		}
	}
	
	/**
	 * Throttles, reports STARTING_SERVICE_NEGOTIATION, runs innerCall, reports the outcome, and
	 * returns it. A failure to send status is logged and never stops the call.
	 */
	@Override
	public WeANDSFResults call() throws Exception
	{
		sleepMinimumTime();

		this.m_currentProgress = WeANDSFResults.STARTING_SERVICE_NEGOTIATION;

		//Indicate to application that the state was changed from previous state to to-be state
		try
		{
			LOG.d("Sending call to service: ", getClass().getName());
			sendStatusOnService(m_currentProgress);
		}catch(Throwable e)
		{
			LOG.e(Log.getStackTraceString(e));
		}

		//Call inner callable service implementation
		try
		{
			// The time is stamped before innerCall, so the next gap counts from the start of this
			// call.
			m_lastCallTime = SystemClock.uptimeMillis();
			innerCall();
			this.m_currentProgress = WeANDSFResults.IN_SERVICE_QUEUE;
		} catch (Throwable e)
		{
			// Any Throwable marks the service as not found. The returned progress is then the
			// client's resulting init state.
			m_clnt.setBindAndInit(this.getClass().getName() + ".call#Err",WeANDSFResults.SERVICE_NOT_FOUND);
			this.m_currentProgress = m_clnt.getInitState();
			LOG.e(Log.getStackTraceString(e));
		}
		
		//Indicate to application that the state was changed from previous state to to-be state
		try
		{
			sendStatusOnService(m_currentProgress);
		}catch(Throwable e)
		{
			LOG.e(Log.getStackTraceString(e));
		}

		return m_currentProgress;
	}
	
	// Handles the callable operation
	protected abstract void innerCall() throws RemoteException;

	// Returns true if an initialization validation should be performed before calling the service
	public abstract boolean validateInitialization();	
	
	protected abstract boolean checkActionByState(WeFiBasicState state);

	/**
	 * Set the state to be in client queue so the future process done will know that it was in the queue
	 */
	public void setStateInClientQ()
	{
		this.m_currentProgress = WeANDSFResults.IN_CLIENT_QUEUE;
	}

	/**
	 * Is the callable in progress (before it was processed on the service side)
	 * @return is it in progress
	 */
	protected boolean isInProgress()
	{
		return ( this.m_currentProgress == WeANDSFResults.IN_CLIENT_QUEUE
	                   || this.m_currentProgress == WeANDSFResults.STARTING_SERVICE_NEGOTIATION);
	}
	
	// get progress for the current client call	
	WeANDSFResults getProgress()
	{
		return m_currentProgress;
	}
		
	// Notifies the application of the call's current status
	protected abstract void sendStatusOnService(WeANDSFResults error) throws RemoteException;
}
