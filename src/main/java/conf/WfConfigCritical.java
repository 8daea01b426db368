/*
 * Holder of the one shared lock object; Create makes it only when none exists, so repeated calls
 * keep the same monitor.
 */
package conf;

/**
 * The single lock of the configuration tree. Created by WfConfig.Create before any supplier; the
 * suppliers and memory nodes synchronize on mGlobalCritical.
 */
public class WfConfigCritical
{
  public static WfConfigCritical mGlobalCritical;

  public static void Create()
  {
    if (mGlobalCritical == null) {
      mGlobalCritical = new WfConfigCritical();
    }
  }

  private WfConfigCritical()
  {
  }
}
