/*
 * One upload request: the file path, host URL and connection type go in, and the outcome reaches
 * the status object instead of a return value.
 */
package com.bratenor.behave;

import com.bratenor.types.hes.TConnType;

/**
 * Uploads a file over the given connection; the status object is told the result.
 */
public interface BehaviorFileUploadProviderItf
{
	void BehaviorFileUploadProvider_UploadFile(String filePath, String hostUrl, TConnType connType,
			BehaviorFileUploadStatusItf fileUploadStatus);
}
