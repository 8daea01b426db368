/*
 * Contract for recording one detector run: InitNewLog starts it, KeepInLog appends bytes tagged by
 * tester id, and SaveLog or DiscardLog ends it.
 */
package dtct;

import com.bratenor.util.lang.lang.WfUnknownItf;

/*
 * Logging of a suspicious log
 */
public interface WfSpecialLogItf extends WfUnknownItf 
{

	public abstract void InitNewLog(int testerId,final String ssid, long cnc,double latitude,double longitude);

	public abstract void KeepInLog(int testerId,final byte[] data, int offset, int length);

	public abstract void SaveLog(TInternalServiceDetectorResult resultToReport, boolean wisprLoginSucceeded);

	public abstract void DiscardLog();

}
