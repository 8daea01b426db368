/*
 * Carries the id, text, title and clearable flag used to build a notification, through plain
 * setters and getters with no validation. shllowClone copies the four fields into a new instance,
 * and toString joins them with ';'.
 */
package com.bratenor.sdk.common;

import com.bratenor.ext.util.base.BaseUtilExt;

//! Holds all data requried top create notifications
public class WeFiOpaNotifData 
{
  public void setId(int id)
  {
    m_id = id;
  }

  public int getId()
  {
    return m_id;
  }

  public void setText(String text)
  {
    m_text = text;
  }

  public String getText()
  {
    return m_text;
  }

  public void setTitle(String title)
  {
    m_title = title;
  }

  public String getTitle()
  {
    return m_title;
  }

  public void setClearable(boolean clearable)
  {
    m_clearable = clearable;
  }

  public boolean getClearable()
  {
    return m_clearable;
  }

  /**
   * The copy shares the same String references; because Strings are immutable, a later setText or
   * setTitle on either object does not affect the other.
   */
  public WeFiOpaNotifData shllowClone()
  {
    WeFiOpaNotifData nd = new WeFiOpaNotifData();
    nd.m_id = this.m_id;
    nd.m_text = this.m_text;
    nd.m_title = this.m_title;
    nd.m_clearable = this.m_clearable;

    return nd;      
  }

  @Override
  public String toString()
  {
    return BaseUtilExt.buildStr(m_id, ";", m_text, ";", m_title, ";", m_clearable);
  }

  private int m_id;
  private String m_text;
  private String m_title;
  private boolean m_clearable;
}
// END-OF WeFiOpaNotifData
