/*
 * Records the last received and sent totals and their time; SetLastTraffic overwrites all three
 * together.
 */
package uxt;

class WfUxtTrafficSample
{
	WfUxtTrafficSample()
	{
		
	}
	public long mTrafficTimestamp;

	public long mLastRx;
	public long mLastTx;
	
	public void SetLastTraffic(long time, long mem_rx, long mem_tx)
	{
		mTrafficTimestamp = time;
		mLastRx = mem_rx;
		mLastTx = mem_tx;
	}
}
