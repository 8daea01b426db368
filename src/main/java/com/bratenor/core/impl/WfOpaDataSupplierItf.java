/*
 * A read-only view of ApMgr's state that the OPA manager queries: the current cell and access
 * point, whether each link is up, and the OPA rule records.
 */
package com.bratenor.core.impl;

import cache.opa.WfOpaRuleRecord;

import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;

import java.util.ArrayList;

/**
 * What the OPA manager asks ApMgr: the current connections and the OPA rules of the community
 * cache.
 */
public interface WfOpaDataSupplierItf
{
	/** The connected cell, or null. */
	WfCellItf OPA_GetConnectedCell();
	/** The connected access point, or null. */
	AccessPointItf OPA_GetConnectedAccessPoint();
	boolean OPA_HasWiFiIpConnection();
	boolean OPA_IsCellConnected();
	/** The rules, or null when there is no community cache. */
	ArrayList<WfOpaRuleRecord> OPA_GetOpaRecordsList();
}
