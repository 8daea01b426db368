package com.bratenor.infra.ers;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.LangUtils;

/**
 * The value is rebuilt from the report on every getValue call, and the report's toString reads its
 * crash file. So equals, hashCode and toString each read that file again.
 */
class ErrorReportNameValuePair extends BasicNameValuePair {
	private IErrorReport m_rep;

	public ErrorReportNameValuePair(String name, IErrorReport rep) {
		// placeholder value; the real one is supplied by getValue()
		super(name, "");
		m_rep = rep;
	}

	@Override
	public String getValue() {
		// A null report yields a null value. toString then emits the name alone, without "=".
		return (m_rep != null ? m_rep.toString() + "\r\n" : null);
	}

	/**
	 * Returns a string representation of the NameValuePair.
	 * 
	 * @return The name and value concatenated by an equals sign.
	 */
	@Override
	public String toString() {
		final String name = getName();
		final String value = getValue();
		int len = name.length();
		if (value != null) {
			len += 1 + value.length();
		}
		final CharArrayBuffer buffer = new CharArrayBuffer(len);
		buffer.append(getName());
		if (value != null) {
			buffer.append("=");
			buffer.append(value);
		}
		return buffer.toString();
	}
	
	/**
	 * Indicates whether some other object is "equal to" this one.
	 * 
	 * @param object
	 *            the reference object with which to compare.
	 * 
	 * @return {@code true} if this object is the same as the object argument;
	 *         {@code false} otherwise.
	 */
	@Override
	public boolean equals(final Object object) {
		if (object == null)
			return false;
		if (this == object)
			return true;
		if (object instanceof ErrorReportNameValuePair) {
			final ErrorReportNameValuePair that = (ErrorReportNameValuePair) object;
			return this.getName().equals(that.getName())
					&& LangUtils.equals(this.getValue(), that.getValue());
		}
		return false;
	}
	
	/**
	 * Returns a hash code for this pair.
	 * 
	 * @return A hash code for this pair.
	 */
	@Override
	public int hashCode() {
		int hash = LangUtils.HASH_SEED;
		hash = LangUtils.hashCode(hash, this.getName());
		hash = LangUtils.hashCode(hash, this.getValue());
		return hash;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
