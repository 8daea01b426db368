/*
 * Tracks displayed notifications by an increasing integer id and drives a displayer.
 * AddNotification registers a notification and then shows it. RemoveNotification clears it from
 * the display and then drops the entry. Notif_OnClear, reached when a notification's Clear calls
 * back, drops only clearable entries. Map access is guarded by synchronized(this), while displayer
 * calls run outside the lock.
 */
package notif;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.lang.WfUnknownItf;

import java.util.Map;

public class WfNotifMgr implements WfNotifObserverItf, WfNotifMgrItf
{
  private WfNotifDisplayerItf      mDisplayer;
  private int                      mNotifId       = 0;
  private Map <Integer, WfNotif>   mNotification; 
  
  private final static String module = "NotifMgr"; 
  
  public static WfNotifMgr Create(WfNotifDisplayerItf aDisplayer)
  {
    WfNotifMgr lRes = new WfNotifMgr(aDisplayer);
    // Construct must run before use because it creates the map.
    lRes.Construct();
    return lRes;
  }
  
  private WfNotifMgr(WfNotifDisplayerItf aDisplayer)
  {
    mDisplayer        = aDisplayer;
  }
  
  private void Construct()
  {
    mNotification    = BaseUtilExt.createMap(0);
  }
  
  @Override
  public void RemoveNotification(int aId)
  {
    Integer lId = aId;
    WfNotif lNotif = null;
    
    synchronized (this)
    { 
      // The lookup and the displayer call happen in separate steps so the displayer runs without
      // the lock; an unknown id returns before the displayer is touched.
      lNotif = mNotification.get(lId);
      // Notification could be removed by the Clear notification it self so no need to warn.
      if (lNotif == null)
      {
        WfLog.Debug(module, new StringBuilder("Notification: ").append("id=").append(lId)
            .append(" was not found in notification manager."));
        return;
      }
    }

    mDisplayer.NotifDisplayer_ClearNotification(lNotif);
    synchronized (this)
    { 
      mNotification.remove(lId);  
    }
  }

  @Override
  public int AddNotification(WfNotif aNotif)
  {
    int lId;
    
    synchronized (this)
    { 
      lId = mNotifId;
      // The notification serves as its own context, so Notif_OnClear can later cast it back to
      // read its id.
      aNotif.SetObserver(this, aNotif);
      aNotif.SetId(lId);
      mNotification.put(lId, aNotif);
      // Ids start at 0 and rise by one per add (first add gets 0, second gets 1), wrapping
      // negative after Integer.MAX_VALUE.
      ++mNotifId;
    }
    mDisplayer.NotifDisplayer_ShowNotification(aNotif);
    return lId;
  }
  
  @Override
  public void Notif_OnClear(WfUnknownItf aContext)
  {
    // The cast expects the WfNotifItf context set in AddNotification; any other context throws
    // ClassCastException.
    WfNotifItf lNotify = asNotif(aContext);
    WfNotif lNotif = null;
    TNotifType lType = TNotifType.NTP_CLEARABLE;
      
    WfLog.Debug(module, 
          new StringBuilder("Got clear notification request: ").append("id=").append(lNotify.GetId()) 
        .append(" ,type=").append(lNotify.GetType()).append(" ,text=").append(lNotify.GetText()));
      
    Integer lId = lNotify.GetId();
    synchronized (this)
    { 
      lNotif = mNotification.get(lId);
      if (lNotif == null)
      {
        WfLog.Debug(module, 
              new StringBuilder("Notification: ").append("id=").append(lNotify.GetId()).append(" ,text=") 
            .append(lNotify.GetText()).append(" was not found in notification manager."));
        return;
      }
      lType = lNotif.GetType(); 
    }
    
    // Any type other than NTP_CLEARABLE stays in the map after a clear request; the lookup and the
    // removal run in separate locked blocks.
    if (lType == TNotifType.NTP_CLEARABLE) 
    {
      synchronized (this)
      { 
        WfLog.Debug(module, new StringBuilder("Notification with id=").append(lNotif.GetId()).append(" was removed"));
        mNotification.remove(lId);
      }
    }
  }

  private static WfNotifItf asNotif(WfUnknownItf aContext)
  {
    return (WfNotifItf) aContext;
  }
  
  @Override
  public boolean ContainsNotification(int aNotifId)
  {
    boolean lRes = true;
    
    Integer lId = aNotifId;
    synchronized (this)
    { 
      lRes = mNotification.containsKey(lId);
    }
    return lRes;
  }
}
