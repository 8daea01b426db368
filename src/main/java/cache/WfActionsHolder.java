/*
 * Sorts one request's partitions into three lazily created collections: names of empty files,
 * download requests keyed by partition name, and keep-file actions keyed by partition name. Each
 * collection is created by its first Add call, so its getter returns null until then. Getters hand
 * out the live collections, not copies.
 */
package cache;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TFileStatus;
import com.bratenor.types.hes.TPartitionAction;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;
import java.util.Map;

import wefi.cl.ResPartition;

//
// Holds the local/remote actions for this request
//
public class WfActionsHolder
{
    private static final String module = "ActionsHolder";
    // Creation
    private WfActionsHolder()
    {

    }
    public static WfActionsHolder Create()
    {
        return new WfActionsHolder();
    }

    // Operations
    public void AddEmptyFile(final ResPartition aPart)
    {
        // Creating the list only on first use is what lets HasEmptyFiles test for null instead of
        // checking the size.
        if (mEmptyFiles == null)
            mEmptyFiles = new ArrayList<String> (0);
        mEmptyFiles.add( aPart .getPidName ());
    }
    public void AddDownloadReq(final ResPartition aPart)
    {
        if (mDownloadReq == null)
            mDownloadReq = BaseUtilExt.createMap(0);
        String s = aPart .getPidName ();
        // The name is both key and value, so repeated requests for the same partition collapse
        // into one entry.
        mDownloadReq.put (s, s);
    }
    public void AddKeepFile(final ResPartition aPart)
    {
        if (mKeepFiles == null)
            mKeepFiles = BaseUtilExt.createMap(0);

        TPartitionAction action;
        TFileStatus status;
        // If either conversion throws, the partition is only logged and skipped, though the map
        // created above stays (possibly empty).
        try
        {



            // These may throw exception of wrong values
            action = TPartitionAction.FromIntToEnum(aPart.getAction ());
            status = TFileStatus.FromIntToEnum (aPart .getIsUpToDate ());
        }
        catch (WfException e)
        {
            WfLog.Debug(module, new StringBuilder("Server specified an unknown partition command for ").append(aPart.getPidName ())
                    .append(": ").append(aPart.getAction ()).append(" ,isUpToDate=").append(aPart.getIsUpToDate ()));
            return;
        }
        WfFileActionHolder fileAct = WfFileActionHolder.Create(aPart .getPidName (), action, status);
        // A later keep action for the same partition name replaces the earlier one.
        mKeepFiles.put(aPart .getPidName (), fileAct);
    }

    // Reading
    public boolean HasEmptyFiles()
    {
        // True once any empty file was added, even if the list holds only one name.
        return mEmptyFiles != null;
    }
    public ArrayList<String> GetEmptyActions()
    {
        return mEmptyFiles;
    }
    public Map<String, WfFileActionHolder> GetKeepActions()
    {
        return mKeepFiles;
    }
    public Map<String, String> GetDownloadRequests()
    {
        return mDownloadReq;
    }

    // Data
    private Map<String, WfFileActionHolder> mKeepFiles;
    private ArrayList <String> mEmptyFiles;
    private Map<String, String> mDownloadReq;



}
