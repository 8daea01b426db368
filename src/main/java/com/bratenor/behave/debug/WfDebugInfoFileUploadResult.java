/*
 * Collects an HTTP response as the receiver callbacks arrive. The return code and body bytes are
 * buffered under this object's lock, and OnComplete turns them into one message for the upload
 * status. Headers and redirects are ignored, and every callback asks the transfer to continue.
 */
package com.bratenor.behave.debug;

import com.bratenor.behave.BehaviorFileUploadStatusItf;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.util.lang.lang.WfUnknownItf;

import java.io.ByteArrayOutputStream;

/**
 * Receives the answer of a debug file upload. The body, which names the uploaded file, is handed
 * to the upload status when the request completes; a failed request hands its result instead.
 */
public class WfDebugInfoFileUploadResult implements WfHttpDataReceiverItf
{
	private final BehaviorFileUploadStatusItf mUploadStatus;
	private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
	/**
	 * Stays 0 if no return code was ever reported. OnComplete treats that as failure, because 0 /
	 * 100 is 0.
	 */
	private int mReturnCode;

	public static WfDebugInfoFileUploadResult Create(BehaviorFileUploadStatusItf uploadStatus)
	{
		return new WfDebugInfoFileUploadResult(uploadStatus);
	}

	private WfDebugInfoFileUploadResult(BehaviorFileUploadStatusItf uploadStatus)
	{
		mUploadStatus = uploadStatus;
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnReturnCode(int httpReturnCode, String actualUrl, WfUnknownItf context)
	{
		synchronized (this)
		{
			mReturnCode = httpReturnCode;
			// A new return code starts the body afresh, so bytes from an earlier response are not
			// mixed into a later one.
			mBody.reset();
		}
		return THttpProgressDecision.HPD_CONTINUE;
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnHeader(String name, String value, WfUnknownItf context)
	{
		return THttpProgressDecision.HPD_CONTINUE;
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnBodyPart(byte[] bodyPart, int bodyPartLength, boolean isNoMoreParts, WfUnknownItf context)
	{
		synchronized (this)
		{
			mBody.write(bodyPart, 0, bodyPartLength);
		}
		return THttpProgressDecision.HPD_CONTINUE;
	}

	@Override
	public void HttpDataReceiver_OnFollowingRedirection(String redirectedUrl, WfUnknownItf context)
	{
	}

	@Override
	public void HttpDataReceiver_OnComplete(TWfHttpResult result, WfUnknownItf context)
	{
		String message;
		synchronized (this)
		{
			// Integer division accepts codes 200 to 299: 204 / 100 is 2, while 302 / 100 is 3 and
			// gives the failure text.
			if (result == TWfHttpResult.WF_HTTP_OK && mReturnCode / 100 == 2)
				message = new String(mBody.toByteArray());
			else
				message = "Upload failed: result=" + result + ", code=" + mReturnCode;
		}
		// Called after leaving the synchronized block, so the status callback never runs while
		// this object's lock is held.
		mUploadStatus.BehaviorFileUploadStatus_OnComplete(message);
	}
}
