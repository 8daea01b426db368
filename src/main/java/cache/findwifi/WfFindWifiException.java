/*
 * Checked exception that pairs a message with a TFindWifiExceptionReason, so a caller can pass a
 * failure straight to FindWifi_OnError.
 */
package cache.findwifi;

/**
 * A failed find-wifi operation, with the reason the caller reports.
 */
public class WfFindWifiException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final TFindWifiExceptionReason mReason;

	public WfFindWifiException(TFindWifiExceptionReason reason, final String message)
	{
		super(message);
		mReason = reason;
	}

	public TFindWifiExceptionReason GetReason()
	{
		return mReason;
	}
}
