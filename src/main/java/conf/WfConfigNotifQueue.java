package conf;

import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

/**
 * this class holds a queue of observers that need to be notified - 
 * it is only used internally to notify the list of objects
 */
public class WfConfigNotifQueue implements WfTimerObserverItf
{
  /**
   * All fields are guarded by this. mTimerStarted keeps at most one timer pending. mActivated
   * stays false until NotifyObservers, so changes made before that are only queued.
   */
  private ArrayList<WfConfigObserverItem> mObserverItems;
  private ArrayList<WfConfigNotif> mQueue;
  private boolean mTimerStarted = false;
  private boolean mActivated = false;
  
  /**
   * c-tor
   * @return 
   */
  public static WfConfigNotifQueue Create(){
    WfConfigNotifQueue retVal = new WfConfigNotifQueue();
    retVal.Construct();
    return retVal;
  }
  
  /**
   * adds an inner observer
   * @param fullPath root observer path
   * @param observer 
   */
  public void AddObserver(final String fullPath,WfConfigObserverItf observer) throws WfException
  {
    synchronized(this){
      if(fullPath == null || observer == null){
        throw new NullPointerException();
      }
      WfConfigObserverItem newItem = WfConfigObserverItem.Create(fullPath, observer);
      mObserverItems.add(newItem);
    }
  }
  
  /**
   * removes a previously added observer
   * @param fullPath root observer path
   * @param observer 
   */
  public void RemoveObserver(final String fullPath,WfConfigObserverItf observer){
    synchronized(this){
      if(fullPath == null || observer == null){
        throw new NullPointerException();
      }
      WfConfigObserverItem tmpItem;
      int size = mObserverItems.size();
      String itemFullPath;
      WfConfigObserverItf itemObserver;
      for(int i=0; i < size;i++){
        tmpItem = mObserverItems.get(i);
        itemFullPath = tmpItem.GetFullPath();
        itemObserver = tmpItem.GetObserver();
        
        // Observers are matched by identity and path, and only the first matching entry is
        // removed. An observer added twice therefore stays registered once.
        if(itemFullPath.equals(fullPath) && itemObserver == observer){
          mObserverItems.remove(i);
          break;
        }
      }
    }
  }
  
  /**
   * adds a notif item if the fullPath is part of an observed key
   * @param fullPath target key in which the value has been changed/created/destroyed
   * @param oldValue old value or null if we have a creation event or the new value isn't valid
   * @param newValue null for removal event or an actual value if a creation/change event occoured
   */
  public void AddItem(final String fullPath,WfConfigValueItf oldValue,
                      WfConfigValueItf newValue)
  {
    synchronized(this){
      // Changes outside every observed path are dropped at once rather than queued.
      if(IsObserved(fullPath)){
        WfConfigNotif notification = WfConfigNotif.Create(fullPath, oldValue, newValue);
        mQueue.add(notification);
        StartTimer();
      }
    } 
  }
  
  /**
   * notifies all observers 
   */
  public void NotifyObservers()
  {
    synchronized(this){
      // Once activated, the queue stays activated. The first call delivers everything queued
      // before it.
      mActivated = true;
      StartTimer();
    }
  }
  //============================ private interface ==========================//
  
  /**
   * checks if there is an observer watching at fullPath
   * @param fullPath
   * @return
   */
  private boolean IsObserved(final String fullPath)
  {
    int size = mObserverItems.size();
    WfConfigObserverItem item;
    for(int i = 0; i < size; i++){
      item = mObserverItems.get(i);
      // The observer's own path and the paths below it match: root/a matches root/a and root/a/b,
      // not root/ab.
      String itemPath = item.GetFullPath();
      if(fullPath.equals(itemPath) || fullPath.startsWith(itemPath + '/')){
        return true;
      }
    }
    return false;
  }
  
  /**
   * starts the notification timer once the queue is activated
   */
  private void StartTimer()
  {
    // Called with the lock held. Before activation nothing is scheduled; the queue is flushed when
    // NotifyObservers runs.
    if(!mActivated) return;
    
    TimeFactoryItf factory = TimeGlobals.GetFactory();
    try{
      if(mTimerStarted) return;
      factory.CreateTimer().Start(0L, this, null);
      mTimerStarted = true;
    }
    catch(Throwable th){
      // On failure mTimerStarted stays false, so the next AddItem or NotifyObservers tries again.
      // The queued items are kept.
      WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Config queue could " +
                                                "not start timer", th, "");
    }
  }
  
  /**
   * timer event: delivers the queued notifications to the matching observers
   * @param context 
   */
  @Override
  public void timer_OnTime(Object context) {
    ArrayList<WfConfigNotif> tmpQueue;
    ArrayList<WfConfigObserverItem> cloneItems;
    // The flag is reset and the queue swapped under the lock, then delivery runs without it. Items
    // that observer callbacks add therefore start a new timer and form the next batch.
    synchronized (this) {
      mTimerStarted = false;
      tmpQueue = ExtractQueue();
      cloneItems = DupObserverList();
    }
    int size = tmpQueue.size();
    
    for(int i = 0;i < size;i++){
      WfConfigNotif item = tmpQueue.get(i);
      String fullPath = item.GetFullPath();
      WfConfigValueItf oldValue = item.GetOldValue();
      WfConfigValueItf newValue = item.GetNewValue();
      int cloneSize = cloneItems.size();
      for(int j = 0; j < cloneSize; j++){
        WfConfigObserverItem clnItem = cloneItems.get(j);
        // Matching is redone at delivery against the observers present now. One added after the
        // change was queued still receives it; one removed since does not.
        String itemPath = clnItem.GetFullPath();
        if(fullPath.equals(itemPath) || fullPath.startsWith(itemPath + '/')){
          TellObserver(fullPath,clnItem.GetObserver(),oldValue,newValue);
        }
      }
    }
  }

//=========================== private ==================================//
    
  /**
   * c-tor
   */
  private WfConfigNotifQueue(){;};
  
  /**
   * creates the observer and notification lists
   */
  private void Construct()
  {
    mObserverItems = CreateObserverList();
    mQueue = CreateNotifList();
  }
  
    /**
     * tell observer. notice: only put/change or removal notifications accepted
     * @param observer 
     */
    private void TellObserver(final String fullPath,WfConfigObserverItf observer,WfConfigValueItf oldValue,
                              WfConfigValueItf newValue)
    {
      // Both null means there is nothing to report, so no callback is made.
      if(oldValue != null){
        if(newValue != null){
          observer.WfConfig_OnValueChanged(fullPath,oldValue, newValue);
        }
        else{
          observer.WfConfig_OnValueRemoved(fullPath,oldValue);
        }
      }
      else if(newValue != null){
        observer.WfConfig_OnValueCreated(fullPath,newValue);
      }
    }
    
    /**
     * takes the pending notifications and starts a fresh queue
     * @return the pending notifications
     */
    private ArrayList<WfConfigNotif> ExtractQueue()
    {
      ArrayList<WfConfigNotif> retVal;
      retVal = mQueue;
      mQueue = CreateNotifList();
      return retVal;
    }
    
    /**
     * copies the observer list
     * @return a copy of the observer list
     */
    private ArrayList<WfConfigObserverItem> DupObserverList()
    {
       ArrayList<WfConfigObserverItem> newItem;
       WfConfigObserverItem item;
       newItem = CreateObserverList();
       // Reentrant: this is also reached while the lock is already held. Only references are
       // copied, and the items are immutable.
       synchronized(this){
         int size = mObserverItems.size();
         for(int i = 0; i < size; i++){
           item = mObserverItems.get(i);
           newItem.add(item);
         }
       }
       return newItem;
    }
    
    private static ArrayList<WfConfigNotif> CreateNotifList(){
      return new ArrayList<WfConfigNotif>();
    }
    
    private static ArrayList<WfConfigObserverItem> CreateObserverList(){
     return new ArrayList<WfConfigObserverItem>();
    }
}
