/*
 * Declares how the platform hears of detections on the connected access point. DetectionStarted is
 * called when one begins, and DetectionResults carries the access point's accumulated result and
 * the attempt's number.
 */
package dtct;

import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Tells the platform about the service detections on the connected access point.
 */
public interface WfServiceDetectionNotifierItf extends WfUnknownItf
{
    void DetectionStarted(AccessPointItf ap);

    /**
     * @param result the access point's accumulated result
     * @param attemptId the number of the detection on this access point
     */
    void DetectionResults(AccessPointItf ap, TServiceDetectorResult result, int attemptId);
}
