package uxt;

import com.bratenor.util.lang.lang.WfUnknownItf;

public interface WfUxtFileUploadProviderItf extends WfUnknownItf
{
	//-------------------------------------------------------------------------------
	/**
	 * Upload one file.
	 * 
	 * @param path - path to uxt file
	 * @param fileName - the name of UXT file
	 * @param status - file upload status callback called when upload completed
	 */
	//-------------------------------------------------------------------------------
    void UxtFileUploadProvider_UploadFile(final String path, final String fileName, WfUxtFileUploadStatusItf status);	
}
