/*
 * Builds and reads the first packet of a server conversation within the HandlerBase cycle.
 * AllocateSpecificRequest makes the request, InitSpecificRequest fills it from the data supplier,
 * the package supplier and the config, and HandleResponse takes the reply. The reply's UXT address
 * is written to the config, and its host, ports, path and delay go to the client through
 * AccessHandler_OnResults. Everything the handler needs is fixed at Create.
 */
package srvr.hand;

import com.bratenor.hessian.WfHesLog;
import com.bratenor.logger.WfLog;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;

import srvr.ServerTalkerDataSupplierItf;
import srvr.TServerTalkerProgress;

import wefi.cl.LocationAndAccuracy;
import wefi.cl.ReqAccessV10;
import wefi.cl.ResAccessV10;

/**
 * Builds the access request that opens every conversation (OS, CNC, current app, groups and the
 * last location) and passes the server the response names for the next packets to the client.
 */
public class AccessHandler extends HandlerBase
{
	private static final String mModule = "ServerTalker";
	private static final String UXT_PATH = "/wefi/runtime/uxt";

	private ServerTalkerDataSupplierItf mDataSupplier;
	private AccessHandlerClientItf mClient;
	private WfPackageSupplierItf mPackageSupplier;
	private WfConfigItf mConfig;
	private long mCnc;
	private LocationAndAccuracy mLocation;

	private ReqAccessV10 mRequest;
	/**
	 * Kept after HandleResponse so that GetGenericResponse can return it; null before then.
	 */
	private ResAccessV10 mResponse;

	/**
	 * @param location last location report, may be null
	 */
	public static AccessHandler Create(ServerTalkerDataSupplierItf dataSupplier, AccessHandlerClientItf client,
			WfPackageSupplierItf packageSupplier, WfConfigItf config, long cnc, LocationAndAccuracy location)
	{
		return new AccessHandler(dataSupplier, client, packageSupplier, config, cnc, location);
	}

	private AccessHandler(ServerTalkerDataSupplierItf dataSupplier, AccessHandlerClientItf client,
			WfPackageSupplierItf packageSupplier, WfConfigItf config, long cnc, LocationAndAccuracy location)
	{
		mDataSupplier = dataSupplier;
		mClient = client;
		mPackageSupplier = packageSupplier;
		mConfig = config;
		mCnc = cnc;
		mLocation = location;
	}

	@Override
	public void AllocateSpecificRequest()
	{
		// Must run before InitSpecificRequest, which writes into this object.
		mRequest = new ReqAccessV10();
	}

	@Override
	public void InitSpecificRequest() throws WfException
	{
		mRequest.setOs(mDataSupplier.GetOsCode().FromEnumToInt());
		mRequest.setCnc(mCnc);
		mRequest.setAppInfo(RegisterHandler.Package2AppInfo(mPackageSupplier.GetCurrentPackage()));
		// The groups come from the config, with null passed as the default when none are stored.
		mRequest.setGroups(mConfig.GetString("/wefi/runtime", "groups", null));
		// The location given at Create, possibly null, goes in as is.
		mRequest.setLocation(mLocation);

		WfHesLog.DoLog(mRequest);
	}

	@Override
	public void HandleResponse(Object obj) throws WfException
	{
		// The cast throws ClassCastException if the reply is not a ResAccessV10.
		mResponse = (ResAccessV10) obj;
		WfHesLog.DoLog(mResponse);

		// The generic reply handling runs before the UXT values are stored and before the client
		// is told the new server address.
		HandleGenericResponse(mClient);
		// The UXT upload target; WfUxtConfigParams hands it on to the UXT parameters.
		mConfig.SetString(UXT_PATH, "host", mResponse.getUxtHost());
		mConfig.SetInt32(UXT_PATH, "port", mResponse.getUxtPort());
		mConfig.SetString(UXT_PATH, "path", mResponse.getUxtPath());
		mClient.AccessHandler_OnResults(mResponse.getHost(), mResponse.getPort(), mResponse.getEncryptedPort(),
				mResponse.getPath(), mResponse.getDelay());

		WfLog.Info(mModule, "Access succeeded");
	}

	@Override
	public Object GetGenericRequest()
	{
		return mRequest;
	}

	@Override
	public Object GetGenericResponse()
	{
		return mResponse;
	}

	@Override
	public TServerTalkerProgress ProgressReportCode()
	{
		return TServerTalkerProgress.STP_SEND_ACCESS;
	}
}
