package srvr.hand;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.BehaviorStorageRoom;
import com.bratenor.behave.notif.BehaviorReportDone;
import com.bratenor.hessian.THesResult;
import com.bratenor.hessian.WfHesLog;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.util.lang.xcpt.WfException;

import srvr.TServerTalkerProgress;

import wefi.cl.ReqBehaviorV10;
import wefi.cl.ResBehaviorV10;

/**
 * Sends the behavior report the behavior manager holds. Whatever the outcome, the manager is told
 * the report is done (it purges the sent items only on success) and the sent sessions are marked
 * in the Room store with the result.
 */
public class BehaviorHandler extends HandlerBase
{
	private static final String mModule = "ServerTalker";

	private BehaviorMgrItf mBehaviorMgr;
	private BehaviorHandlerClientItf mClient;

	private ReqBehaviorV10 mRequest;
	private ResBehaviorV10 mResponse;

	public static BehaviorHandler Create(BehaviorMgrItf behaviorMgr, BehaviorHandlerClientItf client)
	{
		return new BehaviorHandler(behaviorMgr, client);
	}

	private BehaviorHandler(BehaviorMgrItf behaviorMgr, BehaviorHandlerClientItf client)
	{
		mBehaviorMgr = behaviorMgr;
		mClient = client;
	}

	@Override
	public void AllocateSpecificRequest()
	{
		mRequest = new ReqBehaviorV10();
	}

	@Override
	public void InitSpecificRequest() throws WfException
	{
		int err = mBehaviorMgr.BehaviorReport(mRequest);
		if (err != 0)
			throw new WfException("Failed to get behavior report: " + err);

		WfHesLog.DoLog(mRequest);
	}

	@Override
	public void HandleResponse(Object obj) throws WfException
	{
		mResponse = (ResBehaviorV10) obj;
		WfHesLog.DoLog(mResponse);

		HandleGenericResponse(mClient);
		if (mResponse.getStatus() != 0)
			throw new WfException("Behavior report refused: status = " + mResponse.getStatus() + ", " + mResponse.getDesc());

		BehaviorStorageRoom.INSTANCE.recordHessianResult(mRequest, THesResult.WF_HES_OK, mResponse.getDesc());
		ReportDone(true);
		WfLog.Info(mModule, "Behavior succeeded");
	}

	@Override
	public void OnResponseFailure(final String description)
	{
		super.OnResponseFailure(description);
		BehaviorStorageRoom.INSTANCE.recordHessianResult(mRequest, THesResult.WF_HES_GENERAL_FAILURE, description);
		ReportDone(false);
	}

	private void ReportDone(boolean success)
	{
		mBehaviorMgr.Notify(new BehaviorReportDone(TimeGlobals.GetFactory().LocalTime(), success));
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
		return TServerTalkerProgress.STP_SEND_BEHAVIOR;
	}
}
