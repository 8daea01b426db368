package uxt;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * This interface is package-private, so only code in package uxt can implement it.
 */
interface WfUxtFileUploadStatusItf extends WfUnknownItf
{
	//-------------------------------------------------------------------------------
	/**
	 * Called on the completion of UXT file upload
	 *
	 * @param fileName - the name of UXT file
	 */
	//-------------------------------------------------------------------------------	
    void UxtFileUploadStatus_OnComplete(final String fileName);
}
