/*
 * A notification value holding text, title, type and an id assigned later. Clear removes nothing
 * itself; it reports back to the observer registered by SetObserver and passes the stored context.
 * SetObserver must come before Clear, because Clear calls the observer without a null check.
 */
package notif;

import com.bratenor.util.lang.lang.WfUnknownItf;

public class WfNotif implements  WfNotifItf
{
  private String                mText;
  private String                mTitle;
  /**
   * Stays 0 until SetId is called. The manager also hands out 0 as its first id, so 0 alone does
   * not show whether an id was set.
   */
  private int                   mId;
  /**
   * Create always replaces this default with the type it is given, including null.
   */
  private TNotifType            mNotifType = TNotifType.NTP_CLEARABLE;
  private WfNotifObserverItf    mObserver;
  private WfUnknownItf          mContext;
    
  public static WfNotif Create(final String aText, final String aTitle, TNotifType aNotifType)
  {
    return new WfNotif(aText, aTitle, aNotifType);
  }
  
  public void SetObserver(WfNotifObserverItf aObserver, WfUnknownItf aContext)
  {
    mObserver = aObserver;
    mContext  = aContext;
  }

  private WfNotif(final String aText, final String aTitle, TNotifType aNotifType)
  {
    mText         = aText;
    mTitle        = aTitle;
    mNotifType    = aNotifType;    
  }
  
  @Override
  public void Clear()
  {
    // Fire back to the manager the event of clear 
    mObserver.Notif_OnClear(mContext);
  }
  
  @Override
  public String GetText()
  {
    return mText;
  }
  
  @Override
  public String GetTitle()
  {
    return mTitle;
  }
  
  @Override
  public TNotifType GetType()
  {
    return mNotifType;
  }

  @Override
  public int GetId()
  {
    return mId;
  }
  
  public void SetId(int aId)
  {
    mId = aId;
  }
}
