package conf;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * One callback for every kind of change, unlike the three separate callbacks of
 * WfConfigObserverItf.
 */
interface WfConfigNotifyItf extends  WfUnknownItf {
  
  /**
   * a configuration change has been carried out.
   * @param fullPath
   * @param oldValue old value or null if item is a new one
   * @param newValue 
   */
  void WfConfigNotify_OnChange(final String fullPath,WfConfigValueItf oldValue,
                               WfConfigValueItf newValue);
  
}
