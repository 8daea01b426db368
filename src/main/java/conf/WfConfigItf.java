package conf;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.wrap.WfConfigWrapperItf;

/**
 * Entry point to the configuration tree. Values are reached either by absolute path or through a
 * key already obtained; both take the same value name and default. The Get* family never throws,
 * so a missing key and a missing value both just yield the default. Callers that must tell a miss
 * apart can use WfConfigKeyItf, whose getters declare WfException. The Set* family only changes
 * values that already exist and throws otherwise; new keys come from CreateByAbsolutePath.
 */
public interface WfConfigItf extends WfUnknownItf
{
  /**
   * adds a suplier to the system
   * @param key a supplier
   * @throws WfException 
   */
  void AddSupplier(final String path, final WfConfigKeyItf key) throws WfException;
  
  /**
   * get full path ref
   * @param path  absolute path
   * @return
   * @throws WfException 
   */
  WfConfigKeyItf GetItemByAbsolutePath(final String path) throws WfException;

  /**
   * creates a config key
   * @param path the path of the config key
   * @return
   * @throws WfException 
   */
  WfConfigKeyItf CreateByAbsolutePath(final String path) throws WfException;
  
  /**
   * adds an inner observer
   * @param fullPath root observer path
   * @param observer 
   */
  void AddObserver(final String fullPath,WfConfigObserverItf observer) throws WfException;
  
  /**
   * removes a previously added observer
   * @param fullPath root observer path
   * @param observer 
   */
  void RemoveObserver(final String fullPath,WfConfigObserverItf observer);
  
  /**
   * creates a name value object
   * @param name
   * @return 
   */
  public WfConfigNameValueItf CreateNameValue(final String name,WfConfigValueItf value);
  
  /**
   * creates an empty value of the given type
   * @return 
   */
  WfConfigValueItf CreateValue(TConfigValueType type);
  
  /**
   * returns defaults
   * @return 
   */
  WfConfDefaultsItf GetDefaults();
  
  /**
   * gets wrapper. used in order to get configuration values via a string (e.g. GetKey1/ParamName1
   * @return 
   */
  WfConfigWrapperItf GetWrapper();
  
  /**
   * gets a string value from the key specified by path and the value named name
   * if key or value does not exist, a defaultValue is returned. 
   * Exception is not thrown while using the set of Get functions.
   * @param path the key path
   * @param name value name
   * @param defaultValue defaulr value to be returned if the path and value is now found
   * @return 
   */
  String GetString(final String path,final String name,final String defaultValue);
  
  /**
   * gets a boolean value from the key specified by path and the value named name
   * if key or value does not exist, a defaultValue is returned
   * Exception is not thrown while using the set of Get functions.
   * @param path the key path
   * @param name value name
   * @param defaultValue default value to be returned if the path and value is now found
   * @return 
   */
  boolean GetBoolean(final String path,final String name,boolean defaultValue);
  
  /**
   * gets a int64 value from the key specified by path and the value named name
   * if key or value does not exist, a defaultValue is returned. 
   * Exception is not thrown while using the set of Get functions.
   * @param path the key path
   * @param name value name
   * @param defaultValue default value to be returned if the path and value is now found
   * @return 
   */
  long GetInt64(final String path,final String name,long defaultValue);
  
  /**
   * gets a int32 value from the key specified by path and the value named name
   * if key or value does not exist, a defaultValue is returned. 
   * Exception is not thrown while using the set of Get functions.
   * @param path the key path
   * @param name value name
   * @param defaultValue default value to be returned if the path and value is now found
   * @return 
   */
  int GetInt32(final String path,final String name,int defaultValue);
  
  /**
   * gets a string value from the key specified by key and the value named name
   * if key or value does not exist, a defaultValue is returned
   * Exception is not thrown while using the set of Get functions.
   * @param key the key path
   * @param name value name
   * @param defaultValue defaulr value to be returned if the path and value is now found
   * @return 
   */
  String GetString(final WfConfigKeyItf key,final String name,final String defaultValue);
  
  /**
   * gets a boolean value from the key specified by key and the value named name
   * if key or value does not exist, a defaultValue is returned
   * Exception is not thrown while using the set of Get functions.
   * @param key the key path
   * @param name value name
   * @param defaultValue default value to be returned if the path and value is now found
   * @return 
   */
  boolean GetBoolean(final WfConfigKeyItf key,final String name,boolean defaultValue);

  /**
   * gets a int64 value from the key specified by key and the value named name
   * if key or value does not exist, a defaultValue is returned
   * Exception is not thrown while using the set of Get functions.
   * @param key the key path
   * @param name value name
   * @param defaultValue default value to be returned if the path and value is now found
   */
  long GetInt64(final WfConfigKeyItf key,final String name,long defaultValue);
  
  /**
   * gets a int32 value from the key specified by key and the value named name
   * if key or value does not exist, a defaultValue is returned
   * Exception is not thrown while using the set of Get functions.
   * @param key the key path
   * @param name value name
   * @param defaultValue default value to be returned if the path and value is now found
   * @return 
   */
  int GetInt32(final WfConfigKeyItf key,final String name,int defaultValue);
  
  /**
   * returns true if there is a supplier registered in this path
   * @param path
   * @return true if there is a supplier registered with the given path
   */
  boolean HasSupplier(final String path);
  
  /**
   * sets a string value. the path and value must exists 
   * otherwise exception is thrown
   * @param path
   * @throws WfException 
   */
  void SetString(final String path,final String name,final String value) throws WfException;
  
  /**
   * sets a boolean value. the path and value must exists, 
   * otherwise exception is thrown.
   * @param path
   * @throws WfException 
   */
  void SetBoolean(final String path,final String name,boolean value) throws WfException;
  
  /**
   * sets an int64 value. the path,value and type must exists. 
   * otherwise exception is thrown.
   * @param path
   * @throws WfException 
   */
  void SetInt64(final String path,final String name,long value) throws WfException;
  
   /**
   * sets an int32 value. the path,value and type must exists.
   * otherwise exception is thrown.
   * @param path
   * @throws WfException 
   */
  void SetInt32(final String path,final String name,int value) throws WfException;
}
