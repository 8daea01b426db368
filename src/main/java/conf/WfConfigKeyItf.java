package conf;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

/**
 * A node of the configuration tree holding named typed values and subkeys. Every read or write
 * requires the key to be open first. In this package, each Open that succeeds is paired with a
 * Close in a finally block, and stays open only around the one operation that needs it. Names are
 * relative to this key; GetFullPath gives the absolute path, which WfConfigKeyComparator uses for
 * ordering.
 */
public interface WfConfigKeyItf extends WfUnknownItf{
  
  /**
   * returns the full path of the key
   * @return 
   */
  String GetFullPath();
  
  /**
   * Opens a config key. no operation can be performed on a config key if it isn't 
   * opened first
   * @throws WfException  
   */
  void Open() throws WfException;
  
  /**
   * returns true if the config key object is opened. otherwise returns false
   * @return 
   */
  boolean IsOpen();
  
  /**
   * Closes a config key 
   */
  void Close();
 
  /**
   * get a value from current directory
   * @param name
   * @return 
   * @throws com.bratenor.util.lang.xcpt.WfException 
   */
  String GetString(final String name) throws WfException;

  /**
   * get a value from current directory
   * @param name
   * @return 
   * @throws com.bratenor.util.lang.xcpt.WfException 
   */
  Long GetInt64(final String name) throws WfException;
  
  /**
   * get a value from current directory
   * @param name
   * @return 
   * @throws com.bratenor.util.lang.xcpt.WfException 
   */
  Integer GetInt32(final String name) throws WfException;
  
  /**
   * gets a subkey
   * @param name name of subkey
   * @return 
   * @throws com.bratenor.util.lang.xcpt.WfException 
   */
  WfConfigKeyItf GetSub(final String name) throws WfException;
  
  /**
   * gets a subkey array
   * @param name name of subkey
   * @return 
   * @throws com.bratenor.util.lang.xcpt.WfException 
   */
  WfConfigArrayItf GetSubArray(final String name) throws WfException;
  
  /**
   * creates new sub key in directory
   * @param name
   * @return 
   * @throws WfException 
   */
  WfConfigKeyItf CreateSub(final String name) throws WfException;
  
  /**
   * creates a sub-key array
   * @param name name of sub-keys in this array
   * @return 
   * @throws WfException 
   */
  WfConfigArrayItf CreateSubArray(final String name) throws WfException;
  
  /**
   * copies all values in current dir and returns them as an array
   * @return 
   */
  ArrayList<WfConfigNameValueItf> GetValues() throws WfException;
  
  /**
   * sets an integer in current directory
   * @param name
   * @param value 
   * @throws WfException 
   */
  void SetInt32(final String name,int value) throws WfException;
  
  /**
   * sets a long integer in current directory
   * @param name
   * @param value 
   * @throws WfException 
   */
  void SetInt64(final String name,long value) throws WfException;
  
  /**
   * sets a string in current directory
   * @param name
   * @param value 
   * @throws WfException 
   */
  void SetString(final String name,final String value) throws WfException;
  
  /**
   * removes a value from current directory
   * @param name
   */
  void RemoveValue(final String name) throws WfException;
  
  /**
   * removes a sub key
   * @param path a relative path to the sub key
   */
  boolean RemoveSub(final String path) throws WfException;
  
}
