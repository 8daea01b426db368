/*
 * One entry of a key's value listing: its name and typed value.
 */
package conf;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * A named value, as listed by WfConfigKeyItf.GetValues.
 */
public interface WfConfigNameValueItf extends WfUnknownItf
{
  String GetName();

  WfConfigValueItf GetValue();
}
