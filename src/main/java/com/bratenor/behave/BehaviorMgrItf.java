/*
 * Before calling BehaviorReport, a caller can ask the store whether it holds a report, how many
 * items it has and whether it is almost full. The int result of BehaviorReport uses zero for
 * success.
 */
package com.bratenor.behave;

import com.bratenor.behave.notif.BaseNotif;

import wefi.cl.ReqBehaviorV10;

/**
 * The behaviour manager as the rest of the engine sees it: notifications go in, behaviour reports
 * come out.
 */
public interface BehaviorMgrItf
{
	void Notify(BaseNotif notification);

	boolean HasReport();

	/**
	 * Fills the request with the stored items. Returns 0 on success.
	 */
	int BehaviorReport(ReqBehaviorV10 behaviorReport);

	int GetNumItems();

	boolean IsAlmostFull();

	int GetUeidHash();

	int GetUuidHash();

	void UpdateCnc(long uxtNormTimer);
}
