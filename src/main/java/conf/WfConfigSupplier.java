package conf;

/**
 * holds a parsed supplier
 */
class WfConfigSupplier {
    
  /**
   * Immutable pair of a config path and the key supplied for it. The key reference is stored as
   * given, not copied.
   */
  private WfConfigKeyItf mRootKey;
  private String mPath;
  
  /**
   * c-tor
   * @param path path in config
   * @param data supplied data
   * @return 
   */
  public static WfConfigSupplier Create(final String path,WfConfigKeyItf data){
    return new WfConfigSupplier(path,data);
  }
  
  /**
   * returns path
   * @return 
   */
  public final String GetPath(){
    return mPath;
  }
  
  /**
   * returns root key item
   * @return 
   */
  public WfConfigKeyItf GetRootKey(){
    return mRootKey;
  };
  
  
  //============================ private ===================================//
  
  /**
   * c-tor
   * @param path a path in config
   * @param data data supplied
   */
  private WfConfigSupplier(final String path,WfConfigKeyItf data){
    mPath = path;
    mRootKey = data;
  }
}
