/*
 * Every per-SIM getter takes the same subNum index and covers identity, names, number, roaming,
 * MCC, MNC and country; getActiveSubscriptionInfoList returns the platform SubscriptionInfo list
 * in one call.
 */
package com.bratenor.infra.os.factories;

import android.telephony.SubscriptionInfo;

import java.util.List;

/**
 * Android's SubscriptionManager per SIM (subNum counts the active subscriptions from 0).
 * WeFiSubscriptionMgr implements it.
 */
public interface SubscriptionMgrItf
{
    boolean isMultiSim();
    int getSubscriptionId(int subNum);
    String getIccId(int subNum);
    int getSimSlotIndex(int subNum);
    String getDisplayName(int subNum);
    String getCarrierName(int subNum);
    String getNumber(int subNum);
    int getDataRoaming(int subNum);
    int getMcc(int subNum);
    int getMnc(int subNum);
    String getCountryIso(int subNum);
    List<SubscriptionInfo> getActiveSubscriptionInfoList();
}
