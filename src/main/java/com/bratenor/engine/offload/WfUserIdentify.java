/*
 * Holds one user identity: a cnc number plus the hashed mdn, mdn-digits, imei and SIM serial
 * strings handed to the offload state manager. It is filled through its package constructor. After
 * that only the cnc can change, and only from the same package, which updates it on a clone so an
 * identity already handed out stays the same.
 */
package com.bratenor.engine.offload;

import com.bratenor.infra.offload.IUserIdentify;

public class WfUserIdentify implements IUserIdentify
{
	private long mCnc;
	private String mMdn;
	private String mMdnDigits;
	private String mImei;
	private String mSimSerialNumber;
	private String mSimSerialNumberNoPadding;
	
	/**
	 * Used only by clone(), which then fills each field directly.
	 */
	private WfUserIdentify() {
	}
	
	WfUserIdentify(long cnc, String mdn, String mdnDigits, String imei, String simSerialNumber, String simSerialNumberNoPadding)	{
		this.mCnc = cnc;
		this.mMdn = mdn;
		this.mMdnDigits = mdnDigits;
		this.mImei = imei;
		this.mSimSerialNumber = simSerialNumber;
		this.mSimSerialNumberNoPadding = simSerialNumberNoPadding;
	}

	@Override
	public long getCnc()
	{
		return mCnc;
	}

	/**
	 * Package-private. WfOffloadStateMgr calls it only on a clone before notifying.
	 */
	void setCnc(long cnc)
	{
		this.mCnc = cnc;
	}

	@Override
	public String getMdn()
	{
		return mMdn;
	}

	@Override
	public String getMdnDigits()
	{
		return mMdnDigits;
	}

	@Override
	public String getImei()
	{
		return mImei;
	}

	@Override
	public String getSimSerialNumber()
	{
		return mSimSerialNumber;
	}
	
	@Override
	public String getSimSerialNumberNoPadding()
	{
		return mSimSerialNumberNoPadding;
	}

	/**
	 * Field-by-field copy. The string fields share the same String objects, which cannot be
	 * modified in place.
	 */
	@Override
	protected WfUserIdentify clone()
	{
		WfUserIdentify result = new WfUserIdentify();
		result.mCnc = this.mCnc;
		result.mMdn = this.mMdn;
		result.mMdnDigits = this.mMdnDigits;
		result.mImei = this.mImei;
		result.mSimSerialNumber = this.mSimSerialNumber;
		result.mSimSerialNumberNoPadding = this.mSimSerialNumberNoPadding;
		return result;
	}
	
	/**
	 * Prints every field value, the hashed identifiers included, in declaration order.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb = sb.append('[');
		sb = sb.append("mCnc=").append(this.mCnc).append(',');
		sb = sb.append("mMdn=").append(this.mMdn).append(',');
		sb = sb.append("mMdnDigits=").append(this.mMdnDigits).append(',');
		sb = sb.append("mImei=").append(this.mImei).append(',');
		sb = sb.append("mSimSerialNumber=").append(this.mSimSerialNumber).append(',');
		sb = sb.append("mSimSerialNumberNoPadding=").append(this.mSimSerialNumberNoPadding);
		sb = sb.append(']');
		return sb.toString();
	}
}
