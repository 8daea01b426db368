package com.bratenor.infra.intnt;

import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One extra of an intent that WeFiIntentsMgr starts: its name and value.
 */
public class WeFiIntentExtra
{
	private final String m_name;
	private final Object m_value;

	public WeFiIntentExtra(String name, boolean value)
	{
		this(name, (Object) value);
	}

	public WeFiIntentExtra(String name, int value)
	{
		this(name, (Object) value);
	}

	public WeFiIntentExtra(String name, String value)
	{
		this(name, (Object) value);
	}

	public WeFiIntentExtra(String name, Parcelable value)
	{
		this(name, (Object) value);
	}

	public WeFiIntentExtra(String name, Serializable value)
	{
		this(name, (Object) value);
	}

	private WeFiIntentExtra(String name, Object value)
	{
		m_name = name;
		m_value = value;
	}

	/** Puts the extra in the intent; a null value is put as a null string. */
	public void setExtra(Intent intent)
	{
		if (m_value instanceof Boolean)
			intent.putExtra(m_name, (Boolean) m_value);
		else if (m_value instanceof Integer)
			intent.putExtra(m_name, (Integer) m_value);
		else if (m_value instanceof Parcelable)
			intent.putExtra(m_name, (Parcelable) m_value);
		else if (m_value instanceof String || m_value == null)
			intent.putExtra(m_name, (String) m_value);
		else
			intent.putExtra(m_name, (Serializable) m_value);
	}
}
