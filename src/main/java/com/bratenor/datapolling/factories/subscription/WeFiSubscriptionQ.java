/*
 * Extends the API 28 reader with fields that SubscriptionInfo offers from API 29: MCC and MNC as
 * strings, the opportunistic flag, the group UUID, the subscription type and the card id. Each is
 * looked up per slot with the same default-on-failure pattern as the base class. The embedded flag
 * comes from WeFiSubscriptionPie, and the carrier id comes from WeFiSubscriptionBase, whose API 29
 * check passes on every device the manager picks this class for.
 */
package com.bratenor.datapolling.factories.subscription;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.telephony.SubscriptionInfo;

@TargetApi(Build.VERSION_CODES.Q)
public class WeFiSubscriptionQ extends WeFiSubscriptionPie {

    WeFiSubscriptionQ(Context context) {
        super(context);
    }

    /**
     * The string form keeps the code exactly as the system reports it, which the int getter cannot
     * do. For example, an MNC of "01" reads as 1 through getMnc.
     */
    @Override
    public String getMccString(int simSlotIndex) {
        String strMcc = null;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                strMcc = subscriptionInfo.getMccString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return strMcc;
    }

    @Override
    public String getMncString(int simSlotIndex) {
        String strMnc = null;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                strMnc = subscriptionInfo.getMncString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return strMnc;
    }

    @Override
    public BoolVariants isOpportunistic(int simSlotIndex) {
        BoolVariants boolVariant = BoolVariants.NOT_SUPPORTED;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                boolean isOpportunistic = subscriptionInfo.isOpportunistic();
                // As with the embedded flag, a found subscription gives TRUE or FALSE, while an
                // empty slot or a failure stays NOT_SUPPORTED.
                boolVariant = isOpportunistic ? BoolVariants.TRUE : BoolVariants.FALSE;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return boolVariant;
    }

    @Override
    public String getGroupUuid(int simSlotIndex) {
        ParcelUuid groupUuid = null;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                groupUuid = subscriptionInfo.getGroupUuid();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The ParcelUuid is rendered with toString, and a subscription with no group yields null
        // rather than text.
        return (groupUuid == null) ? null : groupUuid.toString();
    }

    @Override
    public int getSubscriptionType(int simSlotIndex) {
        int subscriptionType = -1;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                subscriptionType = subscriptionInfo.getSubscriptionType();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return subscriptionType;
    }

    @Override
    public int getCardId(int simSlotIndex) {
        int cardId =  -1;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                // The card id is read only when the slot holds a subscription. Otherwise, or if
                // the read throws, the result stays -1.
                cardId = subscriptionInfo.getCardId();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return cardId;
    }
}
