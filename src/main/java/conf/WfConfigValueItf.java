package conf;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * A value of one fixed type. Typed accessors for any other type throw WfException instead of
 * converting, e.g. GetInt32 on a string value holding 5 fails.
 */
public interface WfConfigValueItf  extends WfUnknownItf
{

  /**
   * returns a string. if item type is not a valid string type
   * exception is thrown
   * @return 
   * @throws WfException 
   */
  String GetString() throws WfException;
  
  /**
   * sets a string value
   * @param value
   * @throws WfException 
   */
  void SetString(final String value) throws WfException;
  
  /**
   * returns an int32. if item type is not a valid int32 type
   * exception is thrown
   * @return 
   * @throws WfException 
   */
  Integer GetInt32() throws WfException;
  
  /**
   * gets a primitive int32 value
   * @return 
   * @throws WfException 
   */
  int GetInt32Prmtv() throws WfException;
  
  /**
   * sets an int32 value. if item type is not a valid int32 type
   * exception is thrown
   * @throws WfException 
   */
  void SetInt32(int value) throws WfException;
  
  /**
   * returns an int64. if item type is not a valid int64 type
   * exception is thrown.
   * @return 
   * @throws WfException 
   */  
  Long GetInt64() throws WfException;
  
  /**
   * gets an int64 primitive
   * @return 
   * @throws WfException 
   */ 
  long GetInt64Prmtv() throws WfException;
  
  /**
   * sets a long value. if item type is not a valid int64 type
   * exception is thrown
   * @throws WfException 
   */
  void SetInt64(long value) throws WfException;
  
  /**
   * returns item type
   * @return 
   */
  TConfigValueType GetType();
  
  /**
   * allocate a clone of the current value
   * @return a clone value
   */
  WfConfigValueItf Clone();

  /**
   * Redeclared so every value gives its text form. WfConfigValue returns the stored text, e.g. 42
   * for an int32 of 42.
   */
  @Override
  String toString();
}
