/*
 * Wraps one Android SharedPreferences file, whose name each subclass supplies, behind typed
 * getters and setters that never throw. The constructor opens the file once and creates a single
 * editor that every setter and remove share. Each write puts one value and commits it
 * synchronously. Reads fall back to the caller's default whenever the preferences object is
 * missing or the read fails, and writes return false in the same cases.
 */
package com.bratenor.infra;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.Global;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public abstract class WfPrefs {
	private final static LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.UTILS);
	private SharedPreferences m_prefs = null;
	private SharedPreferences.Editor m_editor = null;

	/**
	 * Calls loadPrefs while the object is still being built, so the overriding getPrefFileName
	 * runs before the subclass's own field initializers and constructor body and must not depend
	 * on them.
	 */
	protected  WfPrefs(Context ctx) {
		loadPrefs(ctx);
	}

	protected abstract String getPrefFileName();
	
	protected void loadPrefs(Context ctx) {
		// get system level API int
		int apiLevel = Global.apiLevel();

		// select file operation mode accordingly, used as MODE_MULTI_PROCESS
		// only for API >= 11,
		// for other API's MODE_PRIVATE is enough
		int mode = Context.MODE_PRIVATE;
		
		if (apiLevel > 10) {
			// 0x0004 equals MODE_MULTI_PROCESS, redefined for android before 3.0
			mode |= 0x0004;
		}
		String prefFileName = getPrefFileName();
		FlowLogger.i("Create preferences - file name=", prefFileName, ",mode=", mode);
		// If this call throws, both fields stay null: getters then return their defaults and
		// setters log a warning and return false.
		m_prefs = ctx.getSharedPreferences(prefFileName, mode);
		// One editor serves every later write; because each setter commits right after its single
		// put, no change is left waiting for a later commit.
		m_editor = m_prefs.edit();
	}

	/**
	 * Turns a missing editor into a NullPointerException with a readable message, which the
	 * setters catch and log as a warning rather than sending it to ErrorReportsMngr.
	 */
	private SharedPreferences.Editor obtainPreferencesEditor()
	{
		if(m_editor == null) throw new NullPointerException("Prefs:m_editor is null.");
		return m_editor;
	}
	protected boolean getBoolean(String prefStr, boolean defVal) {
		boolean result = defVal;
		// Any failure while reading, such as the ClassCastException Android throws when the key
		// holds a value of another type, is logged, and defVal is returned.
		try {
			if (m_prefs != null)
				result = m_prefs.getBoolean(prefStr, defVal);
			else
				LOG.w("m_prefs is null. Will use default value for", prefStr, ": ", String.valueOf(defVal));
		}
		catch(Exception e)
		{
			LOG.w("Caught Exception: ", e.toString(), "m_prefs is null. Will return default value for", prefStr, ": ", String.valueOf(defVal));
		}
		return result;
	}

	/**
	 * Returns the result of commit(), or false if the editor is missing or anything throws;
	 * NullPointerExceptions are only logged, and every other exception is passed to
	 * ErrorReportsMngr.
	 */
	protected boolean setBoolean(String prefsStr, boolean prefVal) {
		boolean committed = false;
		try {
			SharedPreferences.Editor editor =obtainPreferencesEditor();
			editor.putBoolean(prefsStr, prefVal);
			committed = editor.commit();
		}
		catch(NullPointerException e){
			LOG.w(e.getMessage(), " Not saving {", prefsStr, ": ", String.valueOf(prefVal), "}");
		}
		catch(Exception e)
			{
			ErrorReportsMngr.errorReport(e);
			}
		return committed;
	}

	protected int getInt(String prefStr, int defVal) {
		int result = defVal;
		try {
			if (m_prefs != null)
				result = m_prefs.getInt(prefStr, defVal);
			else
				LOG.w("m_prefs is null. Will use default value for",
						prefStr, ": ", String.valueOf(defVal));
		}
		catch(Exception e)
		{
			LOG.w("Caught Exception: ", e.toString(), "m_prefs is null. Will return default value for", prefStr, ": ", String.valueOf(defVal));
		}
		
		return result;
	}

	/**
	 * valueInCasePrefsAreNull is returned when there is no preferences object or the read throws,
	 * and defVal only when the file lacks the key; for example, getInt("k", 5, -1) gives 5 for an
	 * absent key and -1 when m_prefs is null.
	 */
	protected int getInt(String prefStr, int defVal, final int valueInCasePrefsAreNull) {
		int result = valueInCasePrefsAreNull;
		try {
			if (m_prefs != null)
				result = m_prefs.getInt(prefStr, defVal);
			else
				LOG.w("m_prefs is null. Will use value ", prefStr, ": ", valueInCasePrefsAreNull);
		}
		catch(Exception e)
		{
			LOG.w("Caught Exception: ", e.toString(), "m_prefs is null. Will return default value for", prefStr, ": ", defVal);
		}
		
		return result;
	}
	
	protected boolean setInt(String prefsStr, int prefVal) {
		boolean committed = false;
		try {
			SharedPreferences.Editor editor = obtainPreferencesEditor();
			editor.putInt(prefsStr, prefVal);
			committed = editor.commit();
		}
		catch(NullPointerException e)
		{
			LOG.w(e.getMessage(), " Not saving {", prefsStr, ": ", String.valueOf(prefVal), "}");
		}
		catch(Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}
		return committed;
	}

	protected String getString(String prefStr, String defVal) {
		String result = defVal;
		try
		{
		if (m_prefs != null)
			result = m_prefs.getString(prefStr, defVal);
		else
			LOG.w("m_prefs is null. Will use default value for",prefStr, ": ", defVal);
		}
		catch(Exception e)
		{
			LOG.w("Caught Exception: ", e.toString(), "m_prefs is null. Will return default value for", prefStr, ": ", defVal);
		}
		return result;
	}

	protected boolean setString(String prefsStr, String prefVal) {
		boolean committed = false;
		try {
			SharedPreferences.Editor editor = obtainPreferencesEditor();
			editor.putString(prefsStr, prefVal);
			committed = editor.commit();
		}
		catch(NullPointerException e){
			LOG.w(e.getMessage(), " Not saving {", prefsStr, ": ", prefVal, "}");
		}
		catch(Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}
		return committed;
	}

	protected long getLong(String prefStr, long defVal) {
		long result = defVal;
		try
		{
			if (m_prefs != null)
				result = m_prefs.getLong(prefStr, defVal);
			else
				LOG.w("m_prefs is null. Will use default value for",
						prefStr, ": ", String.valueOf(defVal));
		}
	
		catch(Exception e)
		{
			LOG.w("Caught Exception: ", e.toString(), "m_prefs is null. Will return default value for", prefStr, ": ", String.valueOf(defVal));
		}
		return result;
	}

	protected boolean setLong(String prefsStr, long prefVal) {
		boolean committed = false;
		try {
			SharedPreferences.Editor editor = obtainPreferencesEditor();
			editor.putLong(prefsStr, prefVal);
			committed = editor.commit();
		}
		catch(NullPointerException e){
			LOG.w(e.getMessage(), " Not saving {", prefsStr, ": ", String.valueOf(prefVal), "}");
		}
		catch(Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}
		return committed;
	}

	/**
	 * Deletes the key through the shared editor and commits at once, with the same return value
	 * and the same logging split as the setters.
	 */
	protected boolean remove(String prefsStr) {
		boolean committed = false;
		try {
			SharedPreferences.Editor editor = obtainPreferencesEditor();
			editor.remove(prefsStr);
			committed = editor.commit();
		}
		catch(NullPointerException e){
			LOG.w(e.getMessage(), " Could not remove {", prefsStr, "}");
		}
		catch(Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}
		return committed;
	}
}
