/*
 * Holds the UXT settings in memory behind WfUxtParamsItf, with defaults given by the field
 * initialisers. Most methods are plain getters and setters. Enabled needs both the server and the
 * local flag and writes a debug line when either is off. The host, port and path setters raise a
 * change flag whenever the new value differs; UploadServerChanged reports that flag until
 * MarkUploadServerUnchanged clears it.
 */
package uxt;

import com.bratenor.behave.TReportedNetworksType;
import com.bratenor.behave.debug.WfDebugInfoMgr;

public class WfUxtParams implements WfUxtParamsItf
{
	/**
	 * Both enable flags start true, so Enabled is true until one is cleared.
	 */
	private boolean mEnabledByServer = true;
	private boolean mEnabledLocally = true;
	/**
	 * Neither this nor mMaxAgeHours is interpreted in this class; -1 is only their starting value.
	 */
	private int 	mMaxSize = -1;
	private int 	mMaxAgeHours = -1;
	/**
	 * Interval in minutes, as SetInterval's parameter name gives; defaults to 60.
	 */
	private int 	mInterval = 60;
	private String	mHost = null;
	private int 	mPort = 0;
	private String	mPath = null;
	/**
	 * Empty rather than null by default, unlike mHost and mPath.
	 */
	private String  mExternalPath = "";
	/**
	 * Left at the Java default of false.
	 */
	private boolean mUseCell;
	/**
	 * Starts true, so the first UploadServerChanged check reports a change even before any setter
	 * runs.
	 */
	private boolean mServerChanged = true;
	private boolean mNotifUxtFileSent = false;
	
	private boolean mPartialDataCollection = false;
	private boolean mAppSessionEnable = false;
	private boolean mPreciseLocationsEnable = true;
	/**
	 * Default returned by GetPreciseLocationMinAccuracy until it is set; no unit is fixed here.
	 */
	private int mPreciseLocationMinAcc = 5;
	
	private TReportedNetworksType mNetworksType = TReportedNetworksType.RNT_CELL_OPN_OPEN_CANDIDATE_HAS_PROFILE;
	
     public static WfUxtParams Create()
    {
    	return new WfUxtParams();
    }
    
	private WfUxtParams()
	{		
	}
	
    /**
     * Logs only on the false path. The getters are read once for the log and again for the result.
     */
    @Override
    public boolean Enabled()
    {
    	if (!EnabledByServer() || !EnabledLocally()) {
    		WfDebugInfoMgr.GetInstance().AddDebugInfoLine("isEnabledByServer=" + EnabledByServer() + ",isEnabledLocally=" + EnabledLocally());
    	}
    	return EnabledByServer() && EnabledLocally();
    }

    @Override
    public boolean EnabledByServer()
    {
    	return mEnabledByServer;
    }    
    
    @Override
    public void SetEnabledByServer(boolean m)
    {
    	mEnabledByServer = m;
    }

    @Override
    public boolean EnabledLocally()
    {
    	return mEnabledLocally;
    }    
    
    @Override
    public void SetEnabledLocally(boolean enabled)
    {
    	mEnabledLocally = enabled;
    }

    @Override
    public int GetMaxSize()
    {
        return mMaxSize;
    }

    @Override
    public void SetMaxSize(int maxSize)
    {
        mMaxSize = maxSize;
    }

    @Override
    public int GetMaxAgeHours()
    {
        return mMaxAgeHours;
    }

    @Override
    public void SetMaxAgeHours(int maxAgeHours)
    {
        mMaxAgeHours = maxAgeHours;
    }

    @Override
    public boolean UseCell()
    {
        return mUseCell;
    }

    @Override
    public void SetUseCell(boolean useCell)
    {
        mUseCell = useCell;
    }

    @Override
    public int GetInterval()
    {
        return mInterval;
    }  

    @Override
    public void SetInterval(int mins)
    {
        mInterval = mins;
    }  
    
    @Override
    public String GetHost()
    {
        return mHost;
    }

    /**
     * Setting an equal host, including null over null, leaves the flag as it was. Any difference
     * sets it, and no setter ever clears it.
     */
    @Override
    public void SetHost(final String host)
    {
    	if (!Same(mHost, host))
    		mServerChanged = true;
        mHost = host;
     }
    
    @Override
    public int GetPort()
    {
        return mPort;
    }

    @Override
    public TReportedNetworksType GetReportedNetworksType() { return mNetworksType; }


    @Override
    public void SetReportedNetworksType(TReportedNetworksType enReportedNetworkType)
    {
        mNetworksType = enReportedNetworkType;
    }

    
    /**
     * Same rule as SetHost, using int comparison.
     */
    @Override
    public void SetPort(int port)
    {
    	if (mPort != port)
    		mServerChanged = true;
        mPort = port;
    }
    
    @Override
    public String GetPath()
    {
        return mPath;
    }

    /**
     * Null-aware comparison through Same, as for the host.
     */
    @Override
    public void SetPath(final String path)
    {
    	if (!Same(mPath, path))
    		mServerChanged = true;
        mPath = path;
    }

    @Override
    public String GetExternalPath()
    {
        return mExternalPath;
    }

    /**
     * Unlike SetPath, changing this does not mark the upload server as changed.
     */
    @Override
    public void SetExternalPath(final String path)
    {
    	mExternalPath = path;
    }
    
    @Override
    public boolean GetNotifUxtFileSent()
    {
        return mNotifUxtFileSent;
    }

    @Override
    public void SetNotifUxtFileSent(boolean notifUxtFileSent)
    {
        mNotifUxtFileSent = notifUxtFileSent;
    }

    @Override
    public boolean UploadServerChanged()
    {
    	return mServerChanged;
    }

    /**
     * The only method that clears the flag; any later differing host, port or path raises it
     * again.
     */
    @Override    
    public void MarkUploadServerUnchanged()
    {
    	mServerChanged = false;
    }
    
	@Override
	public boolean PartialDataCollection() {
		return mPartialDataCollection;
	}
	
	@Override
	public void SetPartialDataCollection(boolean val) {
		mPartialDataCollection = val;
	}
	
	@Override
	public boolean GetAppSessions() {
		return mAppSessionEnable;
	}
	@Override
	public void SetAppSessions(boolean val) {
		mAppSessionEnable = val;
	}
	@Override
	public boolean GetPreciseLocationsList() {
		return mPreciseLocationsEnable;
	}
	@Override
	public void SetPreciseLocationsList(boolean val) {
		mPreciseLocationsEnable = val;
	}
	@Override
	public int GetPreciseLocationMinAccuracy() {
		return mPreciseLocationMinAcc;
	}
	@Override
	public void SetPreciseLocationMinAccuracy(int minAccuracy) {
		mPreciseLocationMinAcc = minAccuracy;
	}
	
    /**
     * Null-aware equality: two nulls match, a single null never matches, and otherwise
     * String.equals decides.
     */
    private static boolean Same(final String s1, final String s2)
    {
    	if ( s1 == null )
    		return s2 == null;
    	
    	if ( s2 == null )
    		return false;
    	
    	return s1.equals(s2);
    }
}
