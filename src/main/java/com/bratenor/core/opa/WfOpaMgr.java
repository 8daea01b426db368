/*
 * Loads rule records from a data supplier, indexes which app ids have rules, and decides whether a
 * rule applies to the app in the foreground on the current network. A foreground change clears the
 * active rule and, for apps that have rules, arms a timer; when it fires and the same app is still
 * in front, the records are matched by app id, connection type, Wi-Fi BSSID/SSID or GSM/CDMA cell
 * fields, and throughput. A match installs the rule, may post a rate-limited notification, and may
 * set the delay-reselection flag. Connection changes and rule reloads rerun the same check. Shared
 * state is guarded by this object's monitor, and notification-manager calls happen outside it.
 */
package com.bratenor.core.opa;

import cache.CommunityCacheMgr;
import cache.CommunityCacheObserverItf;
import cache.WfCacheFileInfoItf;
import cache.opa.TDelaySwitch;
import cache.opa.TForeground;
import cache.opa.WfOpaRuleRecord;
import cache.type.TCommCacheDownloadResult;

import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.behave.BehaviorMgrObserverItf;
import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.core.impl.WfOpaDataSupplierItf;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.canon.TCanonicalType;
import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.Map;

import notif.WfNotif;
import notif.WfNotifMgrItf;

/**
 * Inner functionality of the Opa Manager
 *
 */
public class WfOpaMgr implements CommunityCacheObserverItf, WfConnectionChangeNotifierItf , BehaviorMgrObserverItf, WfTimerObserverItf, WfOpaMgrItf
{
    /**
     * Tag passed to every log call in this class.
     */
    private static final String   module = "OpaMgr";
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, i.e. two hours; SetNotifControl passes it to each control
     * entry through SetInterval.
     */
    private static final int      NOTIFICATION_CONTROL_INTERVAL     = 2 * 60 * 60 * 1000;

    /**
     * Gives per-app throughput and receives the app ids that have rules.
     */
    private BehaviorMgrInternalItf  mBehave;
    /**
     * Source of rule records and of the current connection: cell, access point, and Wi-Fi/cell
     * connected state.
     */
    private WfOpaDataSupplierItf    mOpaDataSupplier;
    /**
     * Key and value are both the app id; used only as a membership test, and cleared and rebuilt
     * on every reload.
     */
    private Map<String,String>      mRulesByApp;                    // set of app ids that have opa rules
    /**
     * Replaced wholesale on reload. If the supplier returns null, mRulesByApp stays empty, so
     * GetMatchRecord never reads this list.
     */
    private ArrayList<WfOpaRuleRecord> mRuleRecords;
    /**
     * Starts as LAN and only SetConnectionType moves it to WIFI or CELL. While it is LAN, neither
     * WiFiMatch nor CellMatch holds, so no record can match.
     */
    private TConnType               mConnType = TConnType.CNT_LAN;
    /**
     * Last non-null foreground app id; timer_OnTime compares it with the id stored in the timer
     * context.
     */
    private String                  mForeground;
    /**
     * Set only when CheckForegroundRule finds a match; cleared on a foreground change or when no
     * record matches.
     */
    private WfOpaRule               mForegroundRule;                   // rule of the focused application
    /**
     * Probe key reused for map lookups; its ids are overwritten in ShouldDisplayNotif, which runs
     * only inside the synchronized block of CheckForegroundRule.
     */
    private WfOpaNotifControl       mNotifControlKey;
    /**
     * Maps each control entry to itself, so an equal probe key can fetch the stored entry and its
     * control time; entries are added here and never removed.
     */
    private Map<WfOpaNotifControl,WfOpaNotifControl>      mNotifControler;
    /**
     * Set only when a newly installed rule has delay-switch; reset to false on a foreground change
     * or no match, so it is false whenever mForegroundRule is null.
     */
    private boolean                 mDelayReselectionFrg = false;
    private WfNotifMgrItf           mNotifMgr;
    /**
     * At most one pending timer, because StartTimer cancels the previous one first.
     */
    private WfTimerItf              mTimer;
    /**
     * Milliseconds an app must stay in front before its rules are checked.
     */
    private int                     mMinFrgTime = 4000;

    /**
     * Factory for 'WfOpaMgr'
     */
    public static WfOpaMgr Create(BehaviorMgrInternalItf behave, WfOpaDataSupplierItf opaConnSupplier, WfNotifMgrItf notifMgr)
    {
        // Two-phase creation: the constructor only stores dependencies, and Construct allocates
        // the collections.
        WfOpaMgr         pObj = new WfOpaMgr(behave, opaConnSupplier, notifMgr);
        
        // The maps and list are null until this runs.
        pObj.Construct();
        
        return pObj;
    }
    
    /**
     * Registers for cache changes, then loads the rules at once so they exist before the first
     * CommCache_OnChange.
     */
    public void RegisterToCommCache(CommunityCacheMgr commCache) {
    	commCache.RegisterObserver(this);

        // make early load
        ReloadOpaRules();
    }

 
    /**
     * Constructor
     */
    private WfOpaMgr(BehaviorMgrInternalItf behave, WfOpaDataSupplierItf opaConnSupplier, WfNotifMgrItf notifMgr)
    {
        mBehave           = behave;
        
        mOpaDataSupplier = opaConnSupplier;
        mNotifMgr        = notifMgr;
        // The timer is created lazily on each StartTimer.
        mTimer           = null;
    }

    private void Construct()
    {
        mRulesByApp    = BaseUtilExt.createMap(0);
        mRuleRecords   = new ArrayList<WfOpaRuleRecord>(0);
        mNotifControler = BaseUtilExt.createMap(0);
        // Probe key built once with null-string ids and zero time; ShouldDisplayNotif overwrites
        // its ids before each use.
        mNotifControlKey = WfOpaNotifControl.Create(WfStringUtils.NullString(), WfStringUtils.NullString(),0L);
    }
    
  	/**
  	 * The context object comes back unchanged to timer_OnTime, which uses it to recognise a stale
  	 * timer.
  	 */
  	private void StartTimer(long timeoutMilli, WfOpaContext opaContext) throws WfException {
		// Cancelling first keeps only the latest foreground switch pending.
		CancelTimer();
    	mTimer = TimeGlobals.GetFactory().CreateTimer();
    	mTimer.Start((int)timeoutMilli, this, opaContext);
	}
  	
  	private void CancelTimer() {
  		if (mTimer != null) {
  			mTimer.Cancel();
  			mTimer = null;
  		}
  	}
    
	@Override
	public void timer_OnTime(Object context) {
		// Context is the WfOpaContext built in BehaviorMgr_OnForegroundChange.
		WfOpaContext opaContext = WfOpaContext.UpCast(context);

    	boolean  shouldCheckFrg = false;
    	String	appId = WfStringUtils.NullString();
    	// Fires with no effect if the foreground moved on. Example: app A, which has rules, starts
    	// a timer; app B, which has none, comes to the front before it fires. No new timer cancels
    	// A's, but mForeground is now B, so the check is skipped.
    	synchronized (this) {			
    		if (mForeground != null && mForeground.equals(opaContext.mFrgAppId)) {
    			shouldCheckFrg = true;
    			appId = mForeground;
    			
    			WfLog.Debug(module, "Minimum foreground time passed");
    		}
		}
    	
    	if (shouldCheckFrg) {
    		// Supplier and behavior queries run outside the lock; CheckForegroundRule takes the
    		// lock itself.
    		WfCellItf connectedCell =  mOpaDataSupplier.OPA_GetConnectedCell();
    		AccessPointItf connectedAp = mOpaDataSupplier.OPA_GetConnectedAccessPoint();
    		Long appThrpt = mBehave.GetOpaAppThrpt(appId);
    		CheckForegroundRule(appId, connectedAp, connectedCell, appThrpt);
    	}
	}
	

	/**
	 * Returns the first record, in list order, that passes FrgShouldBeActive, or null if the app
	 * has no rules or none match. Called with the monitor held.
	 */
	private WfOpaRuleRecord GetMatchRecord(AccessPointItf ap, WfCellItf cell, Long thrpt
			, String frgAppId
			) {
			WfOpaRuleRecord currentRecord = null;
		    // The map lookup skips the scan of all records for apps that have no rules.
		    if (mRulesByApp.containsKey(frgAppId))
		    {
		        int recordsNum = mRuleRecords.size();
		        for (int i =0; i < recordsNum; i++)
		        {
		            WfOpaRuleRecord record = mRuleRecords.get(i);                                           // Get rule record

		            boolean isNetworkMatch = FrgShouldBeActive(record, ap, cell, thrpt
							, frgAppId);

		            if (isNetworkMatch)
		            {
		                currentRecord = record;
		                break;
		            }
		        }
		    }
		    
		    return currentRecord;
		}

    /**
     * Works in three steps: decide the rule and notification under the lock, call the notification
     * manager without the lock, then store the new notification id under the lock again.
     */
    private void CheckForegroundRule(final String frgAppId, AccessPointItf connectedAp, WfCellItf connectedCell
    		, Long frgAppThrpt
    		) 
    {
        WfLog.Debug(module, "Checking foreground rule: " 
                                          + "AppId=" + frgAppId);  
        
        if (frgAppId == null)
            return;
        
        boolean    noMatch = false;
        // -1 means "no notification" for both ids.
        int         oldNotifId = -1;
        WfNotif    newNotif = null;
        int			newNotifId = -1;
        synchronized (this) {
        	WfOpaRuleRecord currentRecord = GetMatchRecord(connectedAp
        			, connectedCell, frgAppThrpt, frgAppId);
            // The old id is captured before the rule may be cleared or replaced.
            if (mForegroundRule != null)
            	oldNotifId = mForegroundRule.GetNotifId();
        	
            // With no match the rule and the delay flag are cleared; the old notification is
            // removed after the lock is released.
            if (currentRecord == null)
            {
                WfLog.Debug(module, "No rule match current foreground application: " + frgAppId);  

                noMatch = true;
                mDelayReselectionFrg = false;
                mForegroundRule = null;
            }
            else 
            {
                // avoid refresh if it's the same rule
                if (mForegroundRule == null || !CompareAppId(mForegroundRule.GetAppId(), currentRecord.GetAppId()))
                {
                    // Every matched record carries frgAppId, so a rule is built only when none
                    // exists. A different record for the same app, say after moving to another
                    // network, keeps the current rule, its notification and its delay flag.
                    WfLog.Debug(module, "Added foregroound rule: " + currentRecord.toString());  
                      
                    mForegroundRule = WfOpaRule.Create(currentRecord);
                    mForegroundRule.SetActive(true);
            
                    // A notification is built only if the rule asks for one and the control entry
                    // allows it; SetNotifControl then stamps a fresh entry for this app and
                    // network.
                    if (mForegroundRule.DisplayNotif() && ShouldDisplayNotif(currentRecord)) { 
                        newNotif = WfNotif.Create(mForegroundRule.GetNotifText(), mForegroundRule.GetNotifTitle(), mForegroundRule.GetNotifType()); 
                        SetNotifControl(currentRecord);
                    }
                    
                    if (DelaySwitch(currentRecord)) {
                        WfLog.Debug(module, "Foreground rule delay switching: true"); 
                        mDelayReselectionFrg = true;
                    }
                }
            }
		}

        // The new notification is added only when the manager no longer holds the old rule's one,
        // so it is not stacked on top of it.
        if (newNotif != null && !mNotifMgr.ContainsNotification(oldNotifId)) {
        	newNotifId = mNotifMgr.AddNotification(newNotif);
        }

        // should remove the old notification
        if (noMatch && (oldNotifId != -1)) {
            mNotifMgr.RemoveNotification(oldNotifId);
        }
        
        // Only a newly added notification replaces the rule's notification id.
        synchronized (this) {
			// Another thread may have cleared or replaced mForegroundRule between the two locked
			// blocks, for example through a foreground change, hence the null check.
			if (mForegroundRule != null && newNotifId != -1) {
				mForegroundRule.SetNotifId(newNotifId);
			}
		}
    }    
    
    /**
     * Creates an entry keyed by app and network ids and stamped with the current local time; put
     * with an equal key replaces the stored value.
     */
    private void SetNotifControl(WfOpaRuleRecord record) {
        WfOpaNotifControl controlKey = WfOpaNotifControl.Create(record.GetAppId(), record.GetNetId(), LocalTime());
        controlKey.SetInterval(NOTIFICATION_CONTROL_INTERVAL);                 
        mNotifControler.put(controlKey,controlKey);
    }
    
    /**
     * True when no entry exists for this app and network, or when the current local time has
     * reached the entry's control time.
     */
    private boolean ShouldDisplayNotif(WfOpaRuleRecord record) {
        boolean res = true;
        mNotifControlKey.SetId(record.GetAppId(),record.GetNetId());
        if (mNotifControler.containsKey(mNotifControlKey)) {
            long currentTime = LocalTime();
            WfOpaNotifControl controler = mNotifControler.get(mNotifControlKey);
            res = (currentTime >= controler.mControlTime);
            WfLog.Noise(module, "Should Display OPA Notif: now=" + currentTime + ", controlTime=" + controler.mControlTime + ", res=");  
        }
        
        return res;
    }
    
    /**
     * refAppId must not be null; the comparison is case-sensitive.
     */
    private boolean CompareAppId(final String refAppId, final String testAppId) {
    	return refAppId.equals(testAppId);
    }
    
    
    private static long LocalTime() {
    	return TimeGlobals.GetFactory().LocalTime();
    }
 
   
    /**
     * All four tests must pass; && short-circuits, so network and throughput checks run only for
     * records of this app.
     */
    private boolean FrgShouldBeActive(WfOpaRuleRecord record, AccessPointItf connectedAp, WfCellItf connectedCell
    		, Long frgAppThrpt, final String frgAppId) 
    {
    	
        return (CompareAppId(record.GetAppId(), frgAppId) 
                                && NetworkMatch(record, connectedAp, connectedCell) 
                                && IsForegroundRule(record)
                                && CheckThrpt(frgAppThrpt, record));
    }

	/**
	 * connectedThrpt must not be null, since it is unboxed. For a foreground rule, a rule
	 * throughput of 0 matches any app throughput; otherwise the rule value must be at least the
	 * app value. Example: a rule of 500 matches an app at 300 but not at 800.
	 */
	private boolean CheckThrpt(Long connectedThrpt, WfOpaRuleRecord record) {
		boolean match = false;
		WfLog.Debug(module, "Throughput match: "
				+ "RuleThrpt= " + record.GetThroughput() + " appThrpt=" + connectedThrpt.longValue());

		long refThrpt = record.GetThroughput();
		long connectionThrpt = connectedThrpt;
		
        if (IsForegroundRule(record)) {
	        if (refThrpt >= connectionThrpt || refThrpt == 0) {
	        	match = true;
	        }
		} 
        else  {
			if (refThrpt >= connectionThrpt) {
				match = true;
			}
		}
		return match;
	}

    /**
     * mConnType, not the supplied objects, picks the Wi-Fi or cell path. A null access point or
     * cell gives false.
     */
    private boolean NetworkMatch(WfOpaRuleRecord rule, AccessPointItf connectedAp, WfCellItf connectedCell)  
    {   
        boolean match = false;
        
        WfCanonicalNameItf canon = rule.GetCanonNetId();
        TCanonicalType canonType = canon.GetType();
               
        WfLog.Debug(module, "Checking Network match: " 
                         + "ConnectionType=" + mConnType);  

        if (WiFiMatch(canonType, mConnType)) {
        	if(connectedAp != null)
        		match = CompareBssid(connectedAp, canon) && CompareSsid(connectedAp, canon);
        }
        else if (CellMatch(canonType, mConnType)) {
        	if(connectedCell != null) {
        	
	        	TCellTech cellTech = connectedCell.GetTech();
	        	
	        	// Cell technology and canonical type must agree; a CDMA cell against a GSM rule
	        	// leaves match false.
	        	if (cellTech == TCellTech.CTC_CDMA && canon.GetType() == TCanonicalType.CANON_3GPP2_CDMA) {
	        		match = CompareCdma(connectedCell, canon);
	        	}
	        	else if (cellTech == TCellTech.CTC_GSM && canon.GetType() == TCanonicalType.CANON_3GPP_GSM) {
	        		match = CompareGsm(connectedCell, canon);
	        	}
	        }
        }
        	
        WfLog.Debug(module, "Network match result: " + match);  
               
        return match;
    }

   
    /**
     * All three fields are evaluated without short-circuit, so each is logged; all must match.
     */
    private boolean CompareGsm(WfCellItf connectedCell, WfCanonicalNameItf canon) 
    {
        boolean plmnMatch = ComparePlmn(connectedCell, canon);
        boolean locationMatch = CompareLac(connectedCell, canon);
        boolean cellIdMatch = CompareCid(connectedCell, canon);
        
        WfLog.Debug(module, "Gsm compare: "
                         + "plmn=" + plmnMatch + " ,"
                         + "lac=" + locationMatch + " ,"
                         + "cid=" + cellIdMatch);
        return plmnMatch && locationMatch && cellIdMatch;
    }

    
    /**
     * Same scheme as CompareGsm, applied to SID, NID and BSID.
     */
    private boolean CompareCdma(WfCellItf connectedCell, WfCanonicalNameItf canon) 
    {
        boolean sidMatch = CompareSid(connectedCell, canon);
        boolean nidMatch = CompareNid(connectedCell, canon);
        boolean bsidMatch = CompareBsid(connectedCell, canon);
        
        WfLog.Debug(module, "Cdma compare: " 
                         + "sid=" + sidMatch + " ,"
                         + "nid=" + nidMatch + " ,"
                         + "bsid=" + bsidMatch);
        return sidMatch && nidMatch && bsidMatch;
    }
  
    /**
     * The same pattern is used by every cell field comparison. A null rule field with no canonical
     * error is a wildcard and matches. A null field when an error is set does not match. Otherwise
     * the values must be equal. Example: rule Cid 17 against cell Cid 17 gives true.
     */
    private boolean CompareCid(WfCellItf connectedCell, WfCanonicalNameItf canon) {
        boolean res = false;
        int connectionCid = connectedCell.GetGsmCid();
        Integer ruleCid = canon.GetGsmCid();
         
        if (canon.GetError() == null && ruleCid == null)
        {
            WfLog.Debug(module, "Rule network Cid is null and no error is reported, treated as a wildcard --> *");  
            return true;
        }
        
        if (ruleCid != null) {
            WfLog.Debug(module, "Cid compare: " 
                                            + "ruleCid=" + ruleCid.toString() 
                                            + " ,connectionCid=" + connectionCid);

            // Comparing an Integer with an int unboxes it, so this compares values, not
            // references.
            if (ruleCid == connectionCid) {
                WfLog.Debug(module, "Got Cid match");  
                res = true;
            }      
        }
           
        return res;   
    }

    /**
     * Same wildcard and equality scheme as CompareCid, for the PLMN.
     */
    private boolean ComparePlmn(WfCellItf connectedCell, WfCanonicalNameItf canon) {
        boolean res = false;
        int connectionPlmn = connectedCell.GetGsmPlmn();
        Integer rulePlmn = canon.GetGsmPlmn();
              
        if (canon.GetError() == null && rulePlmn == null)
        {
            WfLog.Debug(module, "Rule network Plmn is null and no error is reported, treated as a wildcard --> *");  
            return true;
        }

        if (rulePlmn != null) {
            WfLog.Debug(module, "Plmn compare: " 
                                            + "rulePlmn=" + rulePlmn.toString() 
                                            + " ,connectionPlmn=" + connectionPlmn);

            if (rulePlmn == connectionPlmn) {
                WfLog.Debug(module, "Got Plmn match");  
                res = true;
            }
        }      
           
        return res;     
    }

    /**
     * Same wildcard and equality scheme as CompareCid, for the LAC.
     */
    private boolean CompareLac(WfCellItf connectedCell, WfCanonicalNameItf canon) {
        boolean res = false;
        int connectionLac = connectedCell.GetGsmLac();
        Integer ruleLac = canon.GetGsmLac();
       
        if (canon.GetError() == null && ruleLac == null)
        {
            WfLog.Debug(module, "Rule network Lac is null and no error is reported, treated as a wildcard --> *");  
            return true;
        }
        
        if (ruleLac != null) {
            WfLog.Debug(module, "Lac compare: " 
                                            + "ruleLac=" + ruleLac.toString() 
                                            + " ,connectionLac=" + connectionLac);

            if (ruleLac == connectionLac) {
                WfLog.Debug(module, "Got Lac match");  
                res = true;
            }          
        }   
           
        return res;  
    }

    /**
     * Same wildcard and equality scheme as CompareCid, for the CDMA SID.
     */
    private boolean CompareSid(WfCellItf connectedCell, WfCanonicalNameItf canon) {
        boolean res = false;
        int connectionSid = connectedCell.GetCdmaSid();
        Integer ruleSid = canon.GetCdmaSid();
       
        if (canon.GetError() == null && ruleSid == null)
        {
            WfLog.Debug(module, "Rule network Sid is null and no error is reported, treated as a wildcard --> *");  
            return true;
        }
        
        if (ruleSid != null) {
            WfLog.Debug(module, "Sid compare: " + "ruleSid=" + ruleSid.toString() + " ,connectionSid=" + connectionSid);

            if (ruleSid == connectionSid) {
                WfLog.Debug(module, "Got Sid match");  
                res = true;
            }          
        }  
           
        return res;   
   }

    /**
     * Same wildcard and equality scheme as CompareCid, for the CDMA NID.
     */
    private boolean CompareNid(WfCellItf connectedCell, WfCanonicalNameItf canon) {
        boolean res = false;
        int connectionNid = connectedCell.GetCdmaNid();
        Integer ruleNid = canon.GetCdmaNid();
       
        if (canon.GetError() == null && ruleNid == null)
        {
            WfLog.Debug(module, "Rule network Nid is null and no error is reported, treated as a wildcard --> *");  
            return true;
        }
        
        if (ruleNid != null) {                                    
            WfLog.Debug(module, "Nid network compare: " 
                               + "ruleNid=" + ruleNid.intValue() 
                               + " ,connectionNid=" + connectionNid);
            if (ruleNid == connectionNid) {
                WfLog.Debug(module, "Got Nid match");  
                res = true;
            }
        }
         
           
        return res;     
    }

    /**
     * Same wildcard and equality scheme as CompareCid, for the CDMA BSID.
     */
    private boolean CompareBsid(WfCellItf connectedCell, WfCanonicalNameItf canon) {
        boolean res = false;
        int connectionBsid = connectedCell.GetCdmaBsid();
        Integer ruleBsid = canon.GetCdmaBsid();
       
        if (canon.GetError() == null && ruleBsid == null)
        {
            WfLog.Debug(module, "Rule network BSID is null and no error is reported, treated as a wildcard --> *");  
            return true;
        }
        
        if (ruleBsid != null) {
            WfLog.Debug(module, "Bsid compare: " 
                                            + "ruleBsid=" + ruleBsid.intValue() 
                                            + " ,ConnectionBsid=" + connectionBsid);
            if (ruleBsid == connectionBsid) {
                WfLog.Debug(module, "Got Bsid match");  
                res = true;
            }  
        }          
           
        return res;  
    }
    
    /**
     * True only for a Wi-Fi rule while the connection type is WIFI.
     */
    private boolean WiFiMatch(TCanonicalType canonType, TConnType connType) {
        WfLog.Debug(module, "Wifi match: "
                                        + "connType=" + connType 
                                        + " ,canonType=" + canonType);

        return  (canonType == TCanonicalType.CANON_WIFI 
                && connType == TConnType.CNT_WIFI);
    }
    
    /**
     * Accepts either cell canonical type; NetworkMatch then checks it against the cell technology.
     */
    private boolean CellMatch(TCanonicalType canonType, TConnType connType) {
        WfLog.Debug(module, "Cell match: "
                            + "connType=" + connType 
                            + " ,canonType=" + canonType);

        return (connType == TConnType.CNT_CELL 
               && (canonType == TCanonicalType.CANON_3GPP2_CDMA || canonType == TCanonicalType.CANON_3GPP_GSM));
    }

    /**
     * A null rule BSSID with no error is a wildcard. Otherwise both BSSIDs must be present and
     * Compare must return 0, so a null connected BSSID never matches.
     */
    private boolean CompareBssid(AccessPointItf connectedAp, WfCanonicalNameItf canon) 
    {
        boolean      res = false;
        Bssid        ruleBssid;
        Bssid        connectedBssid;

        ruleBssid = canon.GetBssid();
        connectedBssid = connectedAp.GetBssid();  
       
        if (canon.GetError() == null && ruleBssid == null)
        {
            WfLog.Debug(module, "Rule network BSSID is null and no error is reported, treated as a wildcard --> *");  
            return true;
        }
        
        if (ruleBssid != null && connectedBssid != null) {
            WfLog.Debug(module, "BSSID compare: " 
                                           + "RuleBssid=" + ruleBssid.toString() 
                                           + " ,connectedBssid=" + connectedBssid.toString());
    
            if (ruleBssid.Compare(connectedBssid) == 0) {
                WfLog.Debug(module, "Got BSSID match");  
                res = true;
            }              
        }         
           
        if (res == false) {
            LogBssidNoMatch(ruleBssid, connectedBssid);
        }
        
        return res;
    }
    
    /**
     * Null values are written as the null string so the log line is always complete.
     */
    private void LogBssidNoMatch(Bssid canonBssid, Bssid connectedBssid) {
        StringBuilder builder = new StringBuilder("");
        builder.append("ConnectedBssid=");
        if (connectedBssid != null) {
            builder.append(connectedBssid.toString());
        }
        else{
            builder.append(WfStringUtils.NullString());
        }
        builder.append(" ,CanonBssid=");
        if (canonBssid != null) {
            builder.append(canonBssid.toString());
        }
        else{
            builder.append(WfStringUtils.NullString());
        }
        WfLog.Debug(module, "No Bssid match: " + builder.toString()); 
     }

  
    /**
     * Same wildcard rule as CompareBssid. SSIDs are compared on their lowercase values, so "Home"
     * and "HOME" match.
     */
    private boolean CompareSsid(AccessPointItf connectedAp, WfCanonicalNameItf canon) 
    {
        boolean      res = false;
        Ssid         ruleSsid;
        Ssid         connectedSsid;

        ruleSsid = canon.GetSsid();
        connectedSsid = connectedAp.GetSsid();  
         
        if (canon.GetError() == null && ruleSsid == null)
        {
            WfLog.Debug(module, "Rule SSID is null and no error is reported, treated as a wildcard --> *");  
            return true;
        }

        if (ruleSsid != null && connectedSsid != null) {
            WfLog.Debug(module, "SSID compare: " 
                    + "RuleSsid=" + ruleSsid.toString() 
                    + " ,connectedSsid=" + connectedSsid.toString());

            if (ruleSsid.LowercaseValue().equals(connectedSsid.LowercaseValue())) {
                WfLog.Debug(module, "Got SSID match");    
                res = true;
            }          
        }             
        
        if (res == false) {
            LogSsidNoMatch(ruleSsid, connectedSsid);
        }
        
        return res;
    }

    /**
     * Null values are written as the null string.
     */
    private void LogSsidNoMatch(Ssid canonSsid, Ssid connectedSsid) {
        StringBuilder builder = new StringBuilder("");
        builder.append("ConnectedSsid=");
        if (connectedSsid != null) {
            builder.append(connectedSsid.toString());
        }
        else{
            builder.append(WfStringUtils.NullString());
        }
        builder.append(" ,CanonSsid=");
        if (canonSsid != null) {
            builder.append(canonSsid.toString());
        }
        else{
            builder.append(WfStringUtils.NullString());
        }
        WfLog.Debug(module, "No Ssid match: " + builder.toString()); 
     }
    
    private boolean IsForegroundRule(WfOpaRuleRecord rule) 
    {
        WfLog.Debug(module, "Is foreground rule: "
                         + " AppName= " + rule.GetAppName()
                         + " ,Foreground= " + rule.GetForeground());
        return rule.GetForeground() == TForeground.FGD_FOREGROUND;
    }
    
    private boolean DelaySwitch(WfOpaRuleRecord rule) 
    {
        WfLog.Debug(module, "Should delay switch: " + " AppName= " + rule.GetAppName() + " ,DelaySwitch= " + rule.GetDelaySwitch());
        return rule.GetDelaySwitch() == TDelaySwitch.NTS_DELAY_SWITCH;
    }
   
    /**
     * OnForeground change
     */
    @Override
    public void BehaviorMgr_OnForegroundChange(long timeStamp, final String frgAppId)         
    {
        int 	oldNotifId = -1;
        
   		StringBuilder builder = new StringBuilder();
		builder.append("Foreground change: ");
		builder.append(frgAppId);
		builder.append(", Time=");
		builder.append(timeStamp);

		//foreground isn't identified
		if(frgAppId == null)
		{
			builder.append(" - ignore null application");        
			return;
		}

		WfLog.Debug(module, builder.toString());

    	synchronized (this) {
            if (mForegroundRule != null)
            	oldNotifId = mForegroundRule.GetNotifId();
			mForegroundRule = null;
    		mForeground = frgAppId;
			mDelayReselectionFrg = false;

			// check if it should wait for configured minimum time
			if (mRulesByApp.containsKey(frgAppId)) {
				// The context carries the app id and timestamp so timer_OnTime can tell whether
				// the app is still in front.
				WfOpaContext opaContext = WfOpaContext.Create(frgAppId, timeStamp);
							
		    	try {
					StartTimer(mMinFrgTime, opaContext);
				} catch (WfException e) {	
	                // If the timer fails to start, no check runs for this switch until a
	                // connection change triggers one.
	                WfLog.Debug(module, "Failed to start foreground timer: " + e.getMessage()); 
				}
			}	
		}
    	
        // The old notification is removed outside the lock, like every other notification-manager
        // call.
        if (oldNotifId != -1)
            mNotifMgr.RemoveNotification(oldNotifId);    	

    }


	@Override
	public void BehaviorMgr_OnItemAdded(boolean isNowSending) {
		// do nothing
	}

	
	/**
	 * A change in the connection occur
	 */
	@Override
	public void ConnectionChange_OnConnectionChange()
	{
	    boolean hasWiFiConn = mOpaDataSupplier.OPA_HasWiFiIpConnection();
	    boolean hasCellConn = mOpaDataSupplier.OPA_IsCellConnected();
	    // Acts only when exactly one of Wi-Fi and cell is connected. Example: Wi-Fi true and cell
	    // false sets WIFI; both true, or both false, changes nothing.
	    boolean singleConnectionChange = hasWiFiConn != hasCellConn;
	      
	    WfLog.Debug(module, "Got connection change: " 
                            + "singleConnection=" + singleConnectionChange);  
	
	    if (singleConnectionChange) {    
	        WfCellItf connectedCell = mOpaDataSupplier.OPA_GetConnectedCell();
	        AccessPointItf connectedAp = mOpaDataSupplier.OPA_GetConnectedAccessPoint();
	        // The type must be set before the check, because NetworkMatch reads mConnType.
	        SetConnectionType(hasWiFiConn);
	        String frgAppId = WfStringUtils.NullString();
	        synchronized (this) {
	        	frgAppId = mForeground;
			}
	        // mForeground stays null until the first non-null foreground change.
	        if (frgAppId != null) {
	        	Long frgAppThrpt = mBehave.GetOpaAppThrpt(frgAppId);
	        	CheckForegroundRule(frgAppId, connectedAp, connectedCell, frgAppThrpt);
	        }
	    }
	}

	@Override
	public void ConnectionChange_OnCredentialsChanged() {
		// do nothing
	}

	/**
	 * When the CommCache list is changed, we check - if there is foreground
	 * rule, if there is application that support the new list 
	 */
	private void CheckForegroundOnCacheChange() {
		
        // Runs only on Wi-Fi or cell with a rule already active; the rule's app id is the current
        // foreground app. A reload that drops its records makes the recheck clear the rule and
        // remove its notification.
        String frgAppId = WfStringUtils.NullString();
        synchronized (this) {
			if (mConnType == TConnType.CNT_LAN) {
				return;
			}
			if (mForegroundRule == null) {
				return;
			}
			frgAppId = mForegroundRule.GetAppId();
		}
        WfCellItf connectedCell = mOpaDataSupplier.OPA_GetConnectedCell();
        AccessPointItf connectedAp = mOpaDataSupplier.OPA_GetConnectedAccessPoint();
        Long frgAppThrpt = mBehave.GetOpaAppThrpt(frgAppId);
    	
    	CheckForegroundRule(frgAppId, connectedAp, connectedCell, frgAppThrpt);
	}
	
	/**
	 * Wi-Fi wins: any Wi-Fi connection gives WIFI, otherwise CELL.
	 */
	private void SetConnectionType(boolean hasWiFiConn) {
		synchronized (this) {
			TConnType connType = TConnType.CNT_CELL;
			if (hasWiFiConn) {
				connType = TConnType.CNT_WIFI;
			}
	
			WfLog.Debug(module, "Connection chnaged: " + mConnType
					                            + "-->" + connType);
			mConnType = connType;
		}
	}
	
	public void Debug_SetMinForegroundTime(int minFrgTime) {
		// Read when the next foreground timer is started; a timer already running is not affected.
		mMinFrgTime = minFrgTime;
	}

	@Override
	public void CommCache_OnDownloadStart() {
		// do nothing
	}

	@Override
	public void CommCache_OnLoadStart() {
		// do nothing
	}

	@Override
	public void CommCache_OnDowloadComplete(final String fullUrl, final String filePath, TWfHttpResult result) {
		// do nothing
	}

	@Override
	public void CommCache_OnAllDownloadsComplete(TCommCacheDownloadResult downloadResult) {
		// do nothing
	}

	@Override
	public void CommCache_OnLoadComplete() {
		// do nothing
	}

	/**
	 * OnChange from the Community Cache manager  
	 */
	@Override
	public void CommCache_OnChange(ArrayList<WfCacheFileInfoItf> filesInfo) {
		// The rules are reloaded first so the foreground recheck sees the new records.
		ReloadOpaRules();
		CheckForegroundOnCacheChange();
	}

	/**
	 * Whether reselection should be delayed for the current foreground rule
	 */
	@Override
	public boolean DelayReselection() {
        synchronized (this) {
			// Read under the lock because CheckForegroundRule and the foreground handler write the
			// flag.
			return mDelayReselectionFrg;
		}
	}	

    /**
     * Synchronized reading new list of the cache OPA rules  
     */
	private void ReloadOpaRules() {
        // The supplier is read without the lock. The list swap and map rebuild happen under it,
        // and the behavior manager is told outside it. Example: records for A, A, B give a map of
        // {A, B} and a list of [A, A, B].
        ArrayList<String> processList = new ArrayList<String>(0);
		// stage 1- synch read the info from the cache and get the application list
        ArrayList<WfOpaRuleRecord> newRuleRecords = mOpaDataSupplier.OPA_GetOpaRecordsList();

        synchronized (this) {
			mRuleRecords = newRuleRecords; 
			// now build the hash by application
			mRulesByApp.clear();
	        if (mRuleRecords != null)
	        {
		        int len = mRuleRecords.size();
		        for (int i = 0; i < len; i++)
		        {
		            WfOpaRuleRecord opaRule = mRuleRecords.get(i);
		            String appId = opaRule.GetAppId();
		            
		            // update 'Records by Application' hash table
		            AddRecordByApp(appId);
		            AddToAppList(appId, processList);
		        }
	        }
		}
		
		// stage 2 - only if there is application, inform the behavior manager
        if(processList.size() > 0)
			mBehave.InformsOpaAppList(processList);

	}
    
    /**
     * Add the application name to the process list 
     */
	private void AddToAppList(final String appId, ArrayList<String> processList) {
		// No deduplication: each record adds its app id, even if the id is already in the list.
		processList.add(appId);
	}
	

    /**
	 * Add record to 'Records by Application' list. This is done only if app
	 * name doesn't exist in the list.
	 */
    private void AddRecordByApp(final String appIdStr)
    {
        // Deduplicated here, unlike the process list, so each app id appears once in the map.
        if (!mRulesByApp.containsKey(appIdStr))
        {
            mRulesByApp.put(appIdStr,appIdStr);
        }
    }

   
}
