/*
 * Keeps the device's operating mode, power supply, screen state and lock, Wi-Fi and cell card
 * states, and battery state and percent, and tells registered observers when these change. Each
 * setter updates its field and queues a notification object while holding the instance lock. It
 * then calls NotifyObservers after releasing the lock. That method snapshots the observer list and
 * drains the queue first-in, first-out, calling TellObserver on each observer for each
 * notification. Most setters ignore a value equal to the current one and queue nothing. The active
 * connection type and hotspot state are not stored; they are asked of the cell, WiMAX and Wi-Fi
 * managers and the system request provider on each call.
 */
package com.bratenor.core.sys;

import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.core.impl.ApMgr;
import com.bratenor.core.impl.WfCellMgr;
import com.bratenor.core.impl.WfWimaxMgr;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

import java.util.ArrayList;

public class WfSystemStateMgr implements WfSystemStateMgrItf
	{
		/**
		 * Tag passed to the Debug, Warn and Err log calls so their lines can be traced to this
		 * class.
		 */
		private static final String module = "WfSystemStateMgr";

		private TDeviceOperationMode 	mDeviceOperationMode;
		private TPowerSupply 			mPowerSupply;
		private TScreenState 			mScreenState;
		private TScreenLock 			mScreenLock;
		private TWiFiCardState 			mWiFiCardState;
		private TCellCardState 			mCellCardState;
		/**
		 * The constructor always overwrites this initializer with the value passed to Create.
		 */
		private TBatteryChargingState   mBatteryCharge = TBatteryChargingState.BCH_UNKNOWN;
		private int 					mBatteryPercent;
		
		/**
		 * Local times of the last accepted Wi-Fi and screen state changes, read from TimeGlobals.
		 * They stay 0 until the first such change, and a setter call that repeats the current
		 * value leaves them untouched.
		 */
		private long					mLastWifiSwitch = 0;
		private long					mLastScreenSwitch = 0;

		
		private WfSystemRequestProviderItf		mSystemRequestProvider;
		/**
		 * Observers are compared by identity. The list is guarded by this instance's lock and is
		 * not iterated while callbacks run, since NotifyObservers works on a copy.
		 */
		private ArrayList<WfSystemStateMgrObserverItf> mObserverList;
		/**
		 * Queue of pending notifications, appended at the end and taken from index 0. It can hold
		 * entries from several setter calls, and another thread's NotifyObservers may be the one
		 * that delivers them.
		 */
		private ArrayList<WfNotifySystemStateItf> mNotifList;
		
		private WfCellMgr	mCellMgr;		// keep reference to Cell manager API
		private WfWimaxMgr 	mWimaxMgr;		// keep reference to Wimax manager API
		private ApMgr 		mApMgr;			// keep reference to Wi-Fi manager API
		
		/********************************************************
		 * WfSystemStateMgr::Create
		 ********************************************************/
		static public WfSystemStateMgr Create (	WfSystemRequestProviderItf systemRequestProvider,
												TDeviceOperationMode deviceOperationMode, 
												TPowerSupply powerSupply,
												TScreenState screenState, 
												TScreenLock screenLock,
												TWiFiCardState wifiCardState, 
												TCellCardState cellCardState,
												TBatteryChargingState batteryChargingState,
												int batteryChargingPercent,
												WfCellMgr cellMgr,
												WfWimaxMgr wimaxMgr,
												ApMgr apMgr)
			{
				// Construction is split so that the lists are created in Construct after all
				// fields are set. Create is the only way to get an instance because the
				// constructor is private.
				WfSystemStateMgr obj = new WfSystemStateMgr(systemRequestProvider, deviceOperationMode, powerSupply,
															screenState, screenLock, wifiCardState, cellCardState,
															batteryChargingState, batteryChargingPercent,
															cellMgr, wimaxMgr, apMgr);
				obj.Construct();
				return obj;
			}
		
		/********************************************************
		 * WfSystemStateMgr::WfSystemStateMgr
		 ********************************************************/
		private WfSystemStateMgr(	WfSystemRequestProviderItf systemRequestProvider,
									TDeviceOperationMode deviceOperationMode, 
									TPowerSupply powerSupply,
									TScreenState screenState, 
									TScreenLock screenLock,
									TWiFiCardState wifiCardState, 
									TCellCardState cellCardState,
									TBatteryChargingState batteryChargingState,
									int batteryChargingPercent,
									WfCellMgr cellMgr,
									WfWimaxMgr wimaxMgr,
									ApMgr apMgr)
			{
				mSystemRequestProvider = systemRequestProvider;
				mDeviceOperationMode = deviceOperationMode;
				mPowerSupply = powerSupply;
				mScreenState = screenState;
				mScreenLock = screenLock;
				mWiFiCardState = wifiCardState;
				mCellCardState = cellCardState;
				mBatteryCharge = batteryChargingState;
				mBatteryPercent = batteryChargingPercent;
				mCellMgr = cellMgr;
				mWimaxMgr = wimaxMgr;
				mApMgr = apMgr;
			}
		
		/********************************************************
		 * WfSystemStateMgr::Construct
		 ********************************************************/
		 private void Construct()
			{
				// Both lists start empty, so setters can queue notifications before any observer
				// is added. Those notifications are dropped when they are drained with no
				// observers.
				mObserverList = CreateObserverList();
				mNotifList = CreateNotificationList();
			}
		
		/********************************************************
		 * WfSystemStateMgr::AddObserver
		 ********************************************************/
		@Override public void AddObserver(WfSystemStateMgrObserverItf observer) 
		{
			synchronized (this) 
			{
				if (mObserverList == null)
					mObserverList = CreateObserverList();
				
				int ii, n = mObserverList.size();
				
				// Duplicates are checked by reference. Adding an observer that is already
				// registered produces a developer crash report and leaves the list unchanged, so
				// each observer receives each notification once.
				for (ii = 0; ii < n; ii++)
				{
					WfSystemStateMgrObserverItf obs = mObserverList.get(ii);
					if (obs == observer)
					{
						IllegalStateException e = new IllegalStateException("Same System State Manager observer added twice");
						WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Same System State Manager observer added twice", e, "");
						return;
					}
				}
				
				mObserverList.add(observer);
			}
		}

		/********************************************************
		 * WfSystemStateMgr::RemoveObserver
		 ********************************************************/
		@Override public void RemoveObserver(WfSystemStateMgrObserverItf observer) 
		{
			synchronized (this) 
			{
				if (mObserverList == null)
					return;
				
				int ii, n = mObserverList.size();
				
				// Searches from the end and removes a single matching entry. An observer that was
				// never added is ignored without any log.
				for (ii = n - 1; ii >= 0; ii--)
				{
					WfSystemStateMgrObserverItf obs = mObserverList.get(ii);
					if (obs == observer)
					{
						mObserverList.remove(ii);
						break;
					}	
				}
			}
		}

		/********************************************************
		 * WfSystemStateMgr::GetDeviceOperationMode
		 ********************************************************/
		@Override public TDeviceOperationMode GetDeviceOperationMode() 
		{
			return mDeviceOperationMode;
		}

		/********************************************************
		 * WfSystemStateMgr::SetDeviceOperationMode
		 ********************************************************/
		@Override public void SetDeviceOperationMode(TDeviceOperationMode value) 
		{
			// Unlike the other setters, this one has no same-value check, so every call queues a
			// notification even when the mode does not change.
			synchronized (this) {
				mDeviceOperationMode = value;
	    		AddNotification(WfNotifyDeviceOperationMode.Create(value));
			}
			// Called after the synchronized block so observer callbacks run without this
			// instance's lock held.
			NotifyObservers();					
		}
		
		/********************************************************
		 * WfSystemStateMgr::GetPowerSupply
		 ********************************************************/
		@Override public TPowerSupply GetPowerSupply() 
		{
			return mPowerSupply;
		}

		/********************************************************
		 * WfSystemStateMgr::SetPowerSupply
		 ********************************************************/
		@Override public void SetPowerSupply(TPowerSupply value) 
		{
			WfLog.Debug(module, new StringBuilder("Set power supply: ").append(value));
			synchronized (this) {
				// Enum values are compared by reference. A repeat of the current supply is logged
				// as a warning and produces no notification.
				if (mPowerSupply == value)
				{
					WfLog.Warn(module, "Setting power supply to the old value. Ignored.");
					return;
				}
					
				mPowerSupply = value;
	    		AddNotification(WfNotifyPowerSupply.Create(value));
			}
			NotifyObservers();					
		}
		
		/********************************************************
		 * WfSystemStateMgr::GetScreenState
		 ********************************************************/
		@Override public TScreenState GetScreenState() 
		{
			return mScreenState;
		}
		
		/********************************************************
		 * WfSystemStateMgr::GetScreenLock
		 ********************************************************/
		@Override public TScreenLock GetScreenLock()
		{
			return mScreenLock;
		}

		/********************************************************
		 * WfSystemStateMgr::SetScreenState
		 ********************************************************/
		@Override public void SetScreenState(TScreenState state, TScreenLock lock) 
		{
			WfLog.Debug(module, new StringBuilder("Set screen state: ").append(state).append(",lock=").append(lock));
			

			synchronized (this) 
			{
				// Only the screen state decides whether anything happens. If it equals the current
				// state, the method returns before lock is looked at, so a lock value passed here
				// is applied only together with a state change; SetScreenLock changes the lock on
				// its own.
				if (mScreenState == state)
				{
					WfLog.Warn(module, "Setting screen state to the old value. Ignored.");
					return;
				}
					
				mLastScreenSwitch = LocalTime();
				mScreenState = state;
	    		// The state notification is queued before the lock notification, so in one drain
	    		// observers receive the screen state first and the lock second.
	    		AddNotification(WfNotifyScreenState.Create(state));

	    		if (mScreenLock != lock)
	    			DoSetScreenLock(lock);
			}
			NotifyObservers();					
		}
		
		/********************************************************
		 * WfSystemStateMgr::SetScreenLock
		 ********************************************************/
		@Override public void SetScreenLock(TScreenLock lock)
		{
			WfLog.Debug(module, new StringBuilder("Set screen lock: ").append(lock));

			synchronized (this) 
			{
				// Shares DoSetScreenLock with SetScreenState. NotifyObservers still runs when the
				// lock is unchanged, but then it only delivers what other calls already queued.
				DoSetScreenLock(lock);
			}
			NotifyObservers();					
		}

		/********************************************************
		 * WfSystemStateMgr::DoSetScreenLock
		 ********************************************************/
		private void DoSetScreenLock(TScreenLock lock)
		{
			// Both callers hold the instance lock when they call this, so the compare and the
			// assignment happen together.
			if (mScreenLock == lock)
			{
				WfLog.Warn(module, "Setting screen lock to the old value. Ignored.");
				return;
			}
				
			mScreenLock = lock;
    		AddNotification(WfNotifyScreenLock.Create(lock));
		}
		
		/********************************************************
		 * WfSystemStateMgr::GetWiFiCardState
		 ********************************************************/
		@Override public TWiFiCardState GetWiFiCardState() 
		{
			return mWiFiCardState;
		}
		
		/********************************************************
		 * WfSystemStateMgr::SetWiFiCardState
		 ********************************************************/
		@Override public void SetWiFiCardState(TWiFiCardState value, long rx, long tx, int usedApi) 
		{
			WfLog.Debug(module, new StringBuilder("Set Wi-Fi card state: ").append(value));

			synchronized (this) {
				if (mWiFiCardState == value)
				{
					WfLog.Warn(module, "Setting Wi-Fi card state to the old value. Ignored.");
					return;
				}
					
				// The timestamp is taken only for an actual change, so GetLastWifiSwitchLocalTime
				// reports when the card last changed state, not when the setter was last called.
				mLastWifiSwitch = LocalTime();
				mWiFiCardState = value;
				// When the card is switched off, the traffic counters passed in are replaced by -1
				// in the notification. For example, rx 5000 and tx 1200 become -1 and -1; other
				// states pass the counters through.
				if (value == TWiFiCardState.WCD_SWITCHED_OFF)
					rx = tx = -1;
	    		AddNotification(WfNotifyWiFiCardState.Create(value, rx, tx, usedApi));
			}
			NotifyObservers();					
		}
		
		/********************************************************
		 * WfSystemStateMgr::GetCellCardState
		 ********************************************************/
		@Override public TCellCardState GetCellCardState() 
		{
			return mCellCardState;
		}
		
		/********************************************************
		 * WfSystemStateMgr::SetCellCardState
		 ********************************************************/
		@Override public void SetCellCardState(TCellCardState value, long rx, long tx, int usedApi) 
		{
			WfLog.Debug(module, new StringBuilder("Set cell card state: ").append(value));
			synchronized (this) {
				if (mCellCardState == value)
				{
					WfLog.Warn(module, "Setting cell card state to the old value. Ignored.");
					return;
				}
					
				// Follows the same pattern as the Wi-Fi setter but records no switch timestamp.
				// CCS_SWITCHED_OFF likewise turns rx and tx into -1.
				mCellCardState = value;
				if (value == TCellCardState.CCS_SWITCHED_OFF)
					rx = tx = -1;
	    		AddNotification(WfNotifyCellCardState.Create(value, rx, tx, usedApi));
			}
			NotifyObservers();					
		}
		
		/********************************************************
		 * WfSystemStateMgr::SetBatteryChargePercent
		 ********************************************************/
		@Override public void SetBatteryChargePercent(int percent) 
		{
			// Accepts 0 through 100 inclusive. A value such as 101 or -1 is logged as an error and
			// leaves the stored percent and the queue unchanged. The check needs no state, so it
			// runs before the lock is taken.
			if ((percent < 0) || (percent > 100))
			{
				WfLog.Err(module, new StringBuilder("Bad battery charge percent: ").append(percent));
				return;
			}

			synchronized (this) 
			{
				// An unchanged percent returns silently, without the warning other setters log, so
				// repeated battery reports of the same value stay quiet.
				if (mBatteryPercent == percent)
					return;
					
				WfLog.Debug(module, new StringBuilder("New battery charge rate: ").append(mBatteryPercent).append("->").append(percent));
				mBatteryPercent = percent;
	    		AddNotification(WfNotifyBatteryChargingPercent.Create(mBatteryPercent));
			}
			NotifyObservers();					
		}
			
		/********************************************************
		 * WfSystemStateMgr::GetBatteryChargePercent
		 ********************************************************/
		@Override public int GetBatteryChargePercent() 
		{
			return mBatteryPercent;
		}				
		
		/********************************************************
		 * WfSystemStateMgr::SetBatteryCharge
		 ********************************************************/
		@Override public void SetBatteryCharge(TBatteryChargingState count) 
		{
			synchronized (this) 
			{
				// Compared by reference, as with the other enum states. A repeated state returns
				// without logging.
				if (mBatteryCharge == count)
					return;
					
				WfLog.Debug(module, new StringBuilder("New battery charge state: ").append(mBatteryCharge).append("->").append(count));
				mBatteryCharge = count;
	    		AddNotification(WfNotifyBatteryChargingState.Create(mBatteryCharge));
			}
			NotifyObservers();					
		}
			
		/********************************************************
		 * WfSystemStateMgr::GetBatteryCharge
		 ********************************************************/
		@Override public TBatteryChargingState GetBatteryCharge() 
		{
			return mBatteryCharge;
		}				

		@Override
		public TMobileHotspotState GetMobileHotspotState() 
		{
			// Not cached: each call asks the system request provider, so the result may differ
			// between calls with no notification queued.
			return mSystemRequestProvider.GetMobileHotspotState();
		}

		/********************************************************
		 * WfSystemStateMgr::GetLastScreenSwitchLocalTime
		 ********************************************************/
		@Override public long GetLastScreenSwitchLocalTime() 
		{
			return mLastScreenSwitch; 
		}
		
		/********************************************************
		 * WfSystemStateMgr::GetLastWifiSwitchLocalTime
		 ********************************************************/
		@Override public long GetLastWifiSwitchLocalTime() 
		{
			return mLastWifiSwitch;
		}

		/********************************************************
		 * WfSystemStateMgr::GetDeviceActiveConnectionType
		 ********************************************************/
		@Override public TConnType GetDeviceActiveConnectionType() 
		{
			// All three managers are queried on every call, and none of the results is stored in
			// this object.
			boolean isCellConnected = mCellMgr.IsCellConnected();
			boolean isWimaxConnected = mWimaxMgr.IsWimaxConnected();
			boolean isWiFiConnectedToInternet = mApMgr.HasWiFiIpConnection();
			
			// Wi-Fi is the default, so it is also returned when nothing is connected. For example,
			// cell false, WiMAX false and Wi-Fi IP false give CNT_WIFI, while cell true and Wi-Fi
			// IP false give CNT_CELL. A WiMAX connection is also reported as CNT_CELL.
			TConnType activeConnectionType = TConnType.CNT_WIFI;
			
			// Cell or WiMAX is the active connection only while Wi-Fi has no IP connection;
			// otherwise Wi-Fi is reported as the active connection type.
			if ((isCellConnected || isWimaxConnected) && !isWiFiConnectedToInternet)
				activeConnectionType = TConnType.CNT_CELL;
			
			return activeConnectionType; 
		}

		/********************************************************
		 * WfSystemStateMgr::NotifyObservers
		 ********************************************************/
		private void NotifyObservers()
			{
				// The observer snapshot is taken once before draining. An observer added or
				// removed by a callback therefore does not change who receives the notifications
				// still in this drain.
				ArrayList<WfSystemStateMgrObserverItf> obsList = DuplicateObserverList();

				for (;;)
					{
						// Each notification is taken out under the lock one at a time. Two threads
						// draining at once each deliver a given notification only once, though
						// their deliveries may interleave.
						WfNotifySystemStateItf notif = ExtractNotification();

						// The loop stops at the first empty read. Notifications queued by
						// callbacks meanwhile are delivered either here or by the nested setter's
						// own NotifyObservers call.
						if (notif == null)
							break;

						int ix, n = obsList.size();
						
						for (ix = 0; ix < n; ix++)
							notif.TellObserver(obsList.get(ix));
					}
			}
		
		/********************************************************
		 * WfSystemStateMgr::AddNotification
		 ********************************************************/
		private void AddNotification(WfNotifySystemStateItf notif) 
		{
			synchronized (this) 
			{
				// Callers already hold the lock, and Java monitors are reentrant, so this nested
				// synchronized block does not block them.
				mNotifList.add(notif);
			}
		}		

		/********************************************************
		 * WfSystemStateMgr::ExtractNotification
		 ********************************************************/
		private  WfNotifySystemStateItf ExtractNotification() 
		{
			synchronized (this) 
			{
				WfNotifySystemStateItf notif = null;
				
				if (mNotifList.size() > 0)
				{
					// Removing index 0 keeps first-in, first-out order. Each removal shifts the
					// remaining entries of the ArrayList.
					notif = mNotifList.get(0);
					mNotifList.remove(0);
				}

				return notif;
			}
		}
		
		/********************************************************
		 * WfSystemStateMgr::DuplicateObserverList
		 ********************************************************/
		private ArrayList<WfSystemStateMgrObserverItf> DuplicateObserverList() 
		{
			synchronized (this) 
			{
				// Copies only the references; the observers themselves are shared with the live
				// list.
				ArrayList<WfSystemStateMgrObserverItf> dup = CreateObserverList();
				int ix, n = mObserverList.size();
				
				for (ix = 0; ix < n; ix++) {
					WfSystemStateMgrObserverItf elem = mObserverList.get(ix);
					dup.add(elem);
				}
	
				return dup;
			}
		}

		/********************************************************
		 * WfSystemStateMgr::CreateObserverList
		 ********************************************************/
		private static ArrayList<WfSystemStateMgrObserverItf> CreateObserverList() 
		{
			return new ArrayList<WfSystemStateMgrObserverItf>();
		}

		/********************************************************
		 * WfSystemStateMgr::CreateNotificationList
		 ********************************************************/
		private static ArrayList<WfNotifySystemStateItf> CreateNotificationList() 
		{
			return new ArrayList<WfNotifySystemStateItf>();
		}

	    private static long LocalTime() 
	    {
	    	// The clock comes from the TimeGlobals factory rather than the system, so stored
	    	// switch times follow whatever source that factory provides.
	    	return TimeGlobals.GetFactory().LocalTime();
	    }

		@Override
		public void SetMobileDataAvailable(boolean dataAvailable)
		{
			synchronized (this) 
			{	
				// Forwards to the cell manager only when one was supplied. Unlike the setters
				// above, it stores nothing here and queues no notification.
				if (mCellMgr != null)
				{
					mCellMgr.SetDataAvailable(dataAvailable);
				}
			}
		}
	}
