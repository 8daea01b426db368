/*
 * Base class for a kind of status-bar notification; each subclass supplies its texts, icon, action
 * buttons, type and action values, and the state keys it answers to. The constructor prepares the
 * tap intent and the delete pending intent, and putInMap registers the executer under each of its
 * keys so a state lookup finds it. show runs the subclass's processBeforeShow, then builds and
 * posts the notification under getNotifyID, which by default is one shared ID. Clearing the
 * notification starts the delete activity with a flag telling whether this executer was an
 * OpaMessage.
 */
package com.bratenor.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.bratenor.Util;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.NotificationManagerItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WeFiNotificationItf;
import com.bratenor.notifications.actions.NotificationAction;
import com.bratenor.notifications.states.OpaMessage;
import com.bratenor.notifications.states.WifiConnectedNoInternet;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.Logger;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.ArrayList;
import java.util.Map;

public abstract class NotificationExecuter 
{
	/**
	 * Intent extra names; IS_OPN_NOTIF_EXTRA_KEY is read back by the delete activity.
	 */
	public final static String NOTIFICATION_TYPE_EXTRA_KEY = "notifTypeKey";  
	public final static String NOTIFICATION_ACTION_EXTRA_KEY = "actionTypeKey";
	public final static String IS_OPN_NOTIF_EXTRA_KEY = "isOpnNotifKey";

	protected final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.NotifMan);
	protected final static WeFiNotifResItf NOTIF_RES = WeFiNotifResFactory.getNotifRes();
	private static final int NOTIF_ID = 1;
	protected static final int UPDATE_NOTIF_ID = 2;
	
	/**
	 * Default answers of false for any executer that does not override them.
	 */
	public boolean getIsConnectingToWifi() { return false; }	

	public boolean getIsCheckingInternet()  { return false; }
	
	public boolean getIsWifiConnectedNoInternet() { return false; }
	
	public boolean getIsWakeUpOff() { return false; }
	
	public boolean getIsWiFiConnectedInternetVerified() { return false; }

	/**
	 * These base versions only log at error level and change nothing.
	 */
	public void setPopUpHasBeenShown(boolean toSet) 
	{
		LOG.e("NotificationExecuter.setPopUpHasBeenShown has been called not in WiFiConnectedInternetVerified,param: ",Boolean.toString(toSet));
	}
	
	public void setParams(boolean isSkipped, boolean ToOpenSaveCredDialog)
	{
		LOG.e("NotificationExecuter.setParams has been called not in WiFiConnectedInternetVerified,params: ",Boolean.toString(isSkipped),",",Boolean.toString(ToOpenSaveCredDialog));
	}
	
	public abstract  boolean getIsUserActionRequired();
	
	/**
	 * Icon resource IDs are resolved once from the notification resources when the class loads.
	 */
	protected static final int ACTION_RECOMMENDED = NOTIF_RES.icStatActionRecommended();
	protected static final int ACTION_REQUIRED = NOTIF_RES.icStatActionRequired();
	protected static final int CONNECTED = NOTIF_RES.icStatNotifyConnected();
	
	protected static final int OPA = NOTIF_RES.icStatNotifyOpa();
	
	protected static final int CHECKING_INTERNET = NOTIF_RES.checkingInternetAnim();
	
	/**
	 * Type codes that getSsidStr uses to decide which access point to name.
	 */
	protected static final int CAPTIVE = 4;
	protected static final int ACCEPT_TERMS_OPN = 5;
	protected static final int OPN = 6;
	protected static final int WISPR_OPN_NOTIF = 7;
	
	protected static final int NUM_OF_SSID_TO_SHOW = 2;
	
	protected static final int OPEN_NETWORK = 3;
	
	/**
	 * Holds the notification last built by getActionsNotification; it is replaced on every show.
	 */
	private WeFiNotificationItf m_notification = null;

	protected Intent m_intent;
	
	private Intent m_deleteIntent;
	private PendingIntent m_pendingDeleteIntent;
	
	/**
	 * Filled by each subclass in setArrayKey and read by putInMap.
	 */
	protected ArrayList<NotifManStatesKey> m_statesKey;  
	
	protected int m_NotificationFlags;

	protected NotificationExecuter()
	{   
		// Tapping the notification opens NotificationIntentExecuter with the type and action
		// extras added below.
		m_intent = new Intent((SingleWeFiApp.getInstance().App()), NotificationIntentExecuter.class);
		
		// setArrayKey, getNotifTypeValue and getNotifActionValue are called from this constructor.
		// Subclass overrides therefore run before the subclass's own field initializers and must
		// not depend on its instance fields.
		setArrayKey();            
		m_deleteIntent  = getDeleteIntent();
		
		// FLAG_IMMUTABLE is added only from API 23, where it exists. FLAG_UPDATE_CURRENT makes a
		// matching existing pending intent take this intent's extras.
		if(android.os.Build.VERSION.SDK_INT >= 23)
			m_pendingDeleteIntent = PendingIntent.getActivity((SingleWeFiApp.getInstance().App())
							, 0, m_deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		else
			m_pendingDeleteIntent = PendingIntent.getActivity((SingleWeFiApp.getInstance().App())
					, 0, m_deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		m_intent.putExtra(NotificationExecuter.NOTIFICATION_TYPE_EXTRA_KEY, getNotifTypeValue());
		m_intent.putExtra(NotificationExecuter.NOTIFICATION_ACTION_EXTRA_KEY, getNotifActionValue());
		
		// The base version does nothing, so m_NotificationFlags stays 0 unless a subclass sets it.
		setDefaultNotificationFlags();
	}
	protected Intent getDeleteIntent ()
	{
		return new Intent("wefi.action.NotificationDeleteIntent");
	}
	  	    
	/**
	 * Subclass preparation runs first, so the texts read in showNotification reflect it.
	 */
	public void show(WeFiExtendedState state)
	{
		processBeforeShow(state);
		showNotification(state);
	}
	
	public abstract void processBeforeShow(WeFiExtendedState state);
	
	/**
	 * The base version ignores the state and returns this executer, only warning when the state is
	 * null.
	 */
	public NotificationExecuter getRealTimeNotif(WeFiExtendedState state)
	{
		if(state == null)
		{
			LOG.w("state is null inside NotificationExcuter.getRealTimeNotif");
		}
		
		LOG.d("NotificationExecuter.getRealTimeNotif: returning ", this, ", state=", state);  
		return this;
	}
	
	protected Intent getIntent()
	{
		return m_intent;
	}
	
	public int getFlags()
	{
		return m_NotificationFlags;
	}
	
	public abstract String getContent(WeFiExtendedState state);
	
	protected abstract int getIconId();

	public abstract String getTickerText(WeFiExtendedState state);

	public abstract String getTitleText(WeFiExtendedState state);
	
	protected int getNotifyID()
	{
		// Use one notif ID for all types of notifications 
		// to let new notification replace old one
		return NOTIF_ID;
	}
	
	/**
	 * Appends a tag to the active access point's display name: home for home-or-friend, work for
	 * workplace, otherwise public only when its category is not NONE. A null state or no active AP
	 * yields the unknown-SSID string. For example, a workplace AP gives its name followed by the
	 * work label in parentheses.
	 */
	protected String extractSsid(WeFiExtendedState state)
	{
		String ssidStr; 
		{
			String unknownSsid = SingleWeFiApp.getInstance().App().getString(NOTIF_RES.unknownSsid());
			
			WeFiAPInfo activeAP = null;
			if(state != null)
				activeAP = state.getActiveAP();
			
			if(activeAP != null)
			{
				StringBuilder sb = new StringBuilder(Util.getDisplayName(state.getActiveAP()));
				
				if(activeAP.getAffinity() == WeFiApAffinity.APA_HOME_OR_FRIEND)
				{
					sb.append(" ("+SingleWeFiApp.getInstance().App().getString(NOTIF_RES.ugmHome())+")");
				}
				else if(activeAP.getAffinity() == WeFiApAffinity.APA_WORKPLACE)
				{
					sb.append(" ("+SingleWeFiApp.getInstance().App().getString(NOTIF_RES.ugmWork())+")");
				}
				else
				{
					if(activeAP.getCategory() != WeANDSFApCategories.NONE)
					{
						sb.append(" ("+SingleWeFiApp.getInstance().App().getString(NOTIF_RES.ugmPublic())+")");
					}
				}
				ssidStr = sb.toString();
			}
			else
			{
				ssidStr = unknownSsid;
			}
		}
		return ssidStr;
	}
	
	private ArrayList<NotifManStatesKey> getKeysArray()
	{
		return m_statesKey;
	}
	
	/**
	 * Maps every key in m_statesKey to this executer, so a key already present is overwritten by
	 * the executer registered later. The clash is logged only when level 3 logging is allowed for
	 * this section.
	 */
	public void putInMap(Map<NotifManStatesKey, NotificationExecuter> statesMap)
	{
		ArrayList<NotifManStatesKey> statesKey = getKeysArray();
		for (NotifManStatesKey notifManStatesKey : statesKey) 
		{
			if (Logger.isLevelAllowed(LogSection.NotifMan, 3)) 
			{
				NotificationExecuter e = statesMap.get(notifManStatesKey);

				if (e != null) 
				{
					LOG.e("key=", notifManStatesKey, " exist class=", e.getClass().getName(), " new class= ", this.getClass().getName());
				}
			}

			statesMap.put(notifManStatesKey, this);
		}
	}

	
	protected abstract void setArrayKey();
	
	private void showNotification(WeFiExtendedState state)
	{
		try
		{

			// The texts are computed here for logging, and getActionsNotification calls the same
			// getters again to build the notification.
			int iconId = getIconId();
			String tickerText = getTickerText(state);
			String titleText = getTitleText(state);
			String content = getContent(state);
			int notifId = getNotifyID();
			
			LOG.d("NotificationExcuter.showNotification: titleText - ", titleText, ", getContent - " , content , 
					", getTickerText - " , tickerText, ",notifId=",notifId,",iconId=",iconId);

			boolean isWiFiConnectedNotification = this instanceof WifiConnectedNoInternet;
			
			WeFiNotificationItf notification = getNotification(SingleWeFiApp.getInstance().App(),state,isWiFiConnectedNotification);

			notification.setDetails(iconId,tickerText,WeFiTimeType.currentTimeMillis());
			
			notification.setFlags(m_NotificationFlags);

			PendingIntent contentIntent;
			if(Build.VERSION.SDK_INT >= 23)
				contentIntent = PendingIntent.getActivity((SingleWeFiApp.getInstance().App())
												, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			else
				contentIntent = PendingIntent.getActivity((SingleWeFiApp.getInstance().App())
						, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(false,(SingleWeFiApp.getInstance().App()), titleText, content,contentIntent, "titleText", "tickerText");
			
			// This is an exact class match, so only OpaMessage itself, not a subclass, marks the
			// cleared notification as OPA.
			boolean Aux = OpaMessage.class.equals(this.getClass());
			
			m_deleteIntent.putExtra(NotificationExecuter.IS_OPN_NOTIF_EXTRA_KEY, Aux);

			// Refresh the pending intent so the delete activity receives the current extra
			m_pendingDeleteIntent = PendingIntent.getActivity(SingleWeFiApp.getInstance().App(), 0, m_deleteIntent,
					Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setDeleteIntent(m_pendingDeleteIntent);
			
			NotificationManagerItf notificationMngr = OsObjects.factory().notificationMgr();
			LOG.d("NotificationExcuter.showNotification: notify ", notifId, notification);
			// Posting with an ID that is already showing replaces that notification.
			notificationMngr.notify(notifId, notification);
		}
		catch (Exception e)
		{
			// Any failure while building or posting goes to the error reports and is not rethrown,
			// so it never reaches the caller of show.
			ErrorReportsMngr.errorReport(e);
		}
	}
			
	/**
	 * Returns the SSID of the AP that fits notifType, or an empty string when that AP is null or
	 * lacks the needed property. OPN, ACCEPT_TERMS_OPN and CAPTIVE check the recommended available
	 * AP, while WISPR_OPN_NOTIF checks the active AP, which must be both OPN and WISPr. Any other
	 * type logs an error and yields an empty string. The state is dereferenced without a check for
	 * the four handled types.
	 */
	protected String getSsidStr(int notifType, WeFiExtendedState state)
	{
		String ssidStr = "";
		
		WeFiAPInfo notifAp = null;
		WeFiAPInfo mostDesirableAp = null;
		WeFiAPInfo mostAvailableAp = null;
		
		switch (notifType) 
		{
		case ACCEPT_TERMS_OPN:
			mostAvailableAp = state.getWiFiAvailability().RecommendedAccessPoint();									
			if(mostAvailableAp != null 
			&& mostAvailableAp.getIsAcceptTermsOpn())
			{
				notifAp = mostAvailableAp;
			}
			else
			{
				LOG.d("NotificationExcuter.getSsidStr: getMostAvailableAP returns AP that is null or not AcceptTerms OPN, WeFiAPInfo=", mostAvailableAp);
				return "";
			}
			break;

		case OPN:
			mostAvailableAp = state.getWiFiAvailability().RecommendedAccessPoint();									
			if(mostAvailableAp != null 
			&& mostAvailableAp.getIsOpn())
			{
				notifAp = mostAvailableAp;
			}
			else
			{
				LOG.d("NotificationExcuter.getSsidStr: getMostAvailableAP returns AP that is null or not OPN, WeFiAPInfo=", mostAvailableAp);
				return "";
			}
			break;
			
		case WISPR_OPN_NOTIF:
			mostDesirableAp = state.getActiveAP();
			if(mostDesirableAp != null 
			&& mostDesirableAp.getIsOpn() 
			&& mostDesirableAp.getIsWispr())
			{
				notifAp = mostDesirableAp;
			}
			else
			{
				LOG.d("NotificationExcuter.getSsidStr: getActiveAP returns AP that is null or not WiSPR OPN, WeFiAPInfo=", mostDesirableAp);
				return "";
			}
			break;
			
		case CAPTIVE:
			mostAvailableAp = state.getWiFiAvailability().RecommendedAccessPoint();						
			if(mostAvailableAp != null 
			&& mostAvailableAp.getIsCaptivePortal())
			{
				notifAp = mostAvailableAp;
			}
			else
			{
				LOG.d("NotificationExcuter.getSsidStr: getMostAvailableAP returns AP that is null or not Captive, WeFiAPInfo=", mostAvailableAp);
				return "";
			}
			break;
		default:
			LOG.e("NotificationExcuter.getTitleSsidStr: Unsuported WiFi type");
			notifAp = null;
		}
		
		if(notifAp != null)
		{
			ssidStr = notifAp.getSSID();
		}
		
		return ssidStr;
	}
	
	protected String getOpnCaptiveAcceptTermsTitleSsidStr(int notifType, WeFiExtendedState state)
	{
		String notifText = SingleWeFiApp.getInstance().App().getString(NOTIF_RES.wifiAvailableNotifTitle());		
		
		// With SSID "Cafe" the result is "Cafe", a space, then the available-WiFi title. An empty
		// SSID leaves a leading space before the title.
		String ssidStr = getSsidStr(notifType, state);
		
		if(ssidStr != null)
			notifText = BaseUtilExt.buildStr(ssidStr, " " , notifText);
		
		return notifText;
	}
	protected abstract int getNotifTypeValue();
	
	protected abstract int getNotifActionValue();

	/**
	 * Builds an ACTION_VIEW intent for a fixed market URI.
	 */
	protected Intent PlayStoreIntent(String packageName)
	{
	    	Intent intent = new Intent(Intent.ACTION_VIEW);

	    	intent.setData(
	    			Uri.parse("market://details?id=com.example.notifier&referrer=utm_source%3DPartner%26utm_medium%3D0%26utm_term%3D0%26utm_content%3D670%26utm_campaign%3DMMS"));
	    	
	    	return intent;
	}

	protected abstract NotificationAction[] getNotificationActions();
	
	/**
	 * Creates a fresh WeFiActionsNotification from the subclass's icon and texts, and adds its
	 * actions when getNotificationActions returns a non-null array.
	 */
	private WeFiNotificationItf getActionsNotification(Context context, WeFiExtendedState state)
	{			
		m_notification = new WeFiActionsNotification(context, 
					getIconId(), 
					getTitleText(state), 
					getTickerText(state));
		
		NotificationAction[] actions = getNotificationActions();
		
		if (actions != null) 
		{			
			((WeFiActionsNotification)m_notification).addActions(actions);			
		}
		
		return m_notification;
	}
	
	protected void setDefaultNotificationFlags() 
	{
		// Should be set in NotificationExecuter asceptor classes only!
	}
	
	private WeFiNotificationItf getNotification(Context context, WeFiExtendedState state, boolean isWiFiConnectedNotification)
	{		
		WeFiNotificationItf notification = null;

		notification = getActionsNotification(context,state);
		
		return notification;
	}
	
}
