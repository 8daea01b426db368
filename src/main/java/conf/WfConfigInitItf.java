/*
 * Callback through which the platform registers extra branch suppliers during configuration setup.
 */
package conf;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Lets the platform add its own branch suppliers while WfConfig is being created, before the
 * mandatory branches are loaded.
 */
public interface WfConfigInitItf
{
  void WfConfigInit_InitBranches(WfConfigInternalItf config) throws WfException;
}
