/*
 * Callback for a finished UXT file upload; it receives the file's path.
 */
package uxt;

import com.bratenor.util.lang.lang.WfUnknownItf;

public interface WfUxtUploaderObserver extends WfUnknownItf
{
    public abstract void UxtUploader_OnUxtFileUploaded(final String filePath);
}
