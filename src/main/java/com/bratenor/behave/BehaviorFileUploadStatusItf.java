/*
 * One-method callback that receives an upload's outcome as text.
 */
package com.bratenor.behave;

/**
 * Told when a file upload ends, with the server's answer or the error text.
 */
public interface BehaviorFileUploadStatusItf
{
	void BehaviorFileUploadStatus_OnComplete(String resultMessage);
}
