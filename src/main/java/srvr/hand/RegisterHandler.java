/*
 * Builds the device registration request and processes the server's reply. Create supplies a data
 * source, a package source, a client callback and a behavior manager. AllocateSpecificRequest
 * creates the request object, InitSpecificRequest fills it, and HandleResponse validates the
 * reply. The identifiers chosen while filling the request are kept in fields and passed to the
 * client on success, so InitSpecificRequest must run before HandleResponse. Register keys and a
 * uuid already held in the volatile parameters take precedence over values derived from the
 * current device data.
 */
package srvr.hand;

import android.util.Log;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.hessian.WfHesLog;
import com.bratenor.hessian.WfPacketFieldHash;
import com.bratenor.lang.util.WfBox;
import com.bratenor.logger.WfLog;
import com.bratenor.types.WfVersion;
import com.bratenor.types.hes.TFeature;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

import srvr.ServerTalkerDataSupplierItf;
import srvr.TServerTalkerProgress;

import wefi.cl.AppInfo;
import wefi.cl.ReqRegisterV10;
import wefi.cl.ResRegisterV10;
import wefi.cl.WeFiHesConv;

public class RegisterHandler extends RegisterAndConnect  {

    private static final String 		         mModule = "ServerTalker";
    private ReqRegisterV10			             mRequest;
    private ResRegisterV10			             mResponse;
    private RegisterHandlerClientItf             mClient;            // Establisher of the RegisterHandler interface
    private ServerTalkerDataSupplierItf	         mDataSupplier;      // Supplies data for building the request
    private WfPackageSupplierItf                 mPackageSupplier;   // Supplies data for building the request, regarding other then the current app
    private BehaviorMgrItf                       mBehaviorMgr;
    /**
     * Identifier values chosen during InitSpecificRequest. They stay null until then, and
     * HandleResponse reports them to the client exactly as stored.
     */
    private String                               mUuid;
    private String                               mUniqueId;
    private String                               mMobileEquipmentId;

    private static int CURRENT_IS_FIRST = 1;

    ////////////////////////////////////////////////////////////////////////////
    public static RegisterHandler Create(ServerTalkerDataSupplierItf dataSupplier, WfPackageSupplierItf packageSupplier,
                                         RegisterHandlerClientItf client,
                                         BehaviorMgrItf behaviorMgr)
    {
        // The constructor is private, so this factory is the only way to get a handler, and it
        // always runs Construct before returning it.
        RegisterHandler handler = new RegisterHandler(dataSupplier, packageSupplier, client, behaviorMgr);
        handler.Construct();
        return handler;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    private RegisterHandler(ServerTalkerDataSupplierItf dataSupplier, WfPackageSupplierItf packageSupplier,
                            RegisterHandlerClientItf client, BehaviorMgrItf behaviorMgr)
    {
        mDataSupplier = dataSupplier;
        mPackageSupplier = packageSupplier;
        mClient = client;
        mBehaviorMgr = behaviorMgr;

        mRequest = null;
        mResponse = null;
    }

    ////////////////////////////////////////////////////////////////
    private void Construct() {
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void AllocateSpecificRequest() {
        // Must run before InitSpecificRequest, which writes into mRequest without checking it for
        // null.
        mRequest = new ReqRegisterV10();
    }

    ///////////////////////////////////////////////////////////////////////
    @Override
    public void InitSpecificRequest() throws WfException {
        RegisterData    data = new RegisterData(mDataSupplier);
        String          uuid;
        String          ueidHash;

        // The supplier fills the RegisterData in place; every request field set below is read from
        // this object or derived from it.
        mDataSupplier.GetRegisterData(data);

        // OS info is mandatory. The exception is raised before any request field is written.
        if (data.mOsInfo == null)
            throw new WfException("Register: Os info was not set, or not supported for this platform");

        // Runs before any field of data is copied into the request, so any change it makes to
        // data, such as to the flags, is what gets sent.
        AddKnownSetupFlags(data);

        ueidHash = GetMobileEquipmentId(data);
        uuid = GetUuid(data);
        // At least one of the two identifiers must be present, or the whole server exchange is
        // refused.
        if (ueidHash == null && uuid == null)
            throw new WfException("ueidHash and uuid are NULL - can't proceed with ServerTalk");

        mRequest.setCampaign(data.mCampaign);
        mRequest.setFlags(data.mFlags);
        mRequest.setUuid(uuid);
        // The integer hash fields come from the behavior manager, separately from the string
        // identifiers set next to them.
        mRequest.setUuidHashInt(mBehaviorMgr.GetUuidHash());
        mRequest.setUniqueIdHash(ueidHash);
        mRequest.setUniqueIdHashInt(mBehaviorMgr.GetUeidHash());
        mRequest.setSubscriberId(GetUniqueId(data));
        mRequest.setAppsOrder(CURRENT_IS_FIRST);
        mRequest.setApps(GetAppsInfo(data));
        mRequest.setManuf(data.mManuf);
        mRequest.setModel(data.mModel);
        mRequest.setOsInfo(data.mOsInfo);
        mRequest.setResX(data.mResX);
        mRequest.setResY(data.mResY);
        mRequest.setSecSinceInst(data.mSecSinceInst);
        mRequest.setAdvertisingId(data.mAdvertisingId);
        mRequest.setPersistentDeviceId(GetHashedPersistentDeviceId(data));

        // Logs the request only after every field is set, so the log shows what is actually sent.
        WfHesLog.DoLog(mRequest);
    }

    //////////////////////////////////////////////////////////////////////////////
    private AppInfo[] GetAppsInfo(RegisterData data) {
        // A null list from DoGetAppsInfo passes through AllocArray as a null array, so the request
        // then carries no apps array at all.
        ArrayList<AppInfo> lst = DoGetAppsInfo();

        return WeFiHesConv.FromList(lst, AllocArray(lst));
    }

    ////////////////////////////////////////////////////////////////
    private static AppInfo[] AllocArray(ArrayList<AppInfo> lst)
    {
        // The array is sized to the list so that WeFiHesConv.FromList can copy every element into
        // it.
        if (lst == null)
            return null;
        return new AppInfo[lst.size()];
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private String GetUniqueId(RegisterData data) throws WfException {
        // A non-empty stored server register key wins. Only when it is null or empty is the id
        // computed as a hash of data.mUniqIdStr.
        String serverRegisterKey = CoreFactory.GetVolatileParams().GetServerRegisterKey();
        mUniqueId = serverRegisterKey;
        if (serverRegisterKey == null || serverRegisterKey.length() == 0) {
            mUniqueId = GetHashedUniqueId(data);
        } else {
            // verification
            if (WfLog.mLevel < 2) {
                return mUniqueId;
            }
            // Verification runs only when WfLog.mLevel is at least 2. A hashing failure is
            // swallowed and leaves the placeholder value, which is then compared. A mismatch only
            // logs a warning; the stored key is still returned.
            String calculatedSubscriberId = WfStringUtils.NullString();
            try {
                calculatedSubscriberId = GetHashedUniqueId(data);
            } catch (WfException e)
                    { }
            if (calculatedSubscriberId == null ||
                    calculatedSubscriberId.compareTo(mUniqueId) != 0)
                WfLog.Warn(mModule, "Got different registration unique ID than used before. Using old one.");
        }
        return mUniqueId;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Build the list of 'package info' objects, described the 'current package' app and other
    // 'wefi' apps.
    private ArrayList<AppInfo> DoGetAppsInfo()
    {
        // Returns null when either the current package or the package list is unavailable, rather
        // than an empty list.
        WfPackageItf current = mPackageSupplier.GetCurrentPackage();
        if (current == null)
            return null;

        ArrayList<WfPackageItf>	packages = mPackageSupplier.GetPackages();
        if (packages == null)
            return null;

        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        String id = current.ServerId();

        WfPackageItf    pkg;
        int             num = packages.size();

        for (int i = 0; i < num; i++)
        {
            pkg = packages.get(i);
            if (pkg == null)
                continue;

            String pkgid = pkg.ServerId();
            // Only packages whose ServerId matches the current package's ServerId are kept. For
            // example, if the current id is "A" and the list holds ids "A", "B" and "A", two
            // AppInfo entries result. If the current id is null, nothing matches and the list is
            // empty.
            if (pkgid != null && pkgid.equals(id))
            {
                apps.add(Package2AppInfo(pkg));
            }
        }
        return apps;
    }

    //////////////////////////////////////////////////////////////////
    public static AppInfo Package2AppInfo(final WfPackageItf pkg)
    {
        // Precondition: all three version objects of pkg must be non-null, because their
        // GetVersion results are read without a check.
        AppInfo res = new AppInfo();
        WfVersion   appver = pkg.ApplicationVersion();
        WfVersion   wfver = pkg.WeFiEngineVersion();
        WfVersion   cpver = pkg.CrossPlatformVersion();
        String      features = FeatureString(pkg.Features());

        res.setDomain(pkg.Domain());
        res.setPkg(pkg.Name());
        res.setTag(pkg.InstallationTag());
        res.setAppVer(appver.GetVersion());
        res.setWefiVer(wfver.GetVersion());
        res.setCpVer(cpver.GetVersion());
        res.setFeatures(features);

        return res;
    }

    ////////////////////////////////////////////////////
    private static String FeatureString(ArrayList<WfBox<TFeature>> feat)
    {
        // A null feature list yields WfStringUtils.NullString() rather than an empty string.
        if (feat == null)
            return WfStringUtils.NullString();
        int n = feat.size();
        // Joins the integer forms of the features with commas and no spaces. Features whose values
        // are 3 and 7 give "3,7", and an empty list gives "".
        StringBuilder sb = new StringBuilder("");
        for(int i = 0; i < n; i++)
        {
            if (i > 0)
            {
                sb.append(',');
            }
            sb.append(feat.get(i).Get().FromEnumToInt());
        }

        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private String GetUuid(RegisterData data) throws WfException {
        // Prefers the uuid held in the volatile parameters. If it is null or empty, the raw
        // data.mUuid is used instead.
        String uuid = CoreFactory.GetVolatileParams().GetUuid();
        mUuid = uuid;
        if (uuid == null || uuid.length() == 0) {
            mUuid = GetUuidVal(data);
        }
        return mUuid;
    }


    ///////////////////////////////////////////////////////////////////////////////////
    private String GetMobileEquipmentId(RegisterData data) throws WfException {
        // Unlike GetUniqueId, a missing stored key does not trigger a computed value; the id
        // becomes WfStringUtils.NullString(). A stored key is verified the same way as the unique
        // id, when the log level allows it, and it is kept even if the check disagrees.
        String serverMobileRegisterKey = CoreFactory.GetVolatileParams().GetServerMobileRegisterKey();
        mMobileEquipmentId = serverMobileRegisterKey;
        if (serverMobileRegisterKey == null || serverMobileRegisterKey.length() == 0) {
            mMobileEquipmentId = WfStringUtils.NullString();
        } else {
            // verification
            if (WfLog.mLevel < 2) {
                return mMobileEquipmentId;
            }
            String calculatedMobileEquipmentId = WfStringUtils.NullString();
            try {
                calculatedMobileEquipmentId = GetHashedMobileEquipmentId(data);
            } catch (WfException e)
            {
            }
            if (calculatedMobileEquipmentId == null ||
                    calculatedMobileEquipmentId.compareTo(mMobileEquipmentId) != 0)
                WfLog.Warn(mModule, "Got different registration Mobile Equipment Id than used before. Using old one.");
        }
        return mMobileEquipmentId;
    }
    ////////////////////////////////////////////////////////////////////////////
    private static String GetHashedUniqueId(RegisterData data) throws WfException {
        // Both the unique id and the mobile equipment id go through the same ClientUniqueIdHash
        // function, each applied to its own raw string.
        return WfPacketFieldHash.ClientUniqueIdHash(data.mUniqIdStr);
    }


    ////////////////////////////////////////////////////////////////////////////
    private static String GetHashedMobileEquipmentId(RegisterData data) throws WfException {
        return WfPacketFieldHash.ClientUniqueIdHash(data.mMobileEquipmentId);
    }


    private static String GetUuidVal(RegisterData data)
            throws WfException {
        // Returned as supplied, with no hashing, unlike the other identifiers.
        String uuid = data.mUuid;
        return uuid;
    }

    /////////////////////////////////////////////////////////////////////////
    private static String GetHashedPersistentDeviceId(RegisterData data) throws WfException{

        // The first log line records only whether the raw id is present, not its value. The second
        // log line records the hashed result.
        Log.e("Profiles", "GetHashedPersistentDeviceId data.mPersistentDeviceId is " + (data.mPersistentDeviceId == null ? "null" : "set"));
        String hashedPersistentDeviceId = WfPacketFieldHash.persistentDeviceIdHash(data.mPersistentDeviceId);
        Log.e("Profiles", "GetHashedPersistentDeviceId hashedPersistentDeviceId = "+hashedPersistentDeviceId);
        return hashedPersistentDeviceId;
    }

    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void HandleResponse(Object obj) throws WfException {
		  /*
		  Sets cnc result.
		   */

        String 	strPkgSrvId;
        int		cnc;

        // The caller must pass a ResRegisterV10; any other type fails here with a
        // ClassCastException before anything is logged.
        mResponse = (ResRegisterV10)obj;

        WfHesLog.DoLog(mResponse);

        byte status = mResponse.getStatus();

        // Any non-zero status is treated as failure, and the client is not called.
        if (status != 0)
            throw new WfException("Registration failed: status = " + (int) status);

        cnc = mResponse.getCnc();
        FlowLogger.i(mModule, " [CNC=", cnc, "]");

        // A zero CNC counts as corruption even when the status is success, so callbacks only ever
        // see a non-zero CNC.
        if (cnc == 0)
            throw new WfException("Corrupted registration response: CNC is 0");

        strPkgSrvId = mResponse.getServerId();

        // The client is notified before the behavior manager is updated. If the client callback
        // throws, UpdateCnc is skipped.
        mClient.RegisterHandler_OnResults(cnc, mUuid, mUniqueId, mMobileEquipmentId, strPkgSrvId);
        mBehaviorMgr.UpdateCnc(cnc);

        WfLog.Info(mModule, "Register succeeded");
    }

    ////////////////////////////////////////////////////////
    @Override
    public Object GetGenericRequest() {
        return mRequest;
    }

    ////////////////////////////////////////////////////////
    @Override
    public Object GetGenericResponse() {
        return mResponse;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public TServerTalkerProgress ProgressReportCode() {	return TServerTalkerProgress.STP_SEND_REGISTER;	}
}
