package com.bratenor.core.net.tests;

import com.bratenor.net.WfHostAddressItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.lang.WfUnknownItf;

/**Connection context, including the connection params and other test stuff
 * 
 *
 */
public class WfConnectionContext implements WfUnknownItf
{
	//***** Data members
	// Connection id
	private int	mConnectionId; 
	// The comm type
	public TConnType 	mConnType = TConnType.CNT_NONE;
    // The connection opening mode that was used
    public TConnMode    mConnMode;
	// Resolved address recieved from Resolver ( may be invalid)
	public WfHostAddressItf	mAddress = null;
	// Err string if address was not resolved (see above)
	public String mResolverErr;
	/**
	 * mHost and mPort are passed to the socket Connect by the latency test.
	 */
	public String mPath;
	public String mHost;
	public int	  mPort;
	/**
	 * Selects SSL or plain socket allocation in the latency test.
	 */
	public boolean mIsSsl;
	//****** Test logic
	public boolean  mLatencyDone = false;
	public boolean 	mPeersDone = false;
	public boolean 	mBwDone  = false;	
	public int		mBadLatencyCount = 0;
	//*********** things found on the connection
	public boolean	mGoodServiceFound = false;
	public boolean	mDegradedServiceFound = false;
	public boolean	mRxAvgAllowsReselection = false;
	//*********** control in connection progress
    // Can we test latency now
	public boolean	mCanTestLatency = true;
    // CAn test bandwith now
	public boolean	mCanTestBw = false;
    //if BW/peers is relevent to this connection.
    public boolean  mBwRelevent = true;

    //*********** Relevant for both cell and wifi
    // True if a test is in progress
    public boolean  mServerTalkerInProgress;
    //*********** Cell data
	public boolean	mCellConnected;
	// True if we are on cell and we should stay on cell
	public boolean	mStayingOnCell;
	// True if we are in home network (on cell) or we should ignore cell and we were on wifi before
	public boolean	mHomeNetworkOrIgnored;
    //******************* WiFi
	public boolean	mInternetFoundWifi;
	//	Connected network comm cache
    public boolean  mIsUpdatingCommCache;
    /**
     * Set only by SetForWifi. It stays null for cell contexts unless set elsewhere.
     */
    public Bssid mConnectedBssid;
    public int mRssi;
    // Next test to run
    public TTestType    mNextTest = TTestType.TST_NONE;

	/**
	 * @param cellConnected
	 * @param stayingOnCell
	 * @param homeNetworkOrIgnored
	 * @param serverTalkerInProgress
	 * @param cnMode
	 * @param rxAvgAllowsReselection
	 */
	public void SetForCell(	boolean cellConnected, boolean stayingOnCell
							,boolean homeNetworkOrIgnored
							,boolean serverTalkerInProgress
                            ,TConnMode cnMode
                            ,boolean rxAvgAllowsReselection)
	{
		// Forces the type to CNT_CELL and leaves the wifi fields as they were.
		mCellConnected = cellConnected;
		mStayingOnCell = stayingOnCell;
		mHomeNetworkOrIgnored = homeNetworkOrIgnored;
        mServerTalkerInProgress = serverTalkerInProgress;
        mConnMode = cnMode;
        mConnType = TConnType.CNT_CELL;
        mRxAvgAllowsReselection = rxAvgAllowsReselection;
    }
	
    /**        SetForWifi
    *  
    */
	public void SetForWifi( boolean serverTalkerInProgress, boolean internetFoundWifi,
                            boolean isUpdatingCommCache,TConnMode mode,
                            final Bssid connectedBssid,boolean rxAvgAllowsReselection,int rssi)
    {
        // Forces the type to CNT_WIFI and leaves the cell fields as they were. The given Bssid
        // reference is stored as is.
        mInternetFoundWifi = internetFoundWifi;
        mIsUpdatingCommCache = isUpdatingCommCache;
        mServerTalkerInProgress = serverTalkerInProgress;
        mConnMode = mode;
        mConnectedBssid = connectedBssid;
        mConnType = TConnType.CNT_WIFI;
        mRxAvgAllowsReselection = rxAvgAllowsReselection;
        mRssi = rssi;
	} // SetForWifi
	
	/**Factory method
	 * 
	 * @param connectionId - corresponds to connectionId on the link
	 * @param address address as optained by resolver - if resolved properly
	 * @param resolveErr - resolver error - in case the address was not calculated
	 * @param host  - string of ip/url as received from the connect
	 * @return The connection context.
	 */
	public static WfConnectionContext Create(	 int 					connectionId
                                              	,TConnType 			    connType
                                              	,TConnMode              connMode
												,WfHostAddressItf 		address
												,final String 			resolveErr
												,final String 			path
												,final String 			host
												,int 					port
												,boolean 				isSsl
												)
	{
		// address may be null when resolution failed. resolveErr then explains why.
		return new WfConnectionContext(connectionId, connType, connMode, address, resolveErr,
                                        path,host,port,isSsl);
	} // Create
		
	/** Some stub cast for testing convenince
	 * 
	 * @param  context
	 * @return the same context casted
	 */
	public static WfConnectionContext UpCast(WfUnknownItf context)
	{
		// Any other WfUnknownItf implementation throws ClassCastException. A null input returns
		// null.
		return (WfConnectionContext)context;
	} // 
	//******************************************* Implementation
	/**Private ctor
	 */
	private WfConnectionContext(  int connectionId
                                , TConnType connType, TConnMode connMode
                                , WfHostAddressItf address
                                , final String resolvErr, final String path
                                , final String host, int port, boolean isSsl)
	{
		mConnectionId = connectionId;
        // Replaces the CNT_NONE field default.
        mConnType = connType;
        mConnMode = connMode;
		mAddress = address;
		mResolverErr = resolvErr;
		mPath = path; 
		mHost = host;
		mPort = port;
		mIsSsl = isSsl;
	}
    
    public int  GetId()
    {
        return mConnectionId;
    }
    
    /**
     * The id is not fixed after creation and may be reassigned.
     */
    public void SetId(int connectionId)
    {
        mConnectionId = connectionId;
    }
}
