/*
 * Adds the embedded-SIM flag, readable from API 28, to the base subscription reader and leaves
 * every other field to WeFiSubscriptionBase.
 */
package com.bratenor.datapolling.factories.subscription;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;

@TargetApi(Build.VERSION_CODES.P)
public class WeFiSubscriptionPie extends WeFiSubscriptionBase {

    WeFiSubscriptionPie(Context context) {
        super(context);
    }

    @Override
    public BoolVariants isEmbedded(int simSlotIndex) {
        BoolVariants boolVariant = BoolVariants.NOT_SUPPORTED;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            // A found subscription maps its boolean onto TRUE or FALSE. An empty slot or an
            // exception keeps NOT_SUPPORTED, so callers cannot tell those cases apart from an
            // older API level.
            if (subscriptionInfo != null) {
                boolean embeddedInd = subscriptionInfo.isEmbedded();
                boolVariant = embeddedInd ? BoolVariants.TRUE : BoolVariants.FALSE;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return boolVariant;
    }
}
