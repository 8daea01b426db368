package uxt;

import com.bratenor.types.sys.WfDeviceAndOsItf;

/**
 * What UXT collection tells others about itself.
 */
public interface WfUxtReadOnlyItf
{
	/** The device and OS data of the current UXT file; null without UXT */
	WfDeviceAndOsItf GetDeviceAndOsData();

	/** Local time the current UXT file started collecting, 0 without UXT */
	long GetFileStartTimestamp();
}
