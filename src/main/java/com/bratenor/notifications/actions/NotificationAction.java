/*
 * An immutable holder for one notification button: the three values are fixed at construction and
 * only read afterwards, and none is checked, so a null title or intent is kept as given.
 */
package com.bratenor.notifications.actions;

import android.app.PendingIntent;

/**
 * A button of a notification: its icon, its title and what a tap sends.
 */
public class NotificationAction
{
	private final int m_iconId;
	private final CharSequence m_title;
	private final PendingIntent m_pendingIntent;

	public NotificationAction(int iconId, CharSequence title, PendingIntent pendingIntent)
	{
		m_iconId = iconId;
		m_title = title;
		m_pendingIntent = pendingIntent;
	}

	public int getIconId()
	{
		return m_iconId;
	}

	public CharSequence getTitle()
	{
		return m_title;
	}

	public PendingIntent getPendingIntent()
	{
		return m_pendingIntent;
	}
}
