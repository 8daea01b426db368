/*
 * Turns a server's list of partitions into queued HTTP downloads and relays their progress to one
 * observer. DownloadFiles checks the list and the traffic limit under a lock, sets a busy flag so
 * overlapping lists are refused, then enqueues each valid partition into a temporary file under
 * the root directory. WfHttpDownloadMgr calls back per file and at the end; those calls are
 * forwarded to the observer, and any failure is recorded in the shared result. Completion or
 * cancellation clears the busy flag. Global time polling drives the download manager through
 * TimePollingThread_OnPolling.
 */
package cache;

import cache.type.TCommCacheDownloadResult;

import com.bratenor.core.net.WfHttpUtils;
import com.bratenor.core.net.trfc.WfTrafficReductionFactory;
import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.net.util.WfHttpDownloadMgr;
import com.bratenor.net.util.WfHttpDownloadMgrObserverItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;

import java.util.ArrayList;

import wefi.cl.ResPartition;

public class CommunityCacheDownloadMgr implements WfHttpDownloadMgrObserverItf, WfTimePollingThreadObserverItf
{
	private static final String mModule = "CommCache";

	private final CommunityCacheDownloadMgrObserverItf mObserver;
	private final String mRootDir;

	private WfHttpDownloadMgr mDownloadMgr;

	/**
	 * Set when a list is accepted and cleared on all-complete or cancel; while it is set, further
	 * lists are refused.
	 */
	private boolean mHandlingServerResponse = false;
	/**
	 * Reset to success for each list; a bad partition or a non-OK HTTP result turns it into
	 * general failure, and it is handed to the observer when the list completes.
	 */
	private TCommCacheDownloadResult mDownloadResult = TCommCacheDownloadResult.CCDR_SUCCESS;

	// queue location, counted from the end, at which new downloads are enqueued
	private int mFileQueueLocFromEnd = 0;

	/**
	 * Construct runs only after the constructor has set the fields, because it passes this object
	 * to the download manager and to time polling.
	 */
	public static CommunityCacheDownloadMgr Create(final String szRootDir, WfCurrentConnectionsStatusItf pConnectionStatus, CommunityCacheDownloadMgrObserverItf observer)
	{
		CommunityCacheDownloadMgr pMgr = new CommunityCacheDownloadMgr(szRootDir, observer);
		pMgr.Construct(pConnectionStatus);
		return pMgr;
	}

	private CommunityCacheDownloadMgr(final String szRootDir, CommunityCacheDownloadMgrObserverItf observer)
	{
		mRootDir = szRootDir;
		mObserver = observer;
	}

	private void Construct(WfCurrentConnectionsStatusItf pConnectionStatus)
	{
		mDownloadMgr = WfHttpDownloadMgr.Create(pConnectionStatus, this);
		RegisterForTimePolling();
	}

	private void RegisterForTimePolling()
	{
		TimeGlobals.GetFactory().AddTimePollingThreadObserver(this);
	}

	@Override
	public int WfHttpDownloadMgr_BeforeFileDownload()
	{
		// The observer's value is returned to the download manager unchanged.
		return TellObserverFileDownloadStarts();
	}

	@Override
	public void WfHttpDownloadMgr_OnDownloadComplete(final String szUrl, final String szFullPath, TWfHttpResult nResult)
	{
		// A failed file is still logged as completed and forwarded; the failure itself is recorded
		// in TellObserverFileDownloadComplete.
		if (TWfHttpResult.WF_HTTP_OK != nResult)
			WfLog.Warn(mModule, "Failed to download " + UrlRelativeName(szUrl) + ": " + nResult);

		WfLog.Info(mModule, "Download completed: " + UrlRelativeName(szUrl));
		TellObserverFileDownloadComplete(szUrl, szFullPath, nResult);
	}

	@Override
	public void WfHttpDownloadMgr_OnAllDownloadsComplete()
	{
		WfLog.Info(mModule, "Completed downloading community cache files");
		WfTrafficReductionFactory.GetInstance().CommunityCacheFilesDownloadCompleted();
		TellObserverAllDownloadsCompleted();
	}

	/**
	 * Enqueues downloads of the files in the given partition list
	 */
	public void DownloadFiles(ArrayList<ResPartition> pArr)
	{
		// Checking and setting the busy flag under one lock stops two lists from both proceeding;
		// a refused list returns without any observer notification.
		synchronized (this)
		{
			if (mHandlingServerResponse)
			{
				WfLog.Warn(mModule, "Cannot handle response, because already handling a previous list");
				return;
			}
			mDownloadResult = TCommCacheDownloadResult.CCDR_SUCCESS;
			// A null list means no update is needed; the busy flag stays clear, and start and
			// completion are still reported below because nothing is enqueued.
			if ((null == pArr))
			{
				mDownloadResult = TCommCacheDownloadResult.CCDR_NO_UPDATE_REQUIRED;
			}
			else if(!WfTrafficReductionFactory.GetInstance().CanDownloadCommunityCacheFiles()){
				WfLog.Debug(mModule, "Cache file traffic limit reached - download skipped");
				mDownloadResult = TCommCacheDownloadResult.CCDR_BLOCKED_BY_TRAFFIC_REDUCTION;
				
			}
			else
			{
				mHandlingServerResponse = true;
			}
		}

		// Start is reported for null and traffic-blocked lists too, so the observer always gets a
		// start and completion pair unless the list was refused as busy.
		TellObserverAllDownloadsStart();
		// Reset for each list, so the first files go to the very end of the queue.
		mFileQueueLocFromEnd = 0;
		
		int amount = 0;

		if (mDownloadResult == TCommCacheDownloadResult.CCDR_SUCCESS)
		{
			int num = pArr.size();

			WfLog.Debug(mModule, "Server list specifies " + num + " files");

			for (int i = 0; i < num; i++)
			{
				ResPartition pPartitionItem = pArr.get(i);

				// A bad item does not stop the loop: the result becomes general failure, but the
				// valid items are still downloaded.
				if (HandleResPartition(pPartitionItem))
					++amount;
				else
				{
					WfLog.Warn(mModule, "Bad partition item: index=" + i + ", name=" + pPartitionItem.getPidName() + ", url=" + pPartitionItem.getUrl());
					mDownloadResult = TCommCacheDownloadResult.CCDR_GENERAL_FAILURE;
				}
			}

			WfLog.Debug(mModule, "Downloading " + amount + " files");
		}

		// Nothing was enqueued, for example when every item was invalid, so completion is reported
		// here directly and the busy flag is cleared.
		if (0 == amount)
		{
			TellObserverAllDownloadsCompleted();
		}
	}

	public void CancelAllDownloads()
	{
		mDownloadMgr.CancelAllDownloads();

		synchronized (this)
		{
			// Clearing the flag lets a new list be accepted; no completion notification is sent
			// from here.
			mHandlingServerResponse = false;
		}
	}

	@Override
	public void TimePollingThread_OnPolling(long nowGmtTime)
	{
		mDownloadMgr.OnTimePolling(nowGmtTime);
	}

	private static String UrlRelativeName(final String szUrl)
	{
		if (null == szUrl)
			return "null";
		int nFrom = szUrl.lastIndexOf('/') + 1;
		return szUrl.substring(nFrom);
	}

	private boolean HandleResPartition(final ResPartition pPartitionItem)
	{
		// A null item, or an empty name or URL, returns false, and DownloadFiles counts it as bad.
		if (null == pPartitionItem)
			return false;

		String szPidName = pPartitionItem.getPidName();
		if (null == szPidName || szPidName.length() == 0)
			return false;

		String szUrl = pPartitionItem.getUrl();
		if (null == szUrl || szUrl.length() == 0)
			return false;

		return EnqueueFileDownload(szUrl, szPidName, LocalTime());
	}
	
	private void TellObserverAllDownloadsStart()
	{
		this.mObserver.CommCacheDownload_OnAllDownloadsStart();
	}

	private int TellObserverFileDownloadStarts()
	{
		return this.mObserver.CommCacheDownload_OnFileDownloadStarts();
	}

	private void TellObserverFileDownloadComplete(final String szUrl, final String szFullPath, TWfHttpResult nResult)
	{
		synchronized (this)
		{
			if (TWfHttpResult.WF_HTTP_OK != nResult)
				mDownloadResult = TCommCacheDownloadResult.CCDR_GENERAL_FAILURE;
		}
		this.mObserver.CommCacheDownload_OnFileDowloadComplete(szUrl, szFullPath, nResult);
	}

	private void TellObserverAllDownloadsCompleted()
	{
		synchronized (this)
		{
			// The flag is cleared before notifying, so the observer may start a new list from
			// inside this callback.
			mHandlingServerResponse = false;
		}
		this.mObserver.CommCacheDownload_OnAllDownloadsComplete(mDownloadResult);
	}

	/**
	 * The root directory and the name are joined directly, so mRootDir must end with a separator,
	 * and the file is written to a temporary name. The queue position switch after the TW file
	 * happens even if its enqueue failed, and it lasts until the next DownloadFiles call.
	 */
	private boolean EnqueueFileDownload(final String szUrlDir, final String szPidName,long nowGmtTime)
	{
		String szDstFile = mRootDir + szPidName;
		String szTempDstPath = WeFiComCacheUtils.PickTemporaryName(szDstFile);

		String szUrl = FullUrl(szUrlDir, szPidName, nowGmtTime);

		boolean bOk;
		try
		{
			WfLog.Info(mModule, "Enqueuing download of community cache file " + szPidName + " (url=" + szUrl + ", urlDir=" + szUrlDir + ")");
			mDownloadMgr.Enqueue(szUrl, szTempDstPath, mFileQueueLocFromEnd);
			bOk = true;
		}
		catch (Exception eXcpt)
		{
			WfLog.Err(mModule, "Failed to enqueue item: " + eXcpt.getMessage());
			bOk = false;
		}
		// Once the TW file has been enqueued, the following files are enqueued at location 1 from the end
		if (null != szUrl && szUrl.contains("FW_TWC.bin"))
			mFileQueueLocFromEnd = 1;

		return bOk;
	}

	/**
	 * Example: with a directory URL ending in "/c/", name "a.bin" and time 1000, the result is
	 * that edited directory plus "a.bin?cacheBreak=1000". Only the name is checked for '?'; if it
	 * has one, '&' is used.
	 */
	private static String FullUrl(final String szUrlDir, final String szPidName, long nowGmtTime)
	{
		StringBuilder cBuf = new StringBuilder();
		cBuf.append(WfHttpUtils.EditUrlBySecurity(szUrlDir));
		cBuf.append(szPidName);
		if ( szPidName.indexOf('?') < 0 )
			cBuf.append('?');
		else
			cBuf.append('&');
		cBuf.append("cacheBreak=");
		cBuf.append(nowGmtTime);
		
		return cBuf.toString();
	}
	private static long LocalTime()
	{
		return TimeGlobals.GetFactory().LocalTime();
	}
}
