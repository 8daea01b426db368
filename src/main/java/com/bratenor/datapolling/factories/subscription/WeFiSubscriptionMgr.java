/*
 * Builds a WeFiSubscriptionInfo snapshot for one SIM slot. It uses the SubscriptionMgrItf
 * implementation that matches the running API level and copies each of its per-slot getters into
 * the info object. The choice is made once, in the constructor: API 29 and up gets
 * WeFiSubscriptionQ, API 28 gets WeFiSubscriptionPie and anything older gets WeFiSubscriptionBase.
 * Fields a level cannot read therefore arrive as that class's defaults.
 */
package com.bratenor.datapolling.factories.subscription;

import android.content.Context;
import android.os.Build;

import com.bratenor.datapolling.factories.subscription.model.WeFiSubscriptionInfo;

class WeFiSubscriptionMgr {
    private SubscriptionMgrItf subscriptionMgr;
    private static String TAG = "WeFiSubscriptionMgr";

    WeFiSubscriptionMgr(Context context) {
        // The checks run from the newest level down because each class extends the one below it.
        // Testing P first would give API 29 devices the Pie reader and lose the Q fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            subscriptionMgr = new WeFiSubscriptionQ(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            subscriptionMgr = new WeFiSubscriptionPie(context);
        } else {
            subscriptionMgr = new WeFiSubscriptionBase(context);
        }
    }

    public WeFiSubscriptionInfo getSubscriptionInfoBySlotIndex(int simSlotIndex) {
        // Each field comes from its own lookup of the active list. If a SIM changes between calls,
        // one snapshot can mix values from different reads.
        WeFiSubscriptionInfo weFiSubscriptionInfo = new WeFiSubscriptionInfo();

        if (subscriptionMgr != null) {
            weFiSubscriptionInfo.setMcc(subscriptionMgr.getMcc(simSlotIndex));
            weFiSubscriptionInfo.setMnc(subscriptionMgr.getMnc(simSlotIndex));
            weFiSubscriptionInfo.setCardId(subscriptionMgr.getCardId(simSlotIndex));
            weFiSubscriptionInfo.setCarrierId(subscriptionMgr.getCarrierId(simSlotIndex));
            weFiSubscriptionInfo.setSimSlotIndex(subscriptionMgr.getSimSlotIndex(simSlotIndex));
            weFiSubscriptionInfo.setSubscriptionId(subscriptionMgr.getSubscriptionId(simSlotIndex));
            weFiSubscriptionInfo.setSubscriptionType(subscriptionMgr.getSubscriptionType(simSlotIndex));
            weFiSubscriptionInfo.setIccId(subscriptionMgr.getIccId(simSlotIndex));
            weFiSubscriptionInfo.setNumber(subscriptionMgr.getNumber(simSlotIndex));
            weFiSubscriptionInfo.setMccString(subscriptionMgr.getMccString(simSlotIndex));
            weFiSubscriptionInfo.setMncString(subscriptionMgr.getMncString(simSlotIndex));
            weFiSubscriptionInfo.setmGroupUuid(subscriptionMgr.getGroupUuid(simSlotIndex));
            weFiSubscriptionInfo.setCountryIso(subscriptionMgr.getCountryIso(simSlotIndex));
            weFiSubscriptionInfo.setDisplayName(subscriptionMgr.getDisplayName(simSlotIndex));
            weFiSubscriptionInfo.setCarrierName(subscriptionMgr.getCarrierName(simSlotIndex));
            weFiSubscriptionInfo.setIsEmbedded(subscriptionMgr.isEmbedded(simSlotIndex));
            weFiSubscriptionInfo.setIsOpportunistic(subscriptionMgr.isOpportunistic(simSlotIndex));
        }

        return weFiSubscriptionInfo;
    }
}
