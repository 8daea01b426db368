/*
 * Receives fixes from Android's location service for one provider and passes them back to its
 * LocationListenersHolder. On the first real fix it stores the location, asks the holder to
 * unregister all one-shot listeners, and submits a runnable on the ENGINE_CORE pool that calls
 * holder.onLocationDetected off the callback thread. onMockLocation takes the same pooled path but
 * leaves registrations alone. Provider enable, disable and status callbacks do nothing.
 */
package com.bratenor.infra.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeFiLocationProvider;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * This class is used to be able to
 * get locations using Location Manager.
 * It implements the LocationListener interface.
 *
 */
class WeFiLocationListener implements LocationListener
{

		private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Location);

		/**
		 * The detector that owns this listener; it is used both to cancel registrations and to
		 * receive the fix.
		 */
		private LocationListenersHolder m_locationListenersHolder ;

		/**
		 * Read when the pooled runnable runs, so if another fix arrives before then, the newer one
		 * is what gets delivered.
		 */
		private Location m_currLocation ; //Shared between processing thread and GPS thread
		/**
		 * Used only for the provider name passed to register and remove calls and for toString.
		 */
		private WeFiLocationProvider m_provider;

    //--------------------------------------------------------------------------------------------
    //--------------------------------- Constructors ---------------------------------------------
    //--------------------------------------------------------------------------------------------

    public WeFiLocationListener(LocationListenersHolder lctnListenersHolder, WeFiLocationProvider provider)
    {
			super();
			m_locationListenersHolder = lctnListenersHolder ;
			m_provider = provider;
    }

		/*-------------------------------------
		* (non-Javadoc)
		* @see android.location.LocationListener#onLocationChanged(android.location.Location)
		---------------------------------------*/
		@Override
		public void onLocationChanged(final Location currLocation)
		{
			try
			{
				LOG.d("WeFiLocationListener.onLocationChanged: ", currLocation);
				// An unexpected provider name is reported but does not stop the fix from being
				// processed.
				reportUnknowProvider(currLocation);

				m_currLocation = currLocation; // Saves reference which may be processed at LocationChangedRunnable.onRun()
				// The holder removes every one-shot listener, not just this one, so the first
				// provider to answer ends the request for all.
				m_locationListenersHolder.unregisterLocationListener(this);
				// Delivery runs on the pool rather than the main-looper thread that requests were
				// registered on.
				new LocationChangedRunnable(PoolExecutor.ENGINE_CORE,
						"Location Listener").submitOnThreadPool();
			}
			catch (Throwable ex)
			{
				ErrorReportsMngr.errorReport(ex, "Location=", currLocation);
			}
		}

		private void reportUnknowProvider(Location currLocation)
		{
			String providerName = currLocation.getProvider() ;

			// Case-insensitive check against the four provider names this code expects.
			if ( !"network".equalsIgnoreCase(providerName) &&
					 !"gps".equalsIgnoreCase(providerName) &&
					 !"fused".equalsIgnoreCase(providerName) &&
					 !"passive".equalsIgnoreCase(providerName) )
			{
				ErrorReportsMngr.errorReport(new Exception("Unknown Location provider name"), "providerName=", providerName);

			}
		}

		/*-----------------------------------------------------------------------
		* (non-Javadoc)
		* @see android.location.LocationListener#onProviderDisabled(java.lang.String)
		-----------------------------------------------------------------------*/
		@Override
		public void onProviderDisabled(String provider)
		{
		}

		/*----------------------------------------------------------------------
		* (non-Javadoc)
		* @see android.location.LocationListener#onProviderEnabled(java.lang.String)
		---------------------------------------------------------------------*/
		@Override
		public void onProviderEnabled(String provider)
		{

		}

		/*-------------------------------------------------------------------------
		* (non-Javadoc)
		* @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
		-------------------------------------------------------------------------*/
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras){}

		/**
		 * Skips unregistering, since the mock path never registers with the location service.
		 */
		void onMockLocation( Location currLocation )
		{
			m_currLocation = currLocation; // Saves reference which may be processed at LocationChangedRunnable.onRun()
			new LocationChangedRunnable(PoolExecutor.ENGINE_CORE,
					"Mock Location Listener").submitOnThreadPool();
		}


	//--------------------------------------------------------------------------------------------
	//------------------------------- For logs ---------------------------------------------------
	//--------------------------------------------------------------------------------------------

    public String getProviderName()
    {
			// The name given to the location service when this listener is registered or removed.
			return m_provider.getName();
    }

		/**
		 * toString
		 */
		@Override
		public String toString()
		{
			return m_provider.toString();
		}

   //=============================================================================================
  //-------------------------------- Private classes -------------------------------------
 //=============================================================================================
private class LocationChangedRunnable extends WeFiRunnable {

		//--------------------------------------------------------------------------------------------
		//------------------------------- Constructor ------------------------------------------------
		//--------------------------------------------------------------------------------------------

		private LocationChangedRunnable(PoolExecutor poolExecutor, String runnableName)
		{
			super(poolExecutor, runnableName);
		}

		@Override
		public void onRun() throws Exception
		{
			// A null here is logged as a warning and nothing is delivered.
			if (m_currLocation != null)
			{
				m_locationListenersHolder.onLocationDetected(m_currLocation);
			}
			else
			{
				LOG.w("WeFiLocationListener: currLocation is null - could not resolve location!");
			}
		}
}
}
