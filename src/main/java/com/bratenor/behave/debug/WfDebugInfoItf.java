/*
 * Contract for a debug collector that gathers info lines, concluded measures and sent record ids,
 * closes and sends what it has collected, and copies files or special logs. It also reports
 * whether sending over HTTP is enabled.
 */
package com.bratenor.behave.debug;

import com.bratenor.behave.StorageItemItf;
import com.bratenor.util.lang.lang.WfUnknownItf;

public interface WfDebugInfoItf extends WfUnknownItf {

    void AddDebugInfoLine(final String infoLine);
    void CloseAndSendCollectedDebugInfo();
    void AddConcludedMeasure(final StorageItemItf measure);
    void AddSentMeasureId(long timestampRecId);
    void CloseSentMeasureIdsLine(final String dateStr);
    boolean IsSendingToHttpEnabled();
    void CopyFile(final String sourceFile);
    void CopySpecialLog(final String sourceFile, final String destFilename);
}
