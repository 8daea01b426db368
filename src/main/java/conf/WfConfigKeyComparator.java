package conf;

import java.util.Comparator;

/**
 * compare 2 keys. the comperation is done via strings
 */
class WfConfigKeyComparator implements Comparator<WfConfigKeyItf>{

  /**
   * comperator c-tor
   * @return 
   */
  public static WfConfigKeyComparator Create(){
    return new WfConfigKeyComparator();
  }
  /**
   * compare function
   * @param nd1
   * @param nd2
   * @return 
   */
  @Override
  public int compare(WfConfigKeyItf nd1, WfConfigKeyItf nd2) {
    // Orders keys by full path with String.compareTo, so a parent sorts before its subkeys, e.g.
    // root/a < root/a/b < root/b. GetFullPath must not return null.
    int retVal;
    
    String key1 = nd1.GetFullPath();
    String key2 = nd2.GetFullPath();
    retVal = key1.compareTo(key2);
    return retVal;
  }
  
  
  //================================private ================================//
  
  private WfConfigKeyComparator(){ };
}
