/*
 * Singleton that acts on the update block of the server's Connect answer. HandleVersionUpdate
 * chooses one path: pass on a store link, report a file already on disk, wait for Wi-Fi, or start
 * a single background download. The mDownloading flag, guarded by the instance lock, keeps a
 * second download from starting while one is running. Download writes to a temporary file, reports
 * start, size, progress and completion to the observer, and renames the file into place only after
 * its checks pass. VersionOf reads the version back from file names, so the cleanup methods can
 * find stale files.
 */
package com.bratenor.core.ver;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.net.WfHttpUtils;
import com.bratenor.lang.thrd.ThreadsGlobals;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import srvr.ServerTalkerDataSupplierItf;
import srvr.ServerTalkerObserverItf;
import wefi.cl.Update;

/**
 * Handles the newer engine version the server offers in its Connect answer. A store update is
 * passed on with its link. Any other is downloaded to the update folder of the root directory
 * (over Wi-Fi, unless it is critical), and the observer is given the file once it is complete:
 * ServerTalker_OnNewVersionAvailable(file or link, version, importance, title, description,
 * size in bytes). A file for a version that is no longer newer than the running one is deleted;
 * so is one the server no longer offers, and the observer is told.
 */
public class WfVersionUpdater
{
	/**
	 * Log tag for every message of this class.
	 */
	private static final String module = "VerUpdater";
	private static final String UPDATE_DIR = "update";
	/**
	 * Together with FILE_SUFFIX this gives names such as wefi_130.apk; VersionOf relies on the
	 * same prefix and suffix.
	 */
	private static final String FILE_PREFIX = "wefi_";
	private static final String FILE_SUFFIX = ".apk";
	/**
	 * Used for both the connect timeout and the read timeout, one minute each. A read that stalls
	 * longer ends the download through the IOException catch.
	 */
	private static final int TIMEOUT_MILLI = 60000;
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Replaced on each Create; GetInstance returns the most recent instance.
	 */
	private static WfVersionUpdater mInstance;

	private final ServerTalkerObserverItf mObserver;
	private final ServerTalkerDataSupplierItf mDataSupplier;
	/**
	 * True while a download job is queued or running; it is read and written only under the
	 * instance lock.
	 */
	private boolean mDownloading = false;

	/**
	 * Creating also deletes version files that are no longer newer than the running version, so
	 * the file of an installed update does not linger. A null data supplier is allowed; Download
	 * then assumes Wi-Fi.
	 */
	public static synchronized WfVersionUpdater Create(ServerTalkerObserverItf observer,
			ServerTalkerDataSupplierItf dataSupplier) throws WfException
	{
		if (observer == null) {
			throw new WfException("Version updater: no server talker observer");
		}
		mInstance = new WfVersionUpdater(observer, dataSupplier);
		mInstance.DropInstalledVersions();
		return mInstance;
	}

	/**
	 * Throws rather than returning null, so Create must have run first.
	 */
	public static synchronized WfVersionUpdater GetInstance() throws WfException
	{
		if (mInstance == null) {
			throw new WfException("Version updater was not created");
		}
		return mInstance;
	}

	private WfVersionUpdater(ServerTalkerObserverItf observer, ServerTalkerDataSupplierItf dataSupplier)
	{
		mObserver = observer;
		mDataSupplier = dataSupplier;
	}

	/**
	 * The order of the steps matters. A stale offer clears the folder first, and a store update
	 * needs no file. An existing non-empty file is reported without downloading. Only after that
	 * do the Wi-Fi rule and the single-download guard apply.
	 */
	public void HandleVersionUpdate(final Update update, TConnType connType) throws WfException
	{
		final TUpdateImportance importance = TUpdateImportance.FromIntToEnum(update.getFlags());
		final long offered = update.getWefiVer();
		long current = CoreFactory.GetWeFiVer();
		// Example: running 120 and offered 120 deletes every downloaded version file. The observer
		// is told if at least one file went.
		if (importance == TUpdateImportance.UPI_NO_UPDATE || offered <= current) {
			DropDownloadedVersions();
			return;
		}
		final String url = WfHttpUtils.ReplaceHostAndBuildUrlBySecurity(update.getHost(), update.getPath(), update.getPort());
		// The server gives kilobytes, so 2048 becomes 2097152 bytes. The arithmetic is in int, so
		// results past Integer.MAX_VALUE wrap.
		final int size = update.getKbytes() * 1024;
		WfLog.Info(module, "Version " + offered + " offered (running " + current + "), importance=" + importance);

		// The store link is the URL built above; nothing is downloaded.
		if (importance == TUpdateImportance.UPI_MARKET) {
			mObserver.ServerTalker_OnNewVersionAvailable(url, offered, importance, update.getTitle(), update.getDescr(), size);
			return;
		}

		final File file = VersionFile(offered);
		// An empty file counts as absent. Only files that passed Download's checks are given this
		// name, so a non-empty one is treated as finished.
		if (file.isFile() && file.length() > 0) {
			mObserver.ServerTalker_OnNewVersionAvailable(file.getPath(), offered, importance, update.getTitle(), update.getDescr(), (int) file.length());
			return;
		}
		// A non-critical download just returns here; it starts on a later call made over Wi-Fi.
		if (connType != TConnType.CNT_WIFI && importance != TUpdateImportance.UPI_CRITICAL) {
			WfLog.Debug(module, "Version download waits for Wi-Fi");
			return;
		}
		// The check and the set happen under one lock, so two concurrent calls cannot both start a
		// job.
		synchronized (this) {
			if (mDownloading) {
				return;
			}
			mDownloading = true;
		}
		final String title = update.getTitle();
		final String descr = update.getDescr();
		WfAsyncItf job = new WfAsyncItf() {
			@Override
			public int StartLongOperation()
			{
				// Runs on the async thread. The flag is cleared before the observer callbacks, so
				// a callback that calls HandleVersionUpdate again is not turned away.
				boolean ok = Download(url, file);
				synchronized (WfVersionUpdater.this) {
					mDownloading = false;
				}
				mObserver.ServerTalker_OnVersionDownloadCompleted(ok);
				if (ok) {
					mObserver.ServerTalker_OnNewVersionAvailable(file.getPath(), offered, importance, title, descr, (int) file.length());
				}
				return ok ? 0 : 1;
			}
		};
		// If the launch fails, the flag is reset; otherwise no later download could start.
		try {
			ThreadsGlobals.GetFactory().LaunchAsyncOperation(job);
		} catch (Throwable e) {
			synchronized (this) {
				mDownloading = false;
			}
			throw new WfException("Failed to start version download: " + e.toString());
		}
	}

	/** Downloads to a temporary file first, so a complete file is the only one under the final name. */
	private boolean Download(final String url, File file)
	{
		// Without a data supplier, Wi-Fi is used for the traffic-limit check and for the traffic
		// count.
		TConnType connType = (mDataSupplier != null) ? mDataSupplier.GetConnectionType() : TConnType.CNT_WIFI;
		// Checked before any folder or network work. A refusal returns false, so the observer gets
		// a failed completion.
		if (CoreFactory.IsFloodgateClosed(connType)) {
			WfLog.Warn(module, "Version download refused: traffic limit reached");
			return false;
		}
		File dir = file.getParentFile();
		// An existing folder passes. A missing folder that mkdirs cannot create stops the download
		// before any network use.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			WfLog.Warn(module, "Cannot create " + dir.getPath());
			return false;
		}
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		long received = 0;
		try {
			// Start is reported before connecting, so a start can be followed by a failure with no
			// size or progress reported.
			mObserver.ServerTalker_OnVersionDownloadStart();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLI);
			conn.setReadTimeout(TIMEOUT_MILLI);
			int code = conn.getResponseCode();
			// Any status outside 200–299, for example 404, returns false before the temporary file
			// is created.
			if (code < 200 || code >= 300) {
				WfLog.Warn(module, "Version download failed: HTTP " + code + " from " + url);
				return false;
			}
			// The length is -1 when the server sends none. Size and progress are then not
			// reported, and the length check after the loop is skipped.
			long total = conn.getContentLengthLong();
			if (total > 0) {
				// Reported in whole megabytes, rounded down: 5,500,000 bytes gives 5.
				mObserver.ServerTalker_OnVersionDownloadSizeFound((int) (total / (1024 * 1024)));
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			// Java integer division turns -1/10 into 0, the same as for 0–9 percent. The first
			// report therefore comes at 10 percent or more. Later reports come each time the tens
			// digit changes, for example 12, 25, 31, ending at 100.
			int lastPercent = -1;
			try {
				byte[] buf = new byte[BUFFER_SIZE];
				int n;
				// The loop ends at end of stream, when read returns -1.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					received += n;
					if (total > 0) {
						// received is a long, so multiplying by 100 does not overflow even for
						// large files.
						int percent = (int) (received * 100 / total);
						if (percent / 10 != lastPercent / 10) {
							lastPercent = percent;
							mObserver.ServerTalker_OnVersionDownloadProgress(percent);
						}
					}
				}
			} finally {
				// Both streams are closed even when a read or write throws; the exception still
				// reaches the IOException catch.
				out.close();
				in.close();
			}
			// With a known length, a short body is thrown away: receiving 900 of 1000 bytes
			// deletes the temporary file. With no length, whatever arrived is accepted.
			if (total > 0 && received != total) {
				WfLog.Warn(module, "Version download cut short: " + received + "/" + total);
				tmp.delete();
				return false;
			}
			// Only a checked file gets the final name. If the rename fails, the temporary file is
			// removed and the final name stays absent.
			if (!tmp.renameTo(file)) {
				WfLog.Warn(module, "Cannot rename " + tmp.getPath());
				tmp.delete();
				return false;
			}
			WfLog.Info(module, "Version downloaded: " + file.getPath());
			return true;
		} catch (IOException e) {
			WfLog.Warn(module, "Version download from " + url + " failed: " + e.toString());
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Received bytes are counted as traffic even on failure, including the partial count
			// of an aborted download.
			CoreFactory.OnWefiCoreTraffic(connType, received, 0);
		}
	}

	/** Deletes the downloaded versions that are not newer than the running one. */
	private void DropInstalledVersions()
	{
		// listFiles gives null when the folder is missing, so the first start has nothing to
		// delete.
		File[] files = UpdateDir().listFiles();
		if (files == null) {
			return;
		}
		long current = CoreFactory.GetWeFiVer();
		for (File f : files) {
			long ver = VersionOf(f.getName());
			// Names that do not parse give -1 and are kept. Example: running 120 deletes
			// wefi_118.apk and wefi_120.apk but keeps wefi_121.apk. A leftover .tmp file does not
			// end in the suffix and is kept.
			if (ver >= 0 && ver <= current) {
				WfLog.Debug(module, "Deleting installed version file " + f.getName());
				f.delete();
			}
		}
	}

	/** The server no longer offers a newer version: any downloaded one goes. */
	private void DropDownloadedVersions()
	{
		File[] files = UpdateDir().listFiles();
		if (files == null) {
			return;
		}
		boolean dropped = false;
		for (File f : files) {
			// Every parseable version file is deleted, whatever its number. The observer is told
			// once, and only if at least one delete succeeded.
			if (VersionOf(f.getName()) >= 0 && f.delete()) {
				dropped = true;
			}
		}
		if (dropped) {
			mObserver.ServerTalker_OnDownloadedVersionNoLongerAvailable();
		}
	}

	private static File UpdateDir()
	{
		// Resolved on each call from the root directory that CoreFactory reports.
		return new File(CoreFactory.GetWeFiRootDir(), UPDATE_DIR);
	}

	private static File VersionFile(long version)
	{
		return new File(UpdateDir(), FILE_PREFIX + version + FILE_SUFFIX);
	}

	/** The version in a downloaded file's name, or -1 when it is none. */
	private static long VersionOf(final String name)
	{
		// Example: wefi_130.apk gives 130. wefi_.apk and wefi_x.apk fail the parse and give -1.
		// wefi_130.apk.tmp fails the suffix check.
		if (!name.startsWith(FILE_PREFIX) || !name.endsWith(FILE_SUFFIX)) {
			return -1;
		}
		try {
			return Long.parseLong(name.substring(FILE_PREFIX.length(), name.length() - FILE_SUFFIX.length()));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
