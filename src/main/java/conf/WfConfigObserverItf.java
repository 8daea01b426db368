package conf;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * WfConfigNotifQueue calls one of these per matching change, chosen by which of old and new value
 * is null. Calls come from its timer callback, not from AddItem.
 */
public interface WfConfigObserverItf extends WfUnknownItf
{
  /**
   * a configuration change has been carried out.
   * @param fullPath
   * @param oldValue old value or null if item is a new one
   * @param newValue 
   */
  void WfConfig_OnValueChanged(final String fullPath,WfConfigValueItf oldValue,
                               WfConfigValueItf newValue);
  
  /**
   * an item was created
   * @param fullPath
   * @param value 
   */
  void WfConfig_OnValueCreated(final String fullPath,WfConfigValueItf value);
  
  /**
   * an item was removed
   * @param fullPath
   * @param oldValue 
   */
  void WfConfig_OnValueRemoved(final String fullPath,WfConfigValueItf oldValue);
   
}
