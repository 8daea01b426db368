/*
 * Declares the UXT settings as pairs of getters and setters, extending WfUnknownItf. Besides plain
 * values, it defines a combined enable check and a change flag for the upload server address. In
 * WfUxtParams the host, port and path setters raise that flag, UploadServerChanged reads it and
 * MarkUploadServerUnchanged clears it.
 */
package uxt;

import com.bratenor.behave.TReportedNetworksType;
import com.bratenor.util.lang.lang.WfUnknownItf;

public interface WfUxtParamsItf extends WfUnknownItf
{
	    /**
	     * In WfUxtParams this is true only when both EnabledByServer and EnabledLocally are true.
	     */
	    boolean Enabled();

	    boolean EnabledByServer();    	    
	    
	    void SetEnabledByServer(boolean m);

	    boolean EnabledLocally();    	    
	    
	    void SetEnabledLocally(boolean enabled);

	    int GetMaxSize();

	    void SetMaxSize(int maxSize);

	    int GetMaxAgeHours();

	    void SetMaxAgeHours(int maxAgeHours);

	    boolean UseCell();

	    void SetUseCell(boolean useCell);

	    int GetInterval();  

	    void SetInterval(int mins);  
	    
	    String GetHost();

	    void SetHost(final String host);
	    
	    int GetPort();
	    
	    TReportedNetworksType GetReportedNetworksType();

	    void SetReportedNetworksType(TReportedNetworksType enReportedNetworkType);

	    void SetPort(int port);
	    
	    String GetPath();

	    void SetPath(final String path);

	    String GetExternalPath();
	    
	    void SetExternalPath(final String path);
	    
	    boolean GetNotifUxtFileSent();
	    
	    void SetNotifUxtFileSent(boolean notifUxtFileSent);

	    /**
	     * Stays true from the first differing host, port or path until MarkUploadServerUnchanged.
	     */
	    boolean UploadServerChanged();

	    void MarkUploadServerUnchanged();
	    
	    boolean PartialDataCollection();
	    void SetPartialDataCollection(boolean val);
	    
	    boolean GetAppSessions();
	    void SetAppSessions(boolean val);
	    
	    boolean GetPreciseLocationsList();
	    void SetPreciseLocationsList(boolean val);
	    
	    int GetPreciseLocationMinAccuracy();
	    void SetPreciseLocationMinAccuracy(int minAccuracy);
}
