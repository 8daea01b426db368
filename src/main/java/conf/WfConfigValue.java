/*
 * Holds one typed config value as text. mType tags it as string, int32 or int64, and mData keeps
 * its text form. Numeric getters parse that text on each call, and setters format it back. Every
 * typed accessor checks the tag first and throws WfException on a mismatch, so a value's type is
 * fixed by whichever Create overload built it.
 */
package conf;

import com.bratenor.util.lang.xcpt.WfException;

class WfConfigValue implements WfConfigValueItf
{
  //=========================================== public interface =======================================================// 
  
  public static WfConfigValue Create(final String value){
    WfConfigValue retVal = allocate();
    retVal.mType = TConfigValueType.CVT_STRING;
    retVal.mData = value;
    return retVal;
  }

  public static WfConfigValue Create(int value){
    WfConfigValue retVal = allocate();
    retVal.mType = TConfigValueType.CVT_INT32;
    // Stores decimal text, e.g. 42 becomes "42", which GetInt32Prmtv later parses back.
    retVal.mData = Integer.toString(value);
    return retVal;
  }


  public static WfConfigValue Create(long value){
    WfConfigValue retVal = allocate();
    retVal.mType = TConfigValueType.CVT_INT64;
    retVal.mData = Long.toString(value);
    return retVal;
  }
  
  @Override
  public String GetString() throws WfException 
  {
    if(mType != TConfigValueType.CVT_STRING){
      throw new WfException("type mismatch. item type is not string");
    }
    return mData;
  }
  
  @Override
  public void SetString(final String value) throws WfException
  {
    if(mType != TConfigValueType.CVT_STRING){
      throw new WfException("type mismatch. item type is not string");
    }
    mData = value;
  }
  
  @Override
  public Integer GetInt32() throws WfException {
    return GetInt32Prmtv();
  }
  
  @Override
  public int GetInt32Prmtv() throws WfException 
  {
    if(mType != TConfigValueType.CVT_INT32){
      throw new WfException("type mismatch. item type is not integer");
    }
    // For an int32 value, mData is only written through Integer.toString in this class, so parsing
    // returns the stored number.
    return Integer.parseInt(mData);
  }  
  
  @Override
  public void SetInt32(int value) throws WfException
  {
    if(mType != TConfigValueType.CVT_INT32){
      throw new WfException("type mismatch. item type is not integer");
    }
    mData = Integer.toString(value);
  }
  
  @Override
  public Long GetInt64() throws WfException {
    return GetInt64Prmtv();
  }
  
  @Override
  public long GetInt64Prmtv() throws WfException 
  {    
    if(mType != TConfigValueType.CVT_INT64){
      throw new WfException("type mismatch. item type is not long");
    }
    return Long.parseLong(mData);
  }
  
  @Override
  public void SetInt64(long value) throws WfException
  {
    if(mType != TConfigValueType.CVT_INT64){
      throw new WfException("type mismatch. item type is not long");
    }
    mData = Long.toString(value);
  }
  
  @Override
  public TConfigValueType GetType() {
    return mType;
  }
  
  
  @Override
  public WfConfigValueItf Clone(){
    WfConfigValue clone = allocate();
    clone.mType = this.mType;
    // Strings are immutable, so sharing mData keeps clone and original independent; a later Set
    // replaces only that object's reference.
    clone.mData = this.mData;
    return clone;
  }
  
  @Override
  public String toString(){
    // Returns the raw text whatever the type, so an int64 of 7 prints as "7".
    return mData;
  }
  
  //=========================================== private =======================================================// 
  

  private WfConfigValue(){;}

  private String mData;
  /**
   * Every Create overwrites this default before returning the object.
   */
  private TConfigValueType mType = TConfigValueType.CVT_STRING;
  
  /**
   * All instances come from here, since the constructor is private.
   */
  private static WfConfigValue allocate(){
    return new WfConfigValue();
  }
  
}
