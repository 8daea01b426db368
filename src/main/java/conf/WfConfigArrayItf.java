/*
 * Array node of the configuration tree: the caller opens it, reads Size, walks items 0 to Size()-1
 * with GetItem, opening each returned key, and closes both in finally blocks, as WfPremiumResolver
 * does.
 */
package conf;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * An ordered list of sub-keys, indexed from 0. Like a key, it must be open to be used.
 */
public interface WfConfigArrayItf extends WfUnknownItf
{
  /** Appends a new item and returns its key. */
  WfConfigKeyItf AddItem() throws WfException;

  /** Inserts a new item at index (0..Size()) and returns its key. */
  WfConfigKeyItf AddItem(int index) throws WfException;

  WfConfigKeyItf GetItem(int index) throws WfException;

  int Size();

  boolean IsOpen();

  void Open() throws WfException;

  void Close();

  void RemoveAll() throws WfException;

  /** Removes the item at index; the following items move down by one. */
  void RemoveItem(int index) throws WfException;
}
