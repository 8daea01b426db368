/*
 * Holds one rule that pairs an application with a network, along with a delay-switch setting and
 * optional notification text and title. Create validates the inputs first. It then builds a
 * canonical name object from the network id and turns any error that object reports into an
 * exception. Only then does it call the private constructor. Throughput and foreground keep their
 * field defaults, because no code here assigns them. BuildNotificationText takes a stored record
 * and fills the app and network names into its text template.
 */
package cache.opa;

import com.bratenor.net.canon.WfCanonicalName;
import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.util.lang.lang.WfStringUtils;

public class WfOpaRuleRecord
	{
	/**
	 * The app name and network name are not checked; only the ids and, when needed, the
	 * notification strings are. A canonical-name error stops creation, so every record built here
	 * holds a canonical network object whose GetError returned null.
	 */
	public static WfOpaRuleRecord Create( final String appName, final String appId, 
			final String netName, final String netId,
			TDelaySwitch noSwitch, TOpaNotifType notification, final String notificationText,  
			final String notificationTitle) throws Exception
		{
		ValidateOrThrow(appName,appId,netName,netId,notification, notificationText, notificationTitle);

		WfCanonicalNameItf canonNet = WfCanonicalName.CreateInterface(netId);

		String error = canonNet.GetError();
		if (error != null)
			throw new Exception(error);
		
		return new WfOpaRuleRecord(appName,appId,netName,netId,noSwitch,notification,notificationText,notificationTitle,canonNet);
		}

	private static void ValidateOrThrow(final String appName, final String appId, final String netName, final String netId, TOpaNotifType notification,
			final String notificationText, final String notificationTitle) throws Exception
		{
		if (IsNullOrEmpty(appId))
			ThrowValidation("App Id is null or empty");

		if (IsNullOrEmpty(netId))
			ThrowValidation("Network Id is null or empty");
		
		// The text and title are required only when the notification type maps to an int above
		// zero. A type mapping to 0 or below skips both checks, so either may be null.
		int notif = notification.FromEnumToInt();

		if (notif > 0)
			{
			if (IsNullOrEmpty(notificationText))
				ThrowValidation("Notification text is null or empty");
			
			if (IsNullOrEmpty(notificationTitle))
				ThrowValidation("Notification title is null or empty");
			}
		}

	/**
	 * Whitespace counts as empty: "  " trims to length 0 and is rejected like null.
	 */
	private static boolean IsNullOrEmpty(final String s)
		{
		if (s == null)
			return true;

		return (0 == s.trim().length());
		}
	
	private static void ThrowValidation(final String error) throws Exception
		{
		final Exception theExcpetion = new Exception(error);
		throw theExcpetion;
		}

	/**
	 * Stores the arguments exactly as given, with no checks of its own, so callers must already
	 * have validated them as Create and Clone do.
	 */
	private WfOpaRuleRecord(final String appName, final String appId, final String netName, final String netId,
			TDelaySwitch noSwitch, TOpaNotifType notification,  final String notificationText, 
			final String notificationTitle, WfCanonicalNameItf canonNet)
		{
		super();
		TOpaNotifType notif = TOpaNotifType.OPT_NO_NOTIFICATION;
		
		this.mAppName = appName;
		this.mAppId = appId;
		this.mNetName = netName;
		this.mNetId = netId;
		this.mDelaySwitch = noSwitch;
		this.mNotification = notification;
		this.mNotificationText = notificationText;
		this.mNotificationTitle = notificationTitle;
		this.mCanonNet = canonNet;
		}

	
	//////////////////////////////////////////////////////////////////////////
	// data
	//
	private String mAppName;
	private String mAppId;
	/**
	 * Stays 0, because neither the constructor nor Clone sets it; the same holds for mForeground
	 * below.
	 */
	private long mThroughput = 0;
	private TForeground mForeground = TForeground.FGD_FOREGROUND;
	private String mNetName;
	private String mNetId;
	private TDelaySwitch mDelaySwitch = TDelaySwitch.NTS_NO_DELAY_SWITCH;
	private TOpaNotifType mNotification;
	private String mNotificationText;
	private String mNotificationTitle;
	private WfCanonicalNameItf mCanonNet;
	
	public String GetAppName()
		{
		return mAppName;
		}
	
	public String GetAppId()
		{
		return mAppId;
		}

	public long GetThroughput()
		{
		return mThroughput;
		}

	public TForeground GetForeground()
		{
		return mForeground;
		}

	public String GetNetName()
		{
		return mNetName;
		}

	public String GetNetId()
		{
		return mNetId;
		}
	
	public TDelaySwitch GetDelaySwitch()
		{
		return mDelaySwitch;
		}

	public TOpaNotifType GetNotification()
		{
		return mNotification;
		}
	
	public String GetNotificationText()
		{
		return mNotificationText;
		}

	public String GetNotificationTitle()
		{
		return mNotificationTitle;
		}

	public WfCanonicalNameItf GetCanonNetId()
		{
		return mCanonNet;
		}

	@Override
	public String toString()
		{
		final String s = mAppName + ",appId=" + mAppId + ",throughput=" + mThroughput + ",foreground=" + mForeground +
				",netName=" + mNetName + ",netId=" + mNetId + ",noSwitch=" + mDelaySwitch + ",notification="
				+ mNotification + ",notificationText=" + mNotificationText;
		return s;
		}
	
	////////////////////////////////////////////////////////////////////
	// Duplicatable
	//
	public WfOpaRuleRecord Clone()
		{
		final WfOpaRuleRecord clone = new WfOpaRuleRecord(mAppName, mAppId, mNetName, mNetId, mDelaySwitch, 
				mNotification, mNotificationText,mNotificationTitle,mCanonNet);
		return clone;
		}

	/**
	 * Every "%A" becomes the app name and every "%N" becomes the network name. For example, "%A on
	 * %N" with app "Mail" and network "Home" gives "Mail on Home". A null template returns
	 * WfStringUtils.NullString() instead.
	 */
	public static String BuildNotificationText(WfOpaRuleRecord rule)
		{
		String text = WfStringUtils.NullString();
		
		if (rule.GetNotificationText() != null)
			{
			text = rule.GetNotificationText();
			final String appName = rule.GetAppName();
			final String netName = rule.GetNetName();
			text = text.replace("%A", appName);
			text = text.replace("%N", netName);
			}
		
		return text;
		}


	}
