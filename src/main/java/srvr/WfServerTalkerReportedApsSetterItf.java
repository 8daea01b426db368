/*
 * Declares the calls that feed reported access points and the age-expiry period into the store.
 */
package srvr;

import com.bratenor.util.lang.lang.WfUnknownItf;

import java.util.ArrayList;

import wefi.cl.ApRes;

public interface WfServerTalkerReportedApsSetterItf extends WfUnknownItf
{
	void UpdateReportedList(ArrayList<ApRes> apList, long timeStamp);	
	void SetTplgyFreshPeriodMins(long tplgyFreshPeriodMins);
}
