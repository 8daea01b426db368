/*
 * Builds the topology request, which describes nearby access points, cell data, location and a
 * community cache query, and applies the server's answer. The constructor takes snapshots of the
 * connection type, the connected BSSID and the supplier-filled TopologyData. These therefore
 * reflect the moment the handler is created, not the moment the request is built.
 * InitSpecificRequest fills the request after AllocateSpecificRequest has created it.
 * HandleResponse updates the AP manager and the client from the returned AP list, passes the cache
 * part to the community cache, and then notifies the behavior manager.
 */
package srvr.hand;

import cache.CommunityCacheItf;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.TopologySucceeded;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.impl.AccessPointInternalItf;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.core.impl.WfCellMgr;
import com.bratenor.core.type.WfCoreType;
import com.bratenor.hessian.WfHesLog;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import conf.WfConfigItf;

import java.util.ArrayList;

import srvr.ServerTalkerDataSupplierItf;
import srvr.TServerTalkerProgress;

import wefi.cl.ApReq;
import wefi.cl.ApRes;
import wefi.cl.CaptiveReq;
import wefi.cl.CellData;
import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;
import wefi.cl.ConnectivityReq;
import wefi.cl.GeneralReq;
import wefi.cl.LocationReq;
import wefi.cl.ReqTopologyV10;
import wefi.cl.ResTopologyV10;
import wefi.cl.ScanReqInfo;
import wefi.cl.WeFiHesConv;

public class TopologyHandler extends HandlerBase {

    private static final String mModule = "ServerTalker";

    private ReqTopologyV10		        mRequest;
    private ResTopologyV10		        mResponse;

    private ApMgrInternalItf	        mApMgr;
    private BehaviorMgrItf              mBehaviorMgr;
    private TopologyHandlerClientItf    mClient;            // Establisher of the TopologyHandler interface
    private CommunityCacheItf           mCommunityCache;
    private WfConfigItf                 mConfig;

    /**
     * Snapshot of the connected access point's BSSID. When it is null, IsConnected is false for
     * every access point.
     */
    private Bssid                       mConnectedBssid;
    private TConnType                   mConnType;
    /**
     * Filled by the data supplier in the constructor; its mClientLocalIp is copied into every
     * ConnectivityReq.
     */
    private TopologyData                mExternalData;
    /**
     * Passed to the community cache when its server request is built.
     */
    private boolean                     mForce;
    private LocationReq                 mLocationReq;



    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static TopologyHandler Create(ServerTalkerDataSupplierItf dataSupplier, ApMgrInternalItf apMgr,
                                         BehaviorMgrItf behaviorMgr, TopologyHandlerClientItf client,
                                         CommunityCacheItf communityCache, WfConfigItf config,
                                         boolean force, LocationReq locationReq)
    {
        return new TopologyHandler(dataSupplier, apMgr, behaviorMgr, client, communityCache, config, force, locationReq);
    }

    ////////////////////////////////////////////////////////////////////////////////
    private TopologyHandler(ServerTalkerDataSupplierItf dataSupplier, ApMgrInternalItf apMgr,
                            BehaviorMgrItf behaviorMgr, TopologyHandlerClientItf client,
                            CommunityCacheItf communityCache, WfConfigItf config, boolean force,
                            LocationReq locationReq)
    {
        super();

        mApMgr = apMgr;
        mBehaviorMgr = behaviorMgr;
        mClient = client;
        mCommunityCache = communityCache;
        mConfig = config;

        mRequest = null;
        mResponse = null;

        mConnectedBssid = null;

        mExternalData = null;

        // Read once, here. A LAN value suppresses every connectivity report in the request.
        mConnType = dataSupplier.GetConnectionType();
        mForce = force;
        mLocationReq = locationReq;


        // Created here and filled by the supplier as the last step of the constructor, after the
        // connected BSSID is captured.
        mExternalData = CreateTopologyData();

        // The data-supplier does not have to supply the following items

        BeaconItf connected = mApMgr.GetConnectedAccessPoint();

        // The connected access point may be absent; that case is stored as a null BSSID rather
        // than left unset.
        if (connected == null)
            mConnectedBssid = null;
        else
            mConnectedBssid = connected.GetBssid();

        // The data-supplier has to supply the following items
        dataSupplier.GetTopologyData(mExternalData);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void AllocateSpecificRequest()
    {
        // Must run before InitSpecificRequest, which calls setters on mRequest directly.
        mRequest = new ReqTopologyV10();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void InitSpecificRequest() throws WfException {

        CellData		    cellData;

        // Cell data is read from the cell manager when the request is built, unlike the snapshots
        // taken in the constructor.
        cellData = WfCellMgr.UpCast(CoreFactory.GetCellMgr()).ToHessian();

        mRequest.setGeneralReq(BuildGeneralReq());
        // Yields null when no community cache was given, so the request then carries no cache
        // query.
        mRequest.setCommCacheReq(BuildCommCacheReq(mForce));
        mRequest.setApList(BuildApList());
        mRequest.setCellData(cellData);
        // The location request is passed through as it was given to Create.
        mRequest.setLocation(mLocationReq);

        WfHesLog.DoLog(mRequest);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void HandleResponse(Object obj) throws WfException {
        // The caller must pass a ResTopologyV10; any other type fails with a ClassCastException.
        mResponse = (ResTopologyV10)obj;

        WfHesLog.DoLog(mResponse);

        TopologyHandlerClientItf    client = mClient;
        // Order matters. If the AP list is null, HandleApListRes throws, so the community cache
        // response and the success notification are both skipped.
        HandleGenericResponse(client);
        HandleApListRes(client, WeFiHesConv.ToList(mResponse.getApList()));
        HandleCommCacheRes(mResponse.getCommunityCacheRes());

        // The notification is stamped with the local time at which the response was handled.
        TopologySucceeded   notif = new TopologySucceeded(LocalTime());

        mBehaviorMgr.Notify(notif);

        WfLog.Info(mModule, "Topology succeeded");
    }

    /////////////////////////////////////////////////////////////////
    @Override
    public Object GetGenericRequest() {
        return mRequest;
    }

    /////////////////////////////////////////////////////////////////
    @Override
    public Object GetGenericResponse() {
        return mResponse;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public TServerTalkerProgress ProgressReportCode() { return TServerTalkerProgress.STP_SEND_TOPOLOGY; }

    /////////////////////////////////////////
    private static TopologyData CreateTopologyData()
    {
        return new TopologyData();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    private GeneralReq BuildGeneralReq()
    {
        GeneralReq  boi = new GeneralReq();

        boi.setLastConnOffer(GetLastConnOffer());

        return boi;
    }


    //////////////////////////////////////////////////////////////////
    private CommCacheReq BuildCommCacheReq(boolean force)
    {
        if (mCommunityCache == null)
            return null;
        return mCommunityCache.BuildServerRequest(force);
    }


    //////////////////////////////////////////////////////////////////
    private ApReq[] BuildApList() {
        ArrayList<ApReq>	lst = DoBuildApList();
        return WeFiHesConv.FromList(lst, AllocArray(lst));
    }


    //////////////////////////////////////////////////////
    private ArrayList<ApReq> DoBuildApList()
    {
        // Shadowed access points are included, and each entry becomes exactly one ApReq. A null
        // list from the AP manager yields a null list and, later, a null array.
        ArrayList<AccessPointItf> lst = mApMgr.GetAccessPointsIncludingShadowed();
        if (lst == null)
            return null;

        int n = lst.size();
        // Capacity is reserved for n entries, since exactly n are added.
        ArrayList<ApReq> boiList = CreateApReqList(n);

        for (int i = 0; i < n; i++) {
            ApReq boi = CreateApReq();
            FillApReq(lst.get(i), boi);
            boiList.add(boi);
        }

        return boiList;
    }

    /////////////////////////////////////////////////
    private long GetLastConnOffer()
    {
        // Elapsed local time since the stored value. For example, a stored 1000 and a current time
        // of 5000 give 4000. If nothing is stored, the default 0 makes the result equal the
        // current local time.
        long previous = mConfig.GetInt64("/wefi/runtime", "last_conn_offer", 0L);

        return LocalTime() - previous;
    }

    ///////////////////////////////////////////////////////////
    private static ArrayList<ApReq> CreateApReqList(int size)
    {
        return new ArrayList<ApReq>(size);
    }

    ////////////////////////////////////////
    private static ApReq CreateApReq()
    {
        return new ApReq();
    }


    ///////////////////////////////////////////////////////////////
    private void FillApReq(final AccessPointItf ap, ApReq apReq) {

        // A captive request is attached only when a connectivity request exists and the access
        // point is captive. Scan info is always attached.
        ConnectivityReq cr = CreateConnectivityReq(ap);

        if (cr != null) {
            apReq.setConnectivityReq(cr);
            CaptiveReq cap = CreateCaptiveReq(ap);
            if (cap != null)
                apReq.setCaptiveReq(cap);
        }

        apReq.setScanReq(CreateScanReqInfo(ap));
    }

    //////////////////////////////////////////////////////
    private CaptiveReq CreateCaptiveReq(final AccessPointItf ap) {
        // Non-captive access points yield null, and FillApReq then leaves the captive field unset.
        if (!ap.IsCaptive())
            return null;

        AccessPointInternalItf a = mApMgr.CastToInternal(ap);

        CaptiveReq req = a.GetCaptiveReq();
        return req;
    }


    ///////////////////////////////////////////////////////////////////////
    private ConnectivityReq CreateConnectivityReq(final AccessPointItf ap) {
        AccessPointInternalItf a = mApMgr.CastToInternal(ap);

        // On a LAN connection, no access point gets a connectivity report, whatever its state.
        if (mConnType == TConnType.CNT_LAN)
            // Do not send in LAN config
            return null;

        int isConnected = IsConnected(ap)?1:0;

        // A report is built only when the access point has a fresh connectivity report or is the
        // connected one. A stale, unconnected access point yields null.
        if (!a.HasFreshConnectivityReport() && isConnected == 0)
            return null;

        ConnectivityReq cr = new ConnectivityReq();

        cr.setAccessibility(HessianAccessibility(ap));
        cr.setIsConnected((byte)isConnected);
        cr.setClientIpAddr(mExternalData.mClientLocalIp);

        return cr;
    }

    //////////////////////////////////////////////////////////////////////
    private static int HessianAccessibility(final AccessPointItf ap)
    {
        // Converts the access point's internet status to the wire access enum, then to its integer
        // value.
        return WfCoreType.TInternetStatus2TInetAccess(ap.InternetStatus()).FromEnumToInt();
    }

    //////////////////////////////////////////////////////////////////
    private boolean IsConnected(final AccessPointItf ap) {
        if (mConnectedBssid == null)
            return false;

        // The match is by BSSID equality with the snapshot taken at construction, so a later
        // reconnection is not seen.
        if (mConnectedBssid.equals(ap.GetBssid()))
            return true;

        return false;
    }

    ///////////////////////////////////////////////////////////////////////
    private ScanReqInfo CreateScanReqInfo(final AccessPointItf ap)
    {
        ScanReqInfo sri = CreateScanReqInfo();
        Bssid       bssid =ap.GetBssid();
        Ssid        ssid = ap.GetSsid();
        int         rssi = ap.GetRssi_dBm();

        // Clamps to the short range before the cast so the value saturates instead of wrapping.
        // For example, -40000 becomes -32768.
        if (rssi > Short.MAX_VALUE)
            rssi = Short.MAX_VALUE;
        else if (rssi < Short.MIN_VALUE)
            rssi = Short.MIN_VALUE;
        TProfileStatus profStat = ap.GetProfileStatus();

        sri.setBssid(WeFiHesConv.HessianValue(bssid));
        // Both the encryption mode and the profile status are narrowed to bytes, so their integer
        // values are expected to fit in a byte.
        sri.setEncType((byte)ap.GetEncMode().fromEnumToInt());
        sri.setRssi((short)rssi);
        sri.setProfileStatus((byte)profStat.FromEnumToInt());
        sri.setSsid(WeFiHesConv.HessianValue(ssid));

        return sri;
    }

    //////////////////
    private static ScanReqInfo CreateScanReqInfo()
    {
        return new ScanReqInfo();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    private void HandleApListRes(HandlerBaseClientItf client, final ArrayList<ApRes> lst) throws WfException {
        // A null AP list counts as a failed topology response.
        if (lst == null)
            throw new WfException("topology list is null");

        // The AP manager is updated before the client is told, and a null client is simply
        // skipped.
        mApMgr.HandleTopologyResponse(lst);

        if (client != null)
            client.HandlerBase_OnNewApListRes(lst);
    }

    ////////////////////////////////////////////////////////////////////////////
    private void HandleCommCacheRes(final CommCacheRes commCacheRes)
            throws WfException
    {
        // Silently ignored when either the response part or the community cache is absent.
        if (commCacheRes != null && mCommunityCache != null)
            mCommunityCache.HandleServerResponse(commCacheRes);
    }

    ////////////////////////////////////////////////////////////////
    private static ApReq[] AllocArray(ArrayList<ApReq> lst)
    {
        // The array is sized to the list so that WeFiHesConv.FromList can copy every element into
        // it; a null list gives a null array.
        if (lst == null)
            return null;
        return new ApReq[lst.size()];
    }


    /////////////////////////////////
    private static long LocalTime()
    {
        // Both the last-offer delta and the success notification take their time from this
        // factory.
        return TimeGlobals.GetFactory().LocalTime();
    }
}
