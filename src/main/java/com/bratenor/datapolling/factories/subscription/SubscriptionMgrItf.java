/*
 * Queries the SIM subscriptions one slot at a time: each getter takes a SIM slot index and returns
 * one attribute of the subscription in that slot, the same attributes WeFiSubscriptionInfo holds
 * as fields.
 */
package com.bratenor.datapolling.factories.subscription;

import android.telephony.SubscriptionInfo;

import java.util.List;

/**
 * Android's SubscriptionManager by SIM slot index. WeFiSubscriptionBase implements it, with the
 * newer attributes in WeFiSubscriptionPie and WeFiSubscriptionQ.
 */
public interface SubscriptionMgrItf
{
    boolean isMultiSim();
    int getSubscriptionId(int simSlotIndex);
    int getCardId(int simSlotIndex);
    int getSubscriptionType(int simSlotIndex);
    String getIccId(int simSlotIndex);
    int getSimSlotIndex(int simSlotIndex);
    int getCarrierId(int simSlotIndex);
    String getDisplayName(int simSlotIndex);
    String getCarrierName(int simSlotIndex);
    String getNumber(int simSlotIndex);
    int getMcc(int simSlotIndex);
    int getMnc(int simSlotIndex);
    String getMccString(int simSlotIndex);
    String getMncString(int simSlotIndex);
    String getCountryIso(int simSlotIndex);
    /**
     * Returns a BoolVariants rather than a boolean, so an implementation can answer NOT_SUPPORTED
     * where the platform lacks the attribute.
     */
    WeFiSubscriptionBase.BoolVariants isEmbedded(int simSlotIndex);
    WeFiSubscriptionBase.BoolVariants isOpportunistic(int simSlotIndex);
    String getGroupUuid(int simSlotIndex);
    /**
     * The only call not keyed by a slot index.
     */
    List<SubscriptionInfo> getActiveSubscriptionInfoList();
}
