/*
 * Reads per-slot SIM subscription details from the system SubscriptionManager and reduces every
 * failure to a fixed default: -1 for numbers, null for text and NOT_SUPPORTED for the three-way
 * flag. Each per-slot getter goes through getActiveSubscriptionInfo. That method yields the active
 * subscription in the given slot, or null when the permission check fails, the manager is missing,
 * no entry matches or the system call throws. Getters for fields that newer API levels add return
 * fixed defaults here, and WeFiSubscriptionPie and WeFiSubscriptionQ override them.
 */
package com.bratenor.datapolling.factories.subscription;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.bratenor.datapolling.permissions.PermissionType;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class WeFiSubscriptionBase implements SubscriptionMgrItf {
    private Context mContext;
    private static String TAG = "WeFiSubscriptionBase";
    private SubscriptionManager subMngr = null;

    /**
     * Three-way result for flags an API level may not report. NOT_SUPPORTED also covers an empty
     * slot or a failed lookup.
     */
    public enum BoolVariants {
        NOT_SUPPORTED,
        TRUE,
        FALSE
    }

    WeFiSubscriptionBase(Context context) {
        mContext = context;

        // Below API 22 no manager is fetched, so subMngr stays null and every lookup returns its
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subMngr = (SubscriptionManager) mContext
                    .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        }
    }

    /**
     * Scans the active list and takes the first entry whose slot matches. For example, with
     * subscriptions in slots 0 and 1, slot 1 returns the second entry and slot 2 returns null.
     * Each call queries the system again, and nothing is cached between getters.
     */
    SubscriptionInfo getActiveSubscriptionInfo(int simSlotIndex) {
        SubscriptionInfo activeSubInfo = null;

        try {
            // Without READ_PHONE_STATE the list is never requested. A SecurityException raised
            // anyway is logged, and the method returns null.
            if (PermissionType.READ_PHONE_STATE.enabled() && subMngr != null) {
                List<SubscriptionInfo> subscriptionInfoList = subMngr.getActiveSubscriptionInfoList();

                if (subscriptionInfoList != null && !subscriptionInfoList.isEmpty()) {
                    for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                        if (subscriptionInfo.getSimSlotIndex() == simSlotIndex) {
                            activeSubInfo = subscriptionInfo;
                            break;
                        }
                    }
                }
            }
        } catch (SecurityException securityException) {
            Log.e(TAG, "SecurityException: getActiveSubscriptionInfo()");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return activeSubInfo;
    }

    /**
     * True only when more than one subscription is active. Two SIMs give true, and one or none
     * gives false, as does a permission failure.
     */
    public boolean isMultiSim() {
        boolean isMultiSim = false;
        try {
            if (PermissionType.READ_PHONE_STATE.enabled() && subMngr != null) {
                List<SubscriptionInfo> subscriptionInfoList = subMngr.getActiveSubscriptionInfoList();

                if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                    isMultiSim = true;
                }
            }
        } catch (SecurityException securityException) {
            Log.e(TAG, "SecurityException: isMultiSim()");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isMultiSim;
    }

    @Override
    public int getSubscriptionId(int simSlotIndex) {
        int subId = -1;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                subId = subscriptionInfo.getSubscriptionId();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return subId;
    }

    /**
     * Card id and subscription type are not read at this level and stay -1. WeFiSubscriptionQ
     * overrides both.
     */
    @Override
    public int getCardId(int simSlotIndex) {
        return -1;
    }

    public int getSubscriptionType(int simSlotIndex) {
        return -1;
    }

    @Override
    public String getIccId(int simSlotIndex) {
        String iccId = null;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                iccId = subscriptionInfo.getIccId();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return iccId;
    }

    @Override
    public int getSimSlotIndex(int simSlotIndex) {
        int subscriptionSlotIndex = -1;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                subscriptionSlotIndex = subscriptionInfo.getSimSlotIndex();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return subscriptionSlotIndex;
    }

    @Override
    public int getCarrierId(int simSlotIndex) {
        int carrierId = -1;

        try {
            // Carrier id is read only from API 29 up. Below that it stays -1 even when the slot
            // holds a subscription.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

                if (subscriptionInfo != null) {
                    carrierId = subscriptionInfo.getCarrierId();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return carrierId;
    }

    @Override
    public String getDisplayName(int simSlotIndex) {
        CharSequence displayName = null;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                displayName = subscriptionInfo.getDisplayName();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The CharSequence becomes a String only when present. A null is returned as null rather
        // than passed to String.valueOf, which would produce the text "null".
        return (displayName == null) ? null : String.valueOf(displayName);
    }

    @Override
    public String getCarrierName(int simSlotIndex) {
        CharSequence carrierName = null;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                carrierName = subscriptionInfo.getCarrierName();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (carrierName == null) ? null : String.valueOf(carrierName);
    }

    @Override
    public String getNumber(int simSlotIndex) {
        String number = null;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                number = subscriptionInfo.getNumber();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return number;
    }

    @Override
    public int getMcc(int simSlotIndex) {
        int mcc = -1;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                mcc = subscriptionInfo.getMcc();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mcc;
    }

    @Override
    public int getMnc(int simSlotIndex) {
        int mnc = -1;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                mnc = subscriptionInfo.getMnc();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mnc;
    }

    /**
     * The string forms of MCC and MNC are always null here. WeFiSubscriptionQ supplies them.
     */
    @Override
    public String getMccString(int simSlotIndex) {
        return null;
    }

    @Override
    public String getMncString(int simSlotIndex) {
        return null;
    }

    @Override
    public String getCountryIso(int simSlotIndex) {
        String countryISO = null;

        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(simSlotIndex);

            if (subscriptionInfo != null) {
                countryISO = subscriptionInfo.getCountryIso();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return countryISO;
    }

    /**
     * Embedded and opportunistic flags are always NOT_SUPPORTED here. WeFiSubscriptionPie reports
     * the embedded flag and WeFiSubscriptionQ the opportunistic one.
     */
    @Override
    public BoolVariants isEmbedded(int simSlotIndex) {
        return BoolVariants.NOT_SUPPORTED;
    }

    @Override
    public BoolVariants isOpportunistic(int simSlotIndex) {
        return BoolVariants.NOT_SUPPORTED;
    }

    @Override
    public String getGroupUuid(int simSlotIndex) {
        return null;
    }

    /**
     * Returns the system's active list as given, unfiltered and uncounted. It returns null when
     * the permission check fails, the manager is missing or the call throws.
     */
    public List<SubscriptionInfo> getActiveSubscriptionInfoList() {
        List<SubscriptionInfo> activeSubscriptions = null;

        try {
            if (PermissionType.READ_PHONE_STATE.enabled() && subMngr != null) {
                 activeSubscriptions = subMngr.getActiveSubscriptionInfoList();
            }
        } catch (SecurityException securityException) {
            Log.e(TAG, "SecurityException: getActiveSubscriptionInfo()");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return activeSubscriptions;
    }
}
