/*
 * Appends events whose group bit is set in the configured flags as JSON lines to time-stamped
 * files in a subfolder of the home directory, and uploads older or full files to a URL built from
 * configuration. saveEvent picks today's latest file or a new one, rolls over to a fresh file once
 * the size limit is reached, and deletes the oldest file past the retention days. Uploads run one
 * at a time: doUpload sets mActive and hands the file to WfBehaveMeta, whose completion callback
 * deletes it on success, pops the queue head and schedules the next attempt. Settings are read in
 * onRegister and kept current through configuration observer callbacks.
 */
package com.bratenor.offload.events;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bratenor.behave.BehaviorFileUploadStatusItf;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfig;
import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class WfOffloadEventSender implements WfConfigObserverItf, BehaviorFileUploadStatusItf {

	private static LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.OFFLOAD_EVENT_SENDER);
	/**
	 * Created eagerly; the constructor is private, so getInstance is the entry point.
	 */
	private static WfOffloadEventSender instance = new WfOffloadEventSender();
	/**
	 * Shared configuration handle, fetched lazily in addWfConfigObservers.
	 */
	private static WfConfigItf sConf = null;

	private final String OFFLOAD_CONF_PATH = "/wefi/preferences/offload";
	private final String UXT_CONF_PATH = "/wefi/runtime/uxt";

	private final String DIR_NAME = "OffloadEvents";
	private final String FILE_PREFIX = "offloadEvents_";

	/**
	 * 300,000 ms, used after a successful upload; the one-hour delay (3,600,000 ms) follows a
	 * failed upload or a connection that does not allow uploading.
	 */
	private final long SCHEDULE_FILE_UPLOAD_5M_DELAY = 5 * 60 * 1000;
	private final long SCHEDULE_FILE_UPLOAD_1H_DELAY = 60 * 60 * 1000;

	/**
	 * saveEvent writes nothing once the directory holds this many entries, and tries to upload
	 * instead.
	 */
	private final int MAX_FILES = 3;

	/**
	 * File names (not paths) queued by uploadFilesIfNeeded; the head is the file being uploaded
	 * and is removed on success or when it no longer exists.
	 */
	private Queue<String> mFilePathQueue = new LinkedList<String>();

	private long mWefiVersion;
	private long mCnc;
	private String mDomainId;

	private int mDomain;
	private int mGroup;

	private boolean mIsSSL;	
	private String mUploadUrl = "";
	private String mUrl = "";
	private String mPath = "";
	private int mPort = 0;
	/**
	 * 1,048,576 bytes by default; a file at or above this size is uploaded and replaced.
	 */
	private int mMaxFileSize = 1024 * 1024;
	private int mMaxTimeToSaveFile = 3; // days
	/**
	 * Bit mask of event groups to record; -1 sets every bit, so all groups pass until
	 * configuration replaces it.
	 */
	private int mEventsFlags = -1;
	private boolean mUseCell = false;
	/**
	 * True while an upload is in flight; doUpload returns early so only one upload runs at a time.
	 */
	private boolean mActive = false;
	/**
	 * Name of the file being uploaded; saveEvent will not choose it as the file to append to.
	 */
	private String mCurrentFileName = "";

	private WfOffloadEventSender() {
	}

	public static WfOffloadEventSender getInstance() {
		if (instance == null) {
			instance = new WfOffloadEventSender();
		}
		return instance;
	}

	/** Returns the time as six digit groups separated by '_' */
	private static String timeStr(long t) {
		String result = "";
		try {
			TimeFactoryItf fact = TimeGlobals.GetFactory();
			String ext = fact.TimeString(t);
			StringBuilder sb = new StringBuilder("");
			int tokens = 0;
			// Digits are kept and each non-digit character becomes '_' and counts as a separator;
			// the sixth separator ends the loop, so any text after the sixth digit group is
			// dropped.
			for (int i = 0, len = ext.length(); i < len; i++) {
				char ch = ext.charAt(i);
				if (ch >= '0' && ch <= '9') {
					sb.append(ch);
				} else {
					tokens++;
					if (tokens == 6) {
						break;
					}
					sb.append('_');
				}
			}
			result = sb.toString();

			// Only fewer than six separators can reach here, since the loop stops at six; the
			// partial result is logged and "" returned, leaving the file name without a time part.
			if (tokens != 6) {
				StringBuilder sb1 = new StringBuilder("Time string \"");
				sb1.append(result).append("\": expected");
				sb1.append(6).append(" elements but found only ");
				sb1.append(tokens);
				throw new WfException(sb1.toString());
			}
		} catch (WfException e) {
			LOG.e(e);
			result = "";
		}

		return result;
	}

	/**
	 * Loads settings, including the upload URL, before queuing day-old files, so doUpload sees a
	 * current mUploadUrl.
	 */
	public void onRegister() {
		addWfConfigObservers();
		uploadFilesIfNeeded();
	}

	/**
	 * These values, with mDomainId, become part of every file name through createFileName, so they
	 * should be set before the first saveEvent.
	 */
	public void setUserIdentifier(long cnc, long wefiVersion, int domain,
			int group) {
		mCnc = cnc;
		mWefiVersion = wefiVersion;
		mDomain = domain;
		mGroup = group;
	}

	private void addWfConfigObservers() {
		try {
			if (sConf == null) {
				sConf = WfConfig.GetInstance();
			}

			try {
				// A registration failure is logged but the current values are still read below.
				sConf.AddObserver(OFFLOAD_CONF_PATH, this);
				sConf.AddObserver(UXT_CONF_PATH, this);
			} catch (WfException e) {
				LOG.ex(e);
				e.printStackTrace();
			}

			mUrl = sConf.GetString(OFFLOAD_CONF_PATH, "events_url", mUrl);
			mPath = sConf.GetString(OFFLOAD_CONF_PATH, "events_url_path", mPath);
			mPort = sConf.GetInt32(OFFLOAD_CONF_PATH, "events_port", mPort);
			
			int isSSL = sConf.GetInt32(OFFLOAD_CONF_PATH, "isSSL", 0);
			mIsSSL = (isSSL == 1) ? true : false;
			
			mMaxFileSize = sConf.GetInt32(OFFLOAD_CONF_PATH,
					"events_file_max_size", mMaxFileSize);
			mMaxTimeToSaveFile = sConf.GetInt32(OFFLOAD_CONF_PATH,
					"events_file_max_days", mMaxTimeToSaveFile);
			// The value is narrowed to a byte and sign-extended, so only its low eight bits count:
			// 0x181 is stored as -127.
			mEventsFlags = (byte) sConf.GetInt32(OFFLOAD_CONF_PATH,
					"events_flags", mEventsFlags);

			int useCell = sConf.GetInt32(UXT_CONF_PATH, "use_cell", 0);
			mUseCell = useCell == 1 ? true : false;
			
			// buildUrl stores its result in mUploadUrl; the return value is not needed here.
			buildUrl(mUrl, mPath, mPort, mIsSSL);
			LOG.d("addWfConfigObservers():", "\n", "mUrl: ", mUrl, "\n",
					"mPath: ", mPath, "\n", "mPort: ", mPort, "\n", "mIsSSL: ", mIsSSL, "\n",
					"mMaxFileSize: ", mMaxFileSize, "\n",
					"mMaxTimeToSaveFile: ", mMaxTimeToSaveFile, "\n",
					"mEventsFlags: ", mEventsFlags);

		} catch (Exception e) {
			LOG.e(e);
		}
	}

	public int saveEvent(Event event) {

		/* check if event needs to be reported */
		int eventGroup = TEvent.getEventGroup(event.getEventType());
		// Always returns 0. It reads the chosen file fully and rewrites it with the new JSON line
		// appended. It may call itself again to record a MAX_FILE_SIZE event after a rollover and
		// a FILE_DELETED event after an expiry.
		boolean isMatch = isEventNeedToReported(mEventsFlags, eventGroup);

		if (isMatch) {
			String eventJson;
			try {
				eventJson = event.getJsonObj().toString();
			} catch (Exception e) {
				LOG.e(e);
				return 0;
			}
			try {

				File dir = new File(
						SingleWeFiApp.getInstance().getHomeDir(), DIR_NAME);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				long ct = WeFiTimeType.localTimeInMillis();
				String fileName = createFileName(ct);
				File[] files = dir.listFiles();

				/* find latest instance */
				long latestTime = 0;
				/* find instance with oldest date */
				String oldestFile = "";
				// Starting at now means only files stamped before the current time can be chosen
				// for deletion.
				long oldestTime = ct;

				Calendar ctDate = Calendar.getInstance();
				ctDate.setTimeInMillis(ct);

				// The upload queue is emptied on every save, so a scheduled upload finds nothing
				// unless uploadFilesIfNeeded has refilled it.
				mFilePathQueue.clear();

				// Counts every entry in the directory, not only files carrying the prefix.
				if (files.length >= MAX_FILES) {
					LOG.d("max files ( ", MAX_FILES, " )");
					uploadFilesIfNeeded();
					return 0;
				}

				// Among files stamped on today's day of year, the latest becomes the append
				// target; a file equal to mCurrentFileName still raises latestTime but is not
				// chosen, and with no match a new name for now is used. The loop stops at the
				// first name without the prefix.
				for (int i = 0; i < files.length; i++) {
					if (files[i].getName().startsWith(FILE_PREFIX)) {
						if (files[i].getName().length() >= FILE_PREFIX
								.length() + 19) {
							// formatTimeToTimestamp returns 0 for a stamp it cannot split into six
							// fields, so such a file ranks as the oldest.
							long tm = formatTimeToTimestamp(files[i].getName()
									.substring(FILE_PREFIX.length(),
											FILE_PREFIX.length() + 19));
							Calendar fileDate = Calendar.getInstance();
							fileDate.setTimeInMillis(tm);
							// Only the day of year is compared, so the same day in another year
							// also matches.
							if (fileDate.get(Calendar.DAY_OF_YEAR) == ctDate
									.get(Calendar.DAY_OF_YEAR)) {
								if (tm > latestTime) {
									if (!files[i].getName().equals(
											mCurrentFileName)) {
										fileName = files[i].getName();

										LOG.d("Files ", ">>> ",
												files[i].getName());

									}
									latestTime = tm;
								}
							}
							if (tm < oldestTime) {
								oldestTime = tm;
								oldestFile = files[i].getName();
							}
						}

					} else {
						break;
					}
				}
				StringBuilder sb = new StringBuilder();
				File file = new File(dir, fileName);

				// Lines are buffered with '\n' restored so the rewrite below keeps them; a read
				// failure is logged and the file is then rewritten holding only the new event.
				if (file.exists()) {
					// check if file contains previous events
					BufferedReader br;
					try {
						br = new BufferedReader(new FileReader(file));
						String line = "";
						while ((line = br.readLine()) != null) {
							sb.append(line);
							sb.append('\n');
						}
						br.close();
					} catch (IOException e) {
						LOG.e(e);
					}

				}
				Writer output = null;
				try {
					output = new FileWriter(file);
					output.append(sb);
					output.append(eventJson);
					output.append('\n');
					output.flush();
				} catch (Exception e) {
					LOG.ex(e);
				} finally {

					if (output != null) {

						try {
							output.close();
						} catch (Exception e) {
							LOG.ex(e);
						}
					}

				}
				LOG.d("event saved: ", eventJson, "\n", "file size: ",
						file.length());
				LOG.d("mMaxFileSize: ", mMaxFileSize);
				// Once the file reaches mMaxFileSize it is handed to doUpload. An empty file
				// stamped with the current time is then created to serve as the latest file for
				// the day, and the MAX_FILE_SIZE event is recorded in it.
				if (file.length() >= mMaxFileSize) {
					doUpload(fileName);
					fileName = createFileName(WeFiTimeType
							.localTimeInMillis());
					LOG.d("create new instance file: ", fileName);
					File newFile = new File(dir, fileName);
					Writer tempOutput = null;
					try {
						tempOutput = new FileWriter(newFile);
						tempOutput.append("");
						tempOutput.flush();
					} catch (Exception e) {
						LOG.ex(e);
					} finally {
						if (tempOutput != null) {
							try {
								tempOutput.close();
							} catch (Exception e1) {
								LOG.ex(e1);
							}
						}
					}
					saveEvent(new Event(TEvent.MAX_FILE_SIZE.getByte(),
							WeFiTimeType.localTimeInMillis()));
				}
				// With no prefixed file stamped before now there is nothing to expire.
				if (oldestFile.equals("")) {
					return 0;
				}

				// Remove the oldest file once it is older than the configured number of days
				Calendar oldFlDate = Calendar.getInstance();
				oldFlDate.setTimeInMillis(oldestTime);
				// Example: oldest file on day 100 with 3 retention days gives day 103, so it is
				// deleted once today's day of year is 103 or later.
				oldFlDate.add(Calendar.DAY_OF_MONTH, mMaxTimeToSaveFile);
				if (oldFlDate.get(Calendar.DAY_OF_YEAR) <= ctDate
						.get(Calendar.DAY_OF_YEAR)) {
					String filePath = BaseUtilExt.buildStr(SingleWeFiApp
							.getInstance().getHomeDir(), "/", DIR_NAME, "/",
							oldestFile);
					LOG.d("need to delete instance file: ", filePath);
					boolean isDleted = deleteFile(filePath);
					if (isDleted) {
						saveEvent(new Event(TEvent.FILE_DELETED.getByte(),
								WeFiTimeType.localTimeInMillis()));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	/**
	 * Returns false when deletion fails or throws; saveEvent records FILE_DELETED only on true.
	 */
	private boolean deleteFile(String filePath) {
		boolean result = false;
		try {
			File f = new File(filePath);
			boolean isDleted = f.delete();
			if (isDleted) {
				LOG.d("file deleted: ", filePath);
			}
			result = isDleted;
		} catch (Exception e) {
			LOG.e(e);
		}
		return result;
	}

	private void HandleConfigValue(String path, WfConfigValueItf newVal) {
		if (path == null || newVal == null) {
			return;
		}

		// Either observer prefix is stripped so keys from both paths match by bare name; unknown
		// keys are ignored. URL-related keys only update fields, and buildUrl runs again only when
		// "entropy" arrives, on the OFFLOAD pool.
		path = path.replace(OFFLOAD_CONF_PATH + '/', "");
		path = path.replace(UXT_CONF_PATH + '/', "");

		LOG.d("HandleConfigValue() ", path, ":", newVal);

		if (path.equals("events_url")) {
			try {
				mUrl = newVal.GetString();
			} catch (Exception e) {
				LOG.ex(e);
			}
		} else if (path.equals("events_url_path")) {
			try {
				mPath = newVal.GetString();
			} catch (Exception e) {
				LOG.ex(e);
			}
		} else if (path.equals("events_port")) {
			try {
				mPort = newVal.GetInt32();
			} catch (Exception e) {
				LOG.ex(e);
			}
		} else if (path.equals("events_file_max_size")) {
			try {
				mMaxFileSize = newVal.GetInt32();
			} catch (Exception e) {
				LOG.ex(e);
			}
		} else if (path.equals("events_file_max_days")) {
			try {
				mMaxTimeToSaveFile = newVal.GetInt32();
			} catch (Exception e) {
				LOG.ex(e);
			}
		} else if (path.equals("isSSL")) {
			try {
				int isSSL = newVal.GetInt32();
                mIsSSL = isSSL == 1 ? true : false;
			} catch (Exception e) {
				LOG.ex(e);
			}
		} else if (path.equals("events_flags")) {
			try {
				mEventsFlags = newVal.GetInt32();
			} catch (Exception e) {
				LOG.ex(e);
			}
		} else if (path.equals("entropy")) {
			new WeFiRunnable(PoolExecutor.OFFLOAD, "OffloadEntropyTask") {

				@Override
				public void onRun() throws Exception {
					buildUrl(mUrl, mPath, mPort, mIsSSL);
				}

			}.submitOnThreadPool();
		} else if (path.equals("use_cell")) {
			try {
				int useCell = newVal.GetInt32();
				mUseCell = useCell == 1 ? true : false;
			} catch (Exception e) {
				LOG.ex(e);
			}
		}
	}

	@Override
	public void WfConfig_OnValueCreated(String path, WfConfigValueItf newVal) {
		HandleConfigValue(path, newVal);
	}

	@Override
	public void WfConfig_OnValueChanged(String path, WfConfigValueItf oldVal,
			WfConfigValueItf newVal) {
		HandleConfigValue(path, newVal);
	}

	/**
	 * A removed value leaves the current field unchanged.
	 */
	@Override
	public void WfConfig_OnValueRemoved(String path, WfConfigValueItf oldVal) {
	}

	/**
	 * Build the URL for uploading. Returns null when the host is empty.
	 */
	private String buildUrl(final String host, final String path, final int port, final boolean isSsl) {
		String url = null;

		if (!TextUtils.isEmpty(host)) {
			StringBuilder builder = new StringBuilder("");

			// host with '://' is complete URL
			if (host.indexOf("://") < 0) {
				String scheme = "http";
				if (isSsl) {
					scheme = scheme + 's';
				}
				builder.append(scheme).append("://");
			}

			builder.append(host);

			// The port is left out when outside 1..65535 or equal to the default for isSsl (443 or
			// 80), even when the host supplies its own scheme.
			boolean portIsDefault = (isSsl ? port == 443 : port == 80);
			boolean validPort = (port > 0 && port <= 65535 && !portIsDefault);
			if (validPort) {
				builder.append(':').append(port);
			}

			if (path != null && path.length() > 0) {
				if (path.charAt(0) != '/') {
					builder.append('/');
				}
				builder.append(path);
			}
			url = builder.toString();
		}

		LOG.d("buildUrl() url: ", url);
		
		// A null result is stored too, which makes doUpload skip uploading.
		mUploadUrl = url;
		return url;
	}

	private void doUpload(String fileName) {
		// While an upload is active the call is ignored. A missing file removes the queue head, as
		// it is taken to be that entry. If the URL is empty nothing happens and no retry is
		// scheduled.
		if (mActive) {
			return;
		}
		String filePath = BaseUtilExt.buildStr(SingleWeFiApp.getInstance()
				.getHomeDir(), "/", DIR_NAME, "/", fileName);
		
		LOG.d("doUpload() filePath: ", filePath);

		File fl = new File(filePath);
		if (!fl.exists()) {
			LOG.d("Upload file denied, file not exist: file=", filePath);
			if (mFilePathQueue.size() > 0) {
				mFilePathQueue.remove();
			}
			return;
		}
		// A disallowed connection schedules a retry of the queue head in one hour.
		if (canUploadOverCurrentConnection()) {
			if (!TextUtils.isEmpty(mUploadUrl)) {
				LOG.d("Upload: file=", filePath, ", url=", mUploadUrl);
				mActive = true;
				mCurrentFileName = fileName;
				WfBehaveMeta.UploadFile(filePath, mUploadUrl, this);
			}
		} else {
			scheduleFileUpload(SCHEDULE_FILE_UPLOAD_1H_DELAY);
		}

	}

	/**
	 * Uploading is allowed over Wi-Fi, on the first run after install, or
	 * over cellular data when the user enabled it.
	 * */
	private boolean canUploadOverCurrentConnection() {
		// Checked in order: Wi-Fi connected, first run after install, then cellular data, which
		// counts only when mUseCell is set.
		final NetworkInfo wifiNet = OsObjects.factory().connectivityMngr().getNetworkInfo(WeFiDataConnectionType.WIFI);
		LOG.d("wifiNet.isConnected()= ", wifiNet.isConnected());

		if (wifiNet.isConnected()) {
			return true;
		}

		if (EnginePrefs.getInstance() != null
				&& EnginePrefs.getInstance().getFirstRunAfterInstall()) {
			return true;
		}

		LOG.d("wifiNet.isConnected()= ", wifiNet.isConnected());
		boolean cellConnected = OsObjects.factory().cellCmds().isDataAvailable();
		LOG.d("mUseCell= ", wifiNet.isConnected(),
				" mobileDataEnabled= ", cellConnected);
		if (mUseCell && cellConnected) {
			return true;
		}

		LOG.d("Uploading over current connection not allowed,useCell=",
				mUseCell, ",cellConnected=", cellConnected);
		return false;
	}

	@Override
	public void BehaviorFileUploadStatus_OnComplete(String status) {
		LOG.d("BehaviorFileUploadStatus_OnComplete: ", status);
		long delay = SCHEDULE_FILE_UPLOAD_1H_DELAY;
		// Success is recognized by a status starting with the file prefix; the status is then
		// treated as the uploaded file's name and that file is deleted.
		if (status != null && status.startsWith(FILE_PREFIX)) {
			LOG.d("File successfully uploaded: file=", status, ", url=",
					mUploadUrl);
			delay = SCHEDULE_FILE_UPLOAD_5M_DELAY;
			try {
				deleteFile(BaseUtilExt.buildStr(SingleWeFiApp.getInstance()
						.getHomeDir(), "/", DIR_NAME, "/", status));
			} catch (Exception e) {
				LOG.e(e);
			}

			if (mFilePathQueue.size() > 0) {
				mFilePathQueue.remove();
			}

		} else {
			LOG.d("File failed to upload: response=", status, ", url=",
					mUploadUrl);
		}
		// Both are reset before rescheduling so the next doUpload is not refused.
		mActive = false;
		mCurrentFileName = "";
		scheduleFileUpload(delay);
	}

	private void scheduleFileUpload(long delayFromNow) {
		LOG.d("scheduleFileUpload() delay: ", delayFromNow);
		// Fires once and hands the work to the OFFLOAD pool, which uploads the current queue head;
		// an empty queue ends the chain.
		WeFiThreadPool.scheduleOneTimeTask(new WeFiTimerTask(
				"WfOffloadEventSender Scheduler") {

			@Override
			public void onTimerRun() {
				new WeFiRunnable(PoolExecutor.OFFLOAD,
						"Offload.events.ScheduleFileUpload") {
					@Override
					public void onRun() throws Exception {
						if (mFilePathQueue.size() > 0) {
							doUpload(mFilePathQueue.element());
						}
					}
				}.submitOnThreadPool();
			}
		}, delayFromNow);
	}

	private void uploadFilesIfNeeded() {
		LOG.d("uploadFilesIfNeeded()");
		try {
			File dir = new File(
					SingleWeFiApp.getInstance().getHomeDir(), DIR_NAME);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			long ct = WeFiTimeType.localTimeInMillis();
			File[] files = dir.listFiles();
			LOG.d("uploadFilesIfNeeded() found ", files.length, " files.");
			// Queues each prefixed file stamped at least 86,400,000 ms (24 hours) before now,
			// including unparseable stamps read as 0; later files follow through the completion
			// callback.
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().startsWith(FILE_PREFIX)) {
					if (files[i].getName().length() >= FILE_PREFIX.length() + 19) {
						long tm = formatTimeToTimestamp(files[i].getName().substring(FILE_PREFIX.length(), FILE_PREFIX.length() + 19));
						if (ct - tm >= 24 * 60 * 60 * 1000) {
							mFilePathQueue.add(files[i].getName());
						}			
					}

				} else {
					break;
				}
			}
			if (mFilePathQueue.size() > 0) {
				doUpload(mFilePathQueue.element()); // upload one file and after get response will start upload next one
			}
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	public void setDomainId(String domainId) {
		this.mDomainId = domainId;
	}

	/** Parses a time string of six '_'-separated fields into a timestamp */
	private long formatTimeToTimestamp(String formatTime) {
		LOG.d("formatTimeToTimestamp() formatTime=", formatTime);
		try {
			TimeFactoryItf fact = TimeGlobals.GetFactory();
			// Fields are rejoined as "f0/f1/f2 f3:f4:f5" for TimeInMillis; any field count other
			// than six, or an exception, yields 0.
			String[] timeArray = formatTime.split("_");
			if (timeArray.length == 6) {
				String time = BaseUtilExt.buildStr(timeArray[0], "/",
						timeArray[1], "/", timeArray[2], " ", timeArray[3],
						":", timeArray[4], ":", timeArray[5]);
				long timestamp = fact.TimeInMillis(time);
				LOG.d("formatTimeToTimestamp() timestamp=", timestamp);
				return timestamp;
			} else {
				return 0;
			}
		} catch (Exception e) {
			LOG.e(e);
		}
		return 0;
	}

	private String createFileName(long time) {
		// The time groups sit right after the prefix, which is where saveEvent and
		// uploadFilesIfNeeded read the 19-character stamp back.
		return BaseUtilExt.buildStr(FILE_PREFIX, timeStr(time), "_", mDomainId,
				"_", mWefiVersion, "_", mCnc, ".json");
	}

	private boolean isEventNeedToReported(int eventsFlags, int eventGroup) {
		// Group n tests bit n: flags 0b0101 match groups 0 and 2 but not 1. Java masks an int
		// shift to n mod 32, so group 33 tests bit 1.
		boolean isMatch = ((eventsFlags & (1 << eventGroup)) != 0);
		return isMatch;
	}

}
