/*
 * Gives each client callback its own bit in a long mask, so all of a client's subscriptions fit in
 * one value built with OR.
 */
package com.bratenor.sdk.common;

/**
 * The callbacks an SDK client registers for at init. Each flag is one bit; a client's level flags
 * (WeFiSdkClientIdentity.levelFlags) are the OR of its flags, and a broadcast reaches a client only
 * when its flags hold the broadcast's bit.
 */
public enum WeFiCallbackBitFlags
{
	/**
	 * Bits run from 0 upward with no gaps or repeats, and 1L keeps each shift in long arithmetic.
	 * A client registering onInitReplyBasic (1) and onWiFiStateChanged (8) carries 9, and 9 & 8 is
	 * nonzero, so a broadcast with that bit reaches it.
	 */
	onInitReplyBasic                   (1L << 0),
	onInitReplyExtended                (1L << 1),
	onServiceDisconnected              (1L << 2),
	onWiFiStateChanged                 (1L << 3),
	onApListRefreshed                  (1L << 4),
	onApListRefreshedNoChange          (1L << 5),
	onConnectRequestEnded              (1L << 6),
	onPasswordSet                      (1L << 7),
	onInternetSearchEndedBasic         (1L << 8),
	onInternetSearchEndedExtended      (1L << 9),
	onWeFiAutoModeChangedBasic         (1L << 10),
	onWeFiAutoModeChangedExtended      (1L << 11),
	onWeFiBasicStateReceived           (1L << 12),
	onWeFiExtendedStateReceived        (1L << 13),
	onWeFiSdkServiceVersionReceived    (1L << 14),
	onApAffinityChanged                (1L << 15),
	onGetWeANDSFSetting                (1L << 16),
	onExtendedStateChanged             (1L << 17),
	onServerStateChanged               (1L << 18),
	onCommCacheStateChanged            (1L << 19),
	onCommCacheFileDownloaded          (1L << 20),
	onRealmListUpdate                  (1L << 21),
	onFilterScanList                   (1L << 22),
	onGetProfileListResponse           (1L << 23),
	onGetFileListResponse              (1L << 24),
	onPrioritizeNetworksResponse       (1L << 25),
	onWeANDSFSearchResponse            (1L << 26),
	onOperationModeResponse            (1L << 27),
	onSpeedtestDone                    (1L << 28),
	/**
	 * Bit 29 is the highest in use, so bits 30 to 63 of the long are free. A new flag must take an
	 * unused bit, or two callbacks would share one bit and could not be told apart.
	 */
	onGetTechInfo                      (1L << 29),
	;

	private final long m_Value;

	public long getValue()
	{
		return m_Value;
	}

	WeFiCallbackBitFlags(long value)
	{
		m_Value = value;
	}
}
