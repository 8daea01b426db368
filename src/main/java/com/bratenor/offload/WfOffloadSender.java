/*
 * Keeps a first-in-first-out queue of Edr records and posts them one at a time as UTF-8 JSON over
 * HTTP, acting as both the request-body supplier and the response receiver for the HTTP client.
 * sendEDR starts a post only when none is active and always uses the queue head, which is removed
 * only after an OK status code. The queue is written to a binary file after every status code and
 * read back, on a pool thread, when the object is built. Receiver callbacks push their work onto
 * the OFFLOAD thread pool, where the finished response is checked, mined for mdn values and grant
 * status for the observer, and failed posts are retried after a delay before a NACK is reported.
 * buildUrl must run before sending, since it sets the shared static URL.
 */
package com.bratenor.offload;

import android.text.TextUtils;
import android.util.Log;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfHttpDataSupplierItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.util.WfNetUtils;
import com.bratenor.offload.edr.Edr;
import com.bratenor.offload.enums.TEdrType;
import com.bratenor.offload.enums.TEndReason;
import com.bratenor.offload.enums.TGrantStatus;
import com.bratenor.offload.events.Event;
import com.bratenor.offload.events.TEvent;
import com.bratenor.offload.events.WfOffloadEventSender;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfig;
import conf.WfConfigItf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

@SuppressWarnings({"UnusedDeclaration"})
class WfOffloadSender implements IOffloadSender, WfHttpDataReceiverItf, WfHttpDataSupplierItf {

	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OFFLOAD_SENDER);

	private final String SIM_CONF_PATH = "/wefi/preferences/sim";
	// Postpone time in milliseconds (60 * 1000 = 60000), passed to onNackResponse when the first
	// full retry cycle fails.
	private final int HTTP_RESPONSE_POSTPONE_TIME = 60 * 1000;
	// Trailing marker written after the last Edr in the queue file; loading throws if the int read
	// there differs.
	private static final int VALIDITY_VERIFIER = 0x1020306;
	// Delay in milliseconds before scheduleEdrSend resends the head after a failed attempt.
	private final long SCHEDULE_EDR_SEND_DELAY = 5000;

	// Written as the first int of the queue file; loading rejects any file whose first int
	// differs.
	private final int EFileVersion01 = 0xABCD0001;
	private final int fileVersion = EFileVersion01;
	private boolean DEBUG = false;
	private final String FILE_NAME = BaseUtilExt.buildStr(SingleWeFiApp.getInstance().getHomeDir(), "/Offload/", "edr_queue.bin");
	// With DEBUG false this is the home dir plus "/Offload/", created before writing so that
	// opening FILE_NAME can succeed.
	private final String DIR_PATH = DEBUG ? "" : BaseUtilExt.buildStr(SingleWeFiApp.getInstance().getHomeDir(), "/Offload/");

	// Set when a post starts; saveEvent copies its fields, and its type decides whether a failure
	// or NACK is reported.
	private Edr mCurrentEdr;
	private TEdrType mCurrentEdrType;
	private String mResponseBodyStr;

	// True while a post is in flight, so sendEDR starts only one request at a time. Cleared when a
	// status code arrives, on a failed completion, or when IssueHttpPost throws.
	private boolean mActive = false;
	// Static, so it is shared by every instance; it holds the last value built by buildUrl.
	private static String sUrl = "";
	private long mSessionId;
	private int mSeqNumber;
	// mRequestBody and mRequestIndex feed HttpDataSupplier_GetNextDataPart; the index is the next
	// byte to hand out.
	private WfByteArray mRequestBody = null;
	private int mRequestIndex;
	// The buffer can be longer than the data; only the first mResponseLength bytes are valid.
	private WfByteArray mResponseBody;
	private int mResponseLength;
	// Set when a status code is neither OK nor an auto redirect; body parts are then dropped and
	// the completion takes the failure path.
	private boolean mErrorCode = false;
	private boolean mFirstRetriesCycle = true;
	// Counts attempts in the current retry cycle, starting at 1. With mRequestRetries 3: the first
	// failure raises it to 2 and reschedules, the second raises it to 3 and reschedules, and the
	// third matches 3, so a NACK is sent and it resets to 1.
	private int mRetries = 1;
	private int mRequestRetries = 0;

	// The head is the Edr being posted and stays in the queue until an OK status code removes it.
	private Queue<Edr> mEdrQueue = new LinkedList<Edr>();
	// Timeout handed to IssueHttpPost.
	private int mResponseTime;
	private WfOffloadEventSender mEventSender = null;

	private String mResponseJsonObj;
	private IOffloadSenderObserver mObserver;
	private IOffloadSenderEdrObserver mObserverForTesting;

	WfOffloadSender(IOffloadSenderObserver observer) {
		this(observer, null);
	}

	// Loading runs later on the pool, so records from the file are appended after any Edr queued
	// before it finishes.
	WfOffloadSender(IOffloadSenderObserver observer, IOffloadSenderEdrObserver observerForTesting) {
		mObserver = observer;
		mObserverForTesting = observerForTesting;

		loadEdrQueueFromFile();
	}

	// saveEvent relies on the event sender set here.
	public void startEventSender() {
		mEventSender = WfOffloadEventSender.getInstance();
		mEventSender.onRegister();
	}

	public void setResponseTime(int time) {
		mResponseTime = time;
	}

	public void setRequestRetries(int retries) {
		mRequestRetries = retries;
	}

	// If a post is already active, the new Edr only waits in the queue; a later completion or
	// retry sends it.
	public void sendEDR(Edr edr) throws Exception {
		LOG.d("Queue << ", TEdrType.readInt(edr.getType()));
		mEdrQueue.add(edr);

		sendEDR();
	}

	private void sendEDR() throws Exception {
		LOG.d("edr queue size: ", mEdrQueue.size());
		LOG.d("mActive: ", mActive);

		if (!mActive && mEdrQueue.size() > 0) {
			mActive = true;
			// Resets per-request state so the supplier starts at byte 0 and response bytes are
			// counted from 0.
			mErrorCode = false;
			mRequestBody = null;
			mRequestIndex = 0;
			mResponseLength = 0;

			// element() reads the head without removing it, so a failed post resends the same Edr.
			Edr edr = mEdrQueue.element();
			mCurrentEdr = edr;
			mCurrentEdrType = TEdrType.readInt(edr.getType());
			mSessionId = edr.getSessionId();
			mSeqNumber = edr.getSeqNumber();

			final String URL = sUrl;
			String request = edr.getJsonObj().toString();
			try {
				// If encoding fails, mRequestBody stays null and the post still goes ahead.
				mRequestBody = WfStringUtils.GetBytes(request,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOG.e("Failed to encode JSON into bytes",e,"UTF-8");
			}catch (Exception e) {
				LOG.e("sendEDR() Exception: ", e);
			}

			// WiFi-only client; the floodgate mode reports and stops once the traffic limit is
			// hit.
			WfHttpClientItf httpClient = WfNetGlobals.AllocateHttpClient(TConnType.CNT_WIFI, TFloodgation.FGN_REPORT_AND_STOP_ON_LIMIT, true);
			LOG.d("Send EDR: [EDR] ", edr.toString());
			LOG.d("request: ", request);
			try {
				// This object is passed both as the body supplier and as the receiver of status,
				// headers, body and completion.
				httpClient.IssueHttpPost(URL, "application/json; charset=UTF-8", this, this, mResponseTime, null, null);
			} catch (WfException e) {
				LOG.e("Send EDR Exception: ", e);
				// Clears the flag so a later sendEDR can start the post again.
				mActive = false;
			}
		}
	}

	// *************** Receiver
	public void HttpDataReceiver_OnFollowingRedirection(String url, WfUnknownItf err) {

		LOG.d("HttpDataReceiver_OnFollowingRedirection: ", url, " ", err);
	}

	public THttpProgressDecision HttpDataReceiver_OnReturnCode(final int httpStatus, final String url,
															   final WfUnknownItf err) {

		// The decision below is returned at once on the HTTP thread, while the queue changes run
		// later on the pool.
		final boolean okCode = WfNetUtils.isHttpOk(httpStatus);
		final boolean auto = WfNetUtils.IsHttpAutoRedirection(httpStatus);

		WeFiRunnable r = new WeFiRunnable(PoolExecutor.OFFLOAD, "Offload.Sender") {
			@Override
			public void onRun() throws Exception {

				LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OFFLOAD_SENDER);
				LOG.d("HttpDataReceiver_OnReturnCode: ", httpStatus, " ", url, " ", err);

				mActive = false;
				LOG.d("Return code received: " + httpStatus);
				if (okCode) {
					LOG.d("remove edr from queue");
					// Only an OK code removes the head and resets the retry state; redirects and
					// errors leave it for a resend.
					mEdrQueue.remove();
					mFirstRetriesCycle = true;
					mRetries = 1;
				}

				// Written after every status code, so the file matches the queue whether or not
				// the head was removed.
				saveQueueToFile(mEdrQueue);
			}
		};
		r.submitOnThreadPool();

		if (okCode || auto) {
			return THttpProgressDecision.HPD_CONTINUE;
		}

		// Read by HttpDataReceiver_OnBodyPart and HttpDataReceiver_OnComplete to drop the body and
		// treat the post as failed.
		mErrorCode = true;
		return THttpProgressDecision.HPD_CANCEL;
	}

	public THttpProgressDecision HttpDataReceiver_OnHeader(final String header, final String value, final WfUnknownItf err) {

		WeFiRunnable r = new WeFiRunnable(PoolExecutor.OFFLOAD, "Offload.Sender") {
			@Override
			public void onRun() throws Exception {

				LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OFFLOAD_SENDER);
				LOG.d("HttpDataReceiver_OnHeader: ", header, " ", value, " ", err);

				// The header name must match exactly; a Content-Length pre-sizes the response
				// buffer so body parts need not grow it.
				if (header.equals("Content-Length")) {
					LOG.d("Received Content-Lengthe: " + value);

					int l = Integer.parseInt(value);
					ReallocBody(l);
				}
			}
		};
		r.submitOnThreadPool();

		return THttpProgressDecision.HPD_CONTINUE;
	}

	public THttpProgressDecision HttpDataReceiver_OnBodyPart(final byte data[], final int len,
			final boolean isLast, final WfUnknownItf err) {

		WeFiRunnable r = new WeFiRunnable(PoolExecutor.OFFLOAD, "Offload.Sender") {
			@Override
			public void onRun() throws Exception {

				LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OFFLOAD_SENDER);
				LOG.d("HttpDataReceiver_OnBodyPart: ", len, " ", isLast, " ", err);

				if (ReturnedCodeOk()) {
					// Grows the buffer to hold the new part: with 100 bytes held and a 50-byte
					// part it is sized to at least 150 and bytes 100 to 149 are filled.
					int l = len + mResponseLength;
					ReallocBody(l);
					byte[] ar = mResponseBody.GetArray();

					for (int i = 0; i < len; i++) {
						ar[mResponseLength] = data[i];
						mResponseLength++;
					}
				}

			}
		};
		r.submitOnThreadPool();

		if (ReturnedCodeOk()) {
			return THttpProgressDecision.HPD_CONTINUE;
		}

		return THttpProgressDecision.HPD_CANCEL;
	}

	public void HttpDataReceiver_OnComplete(final TWfHttpResult result, final WfUnknownItf err) {

		WeFiRunnable r = new WeFiRunnable(PoolExecutor.OFFLOAD, "Offload.Sender") {
			@Override
			public void onRun() throws Exception {
				LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OFFLOAD_SENDER);
				LOG.d("HttpDataReceiver_OnComplete: ", result, " ", err);
				JSONObject jMain = null;

				LOG.d("HTTP request done: result = " + result);
				// Success needs both a transport result of WF_HTTP_OK and no error flag from the
				// status code.
				if (result == TWfHttpResult.WF_HTTP_OK && ReturnedCodeOk()) {
					if (ResponseNotEmpty()) {
						ResponseBodyToString();

						try {
							jMain = new JSONObject(mResponseBodyStr);
							mResponseJsonObj = jMain.toString();

							// A missing or differing sessionId or seqNumber only records an event;
							// the rest of the response is still used.
							if (!jMain.has("sessionId")
									|| jMain.getLong("sessionId") != mSessionId
									|| !jMain.has("seqNumber")
									|| jMain.getLong("seqNumber") != mSeqNumber) {
								saveEvent(TEvent.SERVER_RESPONSE_WRONG_VALUES.getByte(), mResponseJsonObj);
							}

							// The server's mdn is stored only when config has none, so an existing
							// value is never replaced.
							if (jMain.has("mdn")) {
								try {
									String mdn = jMain.getString("mdn");
									if (!TextUtils.isEmpty(mdn)) {
										WfConfigItf wfConfig = WfConfig.GetInstance();
										String curMdn = wfConfig.GetString(SIM_CONF_PATH, "mdn", "");
										if (curMdn.equals("")) {
											wfConfig.SetString(SIM_CONF_PATH, "mdn", mdn);
										}
									}
								} catch (Exception e) {
									LOG.e(e);
								}
							}

							if (jMain.has("mdnDigits")) {
								try {
									String mdnDigits = jMain.getString("mdnDigits");
									if (!TextUtils.isEmpty(mdnDigits)) {
										WfConfigItf wfConfig = WfConfig.GetInstance();
										String curMdnDigits = wfConfig.GetString(SIM_CONF_PATH, "mdnDigits", "");
										if (curMdnDigits.equals("")) {
											wfConfig.SetString(SIM_CONF_PATH, "mdnDigits", mdnDigits);
										}
									}
								} catch (Exception e) {
									LOG.e(e);
								}
							}

							if (jMain.has("grantStatus")) {
								// Narrowed to a byte so it can be compared with TGrantStatus byte
								// values.
								byte grantStatus = (byte) jMain.getInt("grantStatus");
								mObserver.onGrantStatusReceived(grantStatus);
								int postponeTime = 0;

								// An ACK is expected to carry quotaSize; any other status is
								// expected to carry postponeTime.
								if (grantStatus == TGrantStatus.ACK.getByte()) {
									if (jMain.has("quotaSize")) {
										long quotaSize = jMain.getLong("quotaSize");
										LOG.d("received quotaSize: ", quotaSize);
										mObserver.onQuotaSizeReceived(quotaSize);
									} else {
										saveEvent(TEvent.SERVER_RESPONSE_NO_QUOTA.getByte(), mResponseJsonObj);
									}
								} else {
									if (jMain.has("postponeTime")) {
										postponeTime = jMain.getInt("postponeTime");
										LOG.d("received postponeTime: ", postponeTime);
										mObserver.onPostponeTimeReceived(postponeTime);
									} else {
										saveEvent(TEvent.SERVER_RESPONSE_MISSING_VALUES.getByte(), mResponseJsonObj);
									}

									// A NACK is reported here only when nothing is left to send
									// and the current Edr is not END; postponeTime stays 0 if the
									// server gave none.
									if (mEdrQueue != null && mEdrQueue.size() == 0 && mCurrentEdrType != TEdrType.END) {
										mObserver.onNackResponse(grantStatus, postponeTime);
									}
								}

							}

							// After a success the next queued Edr is posted straight away.
							if (mEdrQueue.size() > 0) {
								sendEDR();
							}
						} catch (Exception e) {
							LOG.ex(e);
						}
					} else {
						LOG.e("Response is empty");
						saveEvent(TEvent.EMPTY_RESPONSE.getByte(), mResponseJsonObj);
					}

					if (mObserverForTesting != null) {
						// The test observer gets the parsed JSON, or null if the body was empty or
						// did not parse.
						mObserverForTesting.onEdrResponse(jMain);
					}
				} else {
					LOG.e("HTTP error - ", result);
					LOG.e("Network error: " + result);
					TEvent eventOnFail = TEvent.WF_HTTP_GENERAL_ERROR;
					TEndReason reasonOnFail = TEndReason.WF_HTTP_GENERAL_ERROR;

					// Maps the transport result to its own event and end reason; any other result
					// keeps the general error.
					switch (result) {
						case WF_HTTP_CONNECTION_CLOSED:
							eventOnFail = TEvent.WF_HTTP_CONNECTION_CLOSED;
							reasonOnFail = TEndReason.WF_HTTP_CONNECTION_CLOSED;
							break;
						case WF_HTTP_CONNECTION_REFUSED:
							eventOnFail = TEvent.WF_HTTP_CONNECTION_REFUSED;
							reasonOnFail = TEndReason.WF_HTTP_CONNECTION_REFUSED;
							break;
						case WF_HTTP_TIMEOUT:
							eventOnFail = TEvent.WF_HTTP_TIMEOUT;
							reasonOnFail = TEndReason.WF_HTTP_TIMEOUT;
							break;
						case WF_HTTP_UNRESOLVED_HOST:
							eventOnFail = TEvent.WF_HTTP_UNRESOLVED_HOST;
							reasonOnFail = TEndReason.WF_HTTP_UNRESOLVED_HOST;
							break;
						default:
							break;
					}

					// Drops the old buffer so the next attempt collects its response from scratch.
					mResponseBody = null;
					mActive = false;
					LOG.d("mRetries=", mRetries, " mFirstRetriesCycle=", mFirstRetriesCycle);
					LOG.d("QueueSize=", mEdrQueue.size(), " QueueHead=",
							TEdrType.readInt(mEdrQueue.element().getType()), " mCurrentEdrType=", mCurrentEdrType.name());

					// The retry budget is used up: record the failure and start a new cycle.
					if (mRetries == mRequestRetries) {
						saveEvent(eventOnFail.getByte(), null);
						mRetries = 1;
						if (mCurrentEdrType != TEdrType.END) {
							// Used-up cycles take turns: the first NACK asks for a 60000 ms
							// postpone, the next for 0, then the flag returns to the first case.
							// END records get the event but no NACK.
							if (mFirstRetriesCycle) {
								mFirstRetriesCycle = false;
								mObserver.onNackResponse(reasonOnFail.getByte(), HTTP_RESPONSE_POSTPONE_TIME);
							} else {
								mObserver.onNackResponse(reasonOnFail.getByte(), 0);
								mFirstRetriesCycle = true;
							}
						}
					} else {
						// Not used up yet: try the same head again after SCHEDULE_EDR_SEND_DELAY.
						mRetries++;
						scheduleEdrSend();
					}
				}
			}
		};
		r.submitOnThreadPool();

	}

	// ****************** Supplier
	public int HttpDataSupplier_GetTotalDataLength() throws WfException {

		// Requires mRequestBody to have been set by sendEDR.
		return mRequestBody.GetLength();
	}

	public int HttpDataSupplier_GetNextDataPart(byte[] outData, int freeLen) throws WfException {
		// Hands out as much as fits: with 1000 bytes, index 800 and freeLen 512, it copies
		// min(200, 512) = 200 bytes and later calls return 0. maxOf keeps the count from going
		// below 0.
		int len = minOf(mRequestBody.GetLength() - mRequestIndex, freeLen);
		len = maxOf(len, 0);
		byte[] request = mRequestBody.GetArray();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				outData[i] = request[mRequestIndex];
				mRequestIndex++;
			}
		}
		return len;
	}

	// **************** Utility

	private boolean ResponseNotEmpty() {
		if (mResponseBody == null) {
			return false;
		}

		if (mResponseBody.GetLength() > 0) {
			return true;
		}

		return false;
	}

	private boolean ReturnedCodeOk() {

		return !mErrorCode;
	}

	// Only ever grows the buffer, and copies over just the first mResponseLength bytes, which are
	// the valid ones.
	private void ReallocBody(int len) {

		// Is enough with current?
		if (mResponseBody != null && mResponseBody.GetLength() >= len) {
			return;
		}

		LOG.d("Realloc response body: " + len);

		WfByteArray newBody;
		newBody = WfByteArray.Create(len);

		if (mResponseBody != null) {
			byte[] oldArray = mResponseBody.GetArray();
			byte[] newArray = newBody.GetArray();

			for (int i = 0; i < mResponseLength; i++) {
				newArray[i] = oldArray[i];
			}
		}

		mResponseBody = newBody;
	}

	private void ResponseBodyToString() {
		mResponseBodyStr = WfStringUtils.NullString();

		try {
			// Decodes only the bytes received, not the whole buffer, which may be larger.
			mResponseBodyStr = WfStringUtils.BytesToString(mResponseBody.GetArray(), 0, mResponseLength, "UTF-8");
            trimResponseString();
			LOG.d("response: ", mResponseBodyStr);
		} catch (UnsupportedEncodingException e) {
			LOG.e("Failed to encode HTTP response bytes into String", e,"UTF-8");
		}
	}

    // Removes leading and trailing whitespace such as '\n' before the string is parsed as JSON
    private void trimResponseString() {
        mResponseBodyStr = mResponseBodyStr.trim();
    }

    public String buildUrl(String host, String path, int port, boolean useSSL) {
		String url = null;

		if (!TextUtils.isEmpty(host)) {

			StringBuilder tempUrl = new StringBuilder("");
			if (host.indexOf("://") < 0) {
				tempUrl.append("http");

				if (useSSL) {
					tempUrl.append('s');
				}

				tempUrl.append("://");
			}

			tempUrl.append(host);

			boolean writePort = false;
			// Ports outside 1 to 65535 and the scheme's default port (443 or 80) are left out of
			// the URL.
			if (port > 0 && port <= 65535) {
				writePort = useSSL ? (port != 443) : (port != 80);
			}

			if (writePort) {
				tempUrl.append(':');
				tempUrl.append(port);
			}

			if (path != null && path.length() > 0) {
				if (path.charAt(0) != '/') {
					tempUrl.append('/');
				}

				tempUrl.append(path);
			}

			url = tempUrl.toString();
		}

		LOG.d("buildUrl() url: ", url);
		sUrl = url;
		return sUrl;
	}

	// The timer fires after SCHEDULE_EDR_SEND_DELAY and moves the work onto the OFFLOAD pool;
	// sendEDR does nothing if a post is already active.
	private void scheduleEdrSend() {

		WeFiTimerTask task = new WeFiTimerTask("WfOffloadSender Scheduler") {
			public void onTimerRun() {
				WeFiRunnable r = new WeFiRunnable(PoolExecutor.OFFLOAD, "Offload.Sender.ScheduleEdrSend") {
					@Override
					public void onRun() throws Exception {

						if (mEdrQueue.size() > 0) {
							sendEDR();
						}

					}
				};
				r.submitOnThreadPool();
			}
		};

		WeFiThreadPool.scheduleOneTimeTask(task, SCHEDULE_EDR_SEND_DELAY);
	}

	// Builds the event from the current Edr's identity fields and JSON plus the server response;
	// any failure is only logged.
	private void saveEvent(final byte type, final String response) {

		try {
			Event event = new Event(type, WeFiTimeType.localTimeInMillis(),
					mCurrentEdr.getEdrVersion(), mCurrentEdr.getWefiVersion(),
					mCurrentEdr.getMdn(), mCurrentEdr.getMdnDigits(), mCurrentEdr.getCnc(),
					mCurrentEdr.getImei(), mCurrentEdr.getSimSN(),
					mCurrentEdr.getSimSNNoPadding(), mCurrentEdr.getJsonObj().toString(),
					response, null);

			mEventSender.saveEvent(event);

		} catch (Exception e) {
			LOG.e("Event Exception: ", e);
		}

	}

	// Closes the file manager first, then returns it to the factory.
	private static void closeAndRelease(FileMgrItf fileMgr) {
		if (fileMgr != null) {
			fileMgr.Close();
			FileGlobals.GetFactory().ReleaseFileMgr(fileMgr);
			LOG.d("Close and release file.");
		}
	}

	// Close errors on the reader are ignored so the manager is still released.
	private static void closeReadFile(WfBinFileReader file, FileMgrItf fileMgr) {

		if (file != null) {
			try {
				file.Close();
			} catch (IOException e) {
			}
		}
		LOG.d("Close read file.");
		closeAndRelease(fileMgr);

	}

	// Close errors on the writer are ignored so the manager is still released.
	private static void closeWriteFile(WfBinFileWriter file, FileMgrItf fileMgr) {

		if (file != null) {
			try {
				file.Close();
			} catch (IOException e) {
			}
		}

		LOG.d("Close write file.");
		closeAndRelease(fileMgr);
	}

	// Layout: version int32, save time int64, count int32, each Edr in queue order, then the
	// trailing marker int32. The live queue is iterated when the pool task runs, not when it is
	// submitted.
	private void saveQueueToFile(final Queue<Edr> queue) {

		WeFiRunnable r = new WeFiRunnable(PoolExecutor.OFFLOAD, "Offload.Sender") {
			@Override
			public void onRun() throws Exception {
				LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OFFLOAD_SENDER);

				LOG.d("saveQueueToFile()");

				WfBinFileWriter file = null;
				FileMgrItf mgr = null;
				int res;
				try {

					mgr = FileGlobals.GetFactory().CreateFileMgr();
					mgr.Open();

					file = WfBinFileWriter.Create(mgr);

					File dir = new File(DIR_PATH);
					if (!dir.exists()) {
						dir.mkdir();
					}

					file.Open(FILE_NAME);

					file.WriteInt32(fileVersion);
					long t = WeFiTimeType.localTimeInMillis();

					file.WriteInt64(t);
					file.WriteInt32(queue.size());

					LOG.d("edrQueue size: ", queue.size());

					for (Edr iter : queue) {
						iter.ToFile(file);
					}

					file.WriteInt32(VALIDITY_VERIFIER);

					res = 0;

				} catch (Exception e) {
					LOG.d("Saving edr_queue file: " + e);
					res = -1045;
					(e).toString();
				} finally {
					closeWriteFile(file, mgr);
				}

				LOG.d("Saving edr_queue file: " + res);
			}

		};
		r.submitOnThreadPool();

	}

	// Reads the layout that saveQueueToFile writes; the save time is read and skipped.
	private void loadEdrQueueFromFile() {

		WeFiRunnable r = new WeFiRunnable(PoolExecutor.OFFLOAD, "Offload.Sender") {
			@Override
			public void onRun() throws Exception {
				LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OFFLOAD_SENDER);
				LOG.d("loadEdrQueueFromFile()");
				Queue<Edr> loaded = new LinkedList<Edr>();
				boolean res = true;

				WfBinFileReader file = null;
				FileMgrItf mgr = null;

				try {
					mgr = FileGlobals.GetFactory().CreateFileMgr();
					mgr.Open();

					file = WfBinFileReader.Create(mgr);

					file.Open(FILE_NAME);

					int fv = file.ReadInt32();
					if (fv != fileVersion) {
						Log.d("WfOffloadSender", "File version not as expected. Expected " + fileVersion
								+ " but found " + fv);
						throw (new Exception("File version not as expected"));		
					} else {
						Log.d("WfOffloadMgr", "File version is as expected. Expected " + fileVersion
								+ " and found " + fv);
					}

					file.ReadInt64();				
					int size = file.ReadInt32();
					LOG.d("loadEdrQueueFromFile() loading ", size, " edr to queue");

					for (int i = 0; i < size; i++) {
						Edr edr = new Edr();
						edr.FromFile(file, 0L);
						loaded.add(edr);
					}

					int i = file.ReadInt32();
					if (i != VALIDITY_VERIFIER) {
						throw (new Exception("File corrupted: Validity verifier not as expected"));
					}
				} catch (FileNotFoundException e) {
					LOG.d("Cannot load edr_queue file - file not found");
					res = false;
				} catch (Exception e) {
					(e).toString();
					res = false;
				} finally {
					closeReadFile(file, mgr);
				}

				// Records read before an error are still added, since this runs after the catch
				// blocks.
				mEdrQueue.addAll(loaded);

				if (!res) {
					LOG.d("Cannot load edr_queue file");
				}
			}
		};
		r.submitOnThreadPool();

	}

	// Returns the larger of a and b.
	private static int maxOf(final int a, final int b) {
		return (a < b) ? b : a;
	}

	// Returns the smaller of a and b.
	private static int minOf(final int a, final int b) {
		return (a > b) ? b : a;
	}
}
