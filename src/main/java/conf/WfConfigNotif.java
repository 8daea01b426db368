package conf;

/**
 * notification item
 */
public class WfConfigNotif {
  
  /**
   * Immutable record of one change. WfConfigNotifQueue reads its values this way: null old value
   * means creation, null new value means removal, both set means a change, and both null tells no
   * observer.
   */
  private String  mFullPath;
  private WfConfigValueItf mOldValue;
  private WfConfigValueItf mNewValue;
  
  /**
   * c-tor
   * @param fullPath
   * @param oldValue
   * @param newValue 
   */
  public static WfConfigNotif Create(final String fullPath,WfConfigValueItf oldValue,
                                    WfConfigValueItf newValue){
    return new WfConfigNotif(fullPath,oldValue,newValue);
  }
  
  /**
   * get full path
   * @return 
   */
  public String GetFullPath(){
    return mFullPath; 
    
  };
  
  /**
   * get old value
   * @return 
   */
  public WfConfigValueItf GetOldValue(){
    return mOldValue;
  };
  
  /**
   * get new value
   * @return 
   */
  public WfConfigValueItf GetNewValue(){
    return mNewValue;
  };
  
  //================================ private =================================//
  
  /**
   * c--tor
   * @param fullPath
   * @param oldValue
   * @param newValue 
   */
  private WfConfigNotif(final String fullPath,WfConfigValueItf oldValue,
                               WfConfigValueItf newValue){
    mFullPath = fullPath;
    mOldValue = oldValue;
    mNewValue = newValue;                           
  }
}
