package com.bratenor.core.opa;

import cache.opa.TOpaNotifType;
import cache.opa.WfOpaRuleRecord;

import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import notif.TNotifType;

public class WfOpaRule 
{
	//Definitions
	private static final String DEFAULT_OPA_NOTIFICATION = ""; 

	private static final String module="OpaRule";
	//Represents rule as passed in rules database 
	private WfOpaRuleRecord mRecord;
	//Rule active state
	private boolean mActive=false;
	//Application Id
	private String mAppId;
	//Notification Id
	private int 	mNotifId=-1;
	//Application notification text
	private String mNotifText;
	//Application notification title
	private String mNotifTitle;
	//Indicates that notification should be displayed in notification bar
	private boolean mDisplayNotif=false;
	
	/**
	 * Tracks whether the notification was shown, separately from whether it should be shown
	 * (mDisplayNotif).
	 */
	private boolean mNotifDisplayed=false;
	
	private TNotifType 	mNotifType=TNotifType.NTP_CLEARABLE;


	/**
	 * C'tor
	 * @param record
	 */
	public static WfOpaRule Create(WfOpaRuleRecord record)
	{
		WfOpaRule thiz = new WfOpaRule(record);
		// Construct reads the record once after the reference is set, so later getters never touch
		// the record.
		thiz.Construct();
		return thiz;
		
	}
	private WfOpaRule (WfOpaRuleRecord record)
	{
		//Create instance and keep reference to the record
		mRecord = record;
	}
	
	/**
	 * Construct
	 */
	private void Construct()
	{
		//Initialize data members (for the fast access) from record
		mAppId = mRecord.GetAppId();
		//Decide if notification should be displayed
		TOpaNotifType notifType = mRecord.GetNotification();
		// Any type other than OPT_NO_NOTIFICATION turns display on.
		if (notifType!=TOpaNotifType.OPT_NO_NOTIFICATION)
		{
			mDisplayNotif=true;
			try
			{
				// Maps by integer code, so both enums must share codes; if the conversion fails,
				// mNotifType keeps NTP_CLEARABLE and the notification is still displayed.
				mNotifType=  TNotifType.FromIntToEnum(notifType.FromEnumToInt());
			}
			catch (WfException ex)
			{
				WfLog.Debug(module, new StringBuilder("Falid to determine notification type from Opa Notification type: ").append(ex.getMessage()));
			}	 
		}
		//Set notification text only if it should be displayed
		if (mDisplayNotif)
		{
			mNotifTitle = mRecord.GetNotificationTitle();
			//Set notification text
			String notifText;
			// A null record text gives the empty default; otherwise the text is rebuilt with
			// substituted names.
			if ((notifText=mRecord.GetNotificationText())!=null)
				BuildNotificationText();
			else
				mNotifText = DEFAULT_OPA_NOTIFICATION;		
		}
	}
	/**
	 * Build Notification Text
	 */	
	private void BuildNotificationText()
	{
		String notificationText = mRecord.GetNotificationText();
		String appName =mRecord.GetAppName();
		String netName=mRecord.GetNetName(); 
		if (appName!=null)
		{
			// A null or empty name leaves its placeholder in place; for example, "Join %A on %N"
			// with app "Mail" and an empty network name gives "Join Mail on %N".
			if (appName.length()!=0)
				notificationText = notificationText.replace("%A", appName);
		}
		if (netName!=null)
		{
			if (netName.length()!=0)
				notificationText = notificationText.replace("%N", netName);
		}
		mNotifText = notificationText;
	}
	
	/**
	 * Get Record
	 * @return
	 */
	public WfOpaRuleRecord GetRecord()
	{
		return mRecord;
	}
	/**
	 * Set Rule state (Active/No Active)
	 * @param active
	 */
	public void SetActive(boolean active)
	{
		mActive=active;
	}
	/**
	 * Get App Id
	 * @return
	 */
	public String GetAppId()
	{
		return mAppId;
	}
	/**
	 * Is active
	 * @return
	 */
	public  boolean IsActive()
	{
		return mActive;
	}
	/**
	 * Set Notification Id
	 * @param notifId
	 */
	public void  SetNotifId(int notifId)
	{
		mNotifId=notifId;
	}
	/**
	 * Get Notification Id
	 * @return
	 */
	public int GetNotifId()
	{
		return mNotifId;
	}	
	
	/**
	 * Get Notification Text
	 * @return
	 */
	public String GetNotifText()
	{
		return mNotifText;
	}
	/**
	 * Get Notification Title
	 * @return
	 */
	public String GetNotifTitle()
	{
		return mNotifTitle;
	}	
	/**
	 * Notification was displayed
	 * @return
	 */
	public boolean NotifWasDisplyed()
	{
		return mNotifDisplayed;
	}
	/**
	 * Set notification was displayed
	 */
	public void SetNotifDisplyed(boolean displyed)
	{
		mNotifDisplayed = displyed; 
	}
	/**
	 * Reset notification id
	 */
	public void ResetNotifId()
	{
		// -1 is the same value as before any id was set.
		mNotifId=-1;
	}
	
	/**
	 * Display Notification
	 * @return
	 */
	public boolean DisplayNotif()
	{
		return mDisplayNotif;
	}
	/**
	 * Get Notification Type
	 * @return
	 */
	public TNotifType GetNotifType()
	{
		return mNotifType;
	}
}
