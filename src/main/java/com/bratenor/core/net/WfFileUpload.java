/*
 * The provider call returns at once, and a background job runs Upload and hands its text to the
 * status object. Upload checks the URL, the floodgate and the file before it opens any connection.
 * It then streams the file, reads the reply and reports the bytes sent and received to
 * CoreFactory. Every outcome is turned into a string rather than thrown.
 */
package com.bratenor.core.net;

import com.bratenor.behave.BehaviorFileUploadProviderItf;
import com.bratenor.behave.BehaviorFileUploadStatusItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.lang.thrd.ThreadsGlobals;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TConnType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the behavior manager's files (UXT files, offload events). Each upload runs on its own
 * thread: an HTTP POST of the file as binary/octet-stream, with its name in a Filename header.
 * The status is told the server's reply on a 2xx answer, which names the file on success, or an
 * error text otherwise. The traffic is counted by the floodgate, and no upload starts while the
 * floodgate of the connection is closed.
 */
public class WfFileUpload implements BehaviorFileUploadProviderItf
{
	private static final String module = "FileUpload";
	/**
	 * 120,000 ms, that is two minutes, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT_MILLI = 120000;
	private static final int BUFFER_SIZE = 8192;

	public static WfFileUpload Create()
	{
		return new WfFileUpload();
	}

	private WfFileUpload()
	{
	}

	@Override
	public void BehaviorFileUploadProvider_UploadFile(final String filePath, final String hostUrl, final TConnType connType,
			final BehaviorFileUploadStatusItf fileUploadStatus)
	{
		// The job runs on a worker thread and hands Upload's text to the status, success or error
		// alike.
		WfAsyncItf job = new WfAsyncItf() {
			@Override
			public int StartLongOperation()
			{
				String result = Upload(filePath, hostUrl, connType);
				fileUploadStatus.BehaviorFileUploadStatus_OnComplete(result);
				return 0;
			}
		};
		try {
			ThreadsGlobals.GetFactory().LaunchAsyncOperation(job);
		} catch (Throwable e) {
			WfLog.Err(module, "Failed to start upload of " + filePath + ": " + e.toString());
			fileUploadStatus.BehaviorFileUploadStatus_OnComplete("Upload not started: " + e.toString());
		}
	}

	private static String Upload(final String filePath, final String hostUrl, TConnType connType)
	{
		// These checks come before the try, so a refused upload opens neither file nor connection
		// and reports no traffic.
		if (hostUrl == null || hostUrl.length() == 0) {
			return "Upload failed: no upload URL";
		}
		if (CoreFactory.IsFloodgateClosed(connType)) {
			return "Upload refused: traffic limit reached";
		}
		File file = new File(filePath);
		if (!file.isFile()) {
			return "File missing:" + file.getName();
		}
		HttpURLConnection conn = null;
		long sent = 0;
		long received = 0;
		try {
			conn = (HttpURLConnection) new URL(hostUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLI);
			conn.setReadTimeout(TIMEOUT_MILLI);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "binary/octet-stream");
			conn.setRequestProperty("Filename", file.getName());
			// The length is known up front, so the body is streamed rather than buffered whole in
			// memory.
			conn.setFixedLengthStreamingMode(file.length());

			byte[] buf = new byte[BUFFER_SIZE];
			InputStream in = new FileInputStream(file);
			try {
				OutputStream out = conn.getOutputStream();
				int n;
				// read returns -1 at end of file; sent counts only the bytes actually written.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					sent += n;
				}
				out.close();
			} finally {
				// The file is closed even when writing to the connection fails.
				in.close();
			}

			int code = conn.getResponseCode();
			// On a non-2xx answer the error stream can be null, which the null check below
			// handles.
			InputStream body = (code >= 200 && code < 300) ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (body != null) {
				int n;
				while ((n = body.read(buf)) > 0) {
					reply.write(buf, 0, n);
				}
				body.close();
			}
			// Counts reply body bytes only; headers are not included.
			received = reply.size();
			String text = reply.toString("UTF-8");
			WfLog.Debug(module, "Uploaded " + filePath + " to " + hostUrl + ": HTTP " + code);
			if (code >= 200 && code < 300) {
				return text;
			}
			// e.g. status 500 with body busy gives "HTTP error 500: busy".
			return "HTTP error " + code + ": " + text;
		} catch (IOException e) {
			WfLog.Warn(module, "Upload of " + filePath + " to " + hostUrl + " failed: " + e.toString());
			return "Upload failed: " + e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Runs on failure too: bytes written before an IOException still count, and received
			// stays 0 if no reply was read.
			CoreFactory.OnWefiCoreTraffic(connType, received, sent);
		}
	}
}
