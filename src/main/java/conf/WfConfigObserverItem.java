package conf;

/**
 * contains inner observer information
 */
class WfConfigObserverItem 
{
  /**
   * Immutable pair of a watched path and its observer, so WfConfigNotifQueue can share
   * items between its live list and the copies it uses for delivery.
   */
  private String mFullPath;
  private WfConfigObserverItf mObserver;
  

  /**
   * c-tor
   * @param fullPath target path to observe
   * @param observer 
   */
  public static WfConfigObserverItem Create(final String fullPath,WfConfigObserverItf observer){
    return new WfConfigObserverItem(fullPath,observer);
  }
  
  /**
   * returns full path
   * @return 
   */
  public String GetFullPath(){
    return mFullPath;
  }
  
  /**
   * returns the observer in this item
   * @return 
   */
  public WfConfigObserverItf GetObserver(){
    return mObserver;
  }
  
//============================== private ======================//
  /**
   * c-tor
   * @param fullPath target path to observe
   * @param observer 
   */
  private WfConfigObserverItem(final String fullPath,WfConfigObserverItf observer){
    mFullPath = fullPath;
    mObserver = observer;
  }
}
