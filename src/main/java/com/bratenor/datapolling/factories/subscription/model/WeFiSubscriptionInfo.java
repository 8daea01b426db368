/*
 * Mutable holder for one subscription's attributes, filled through setters and read back through
 * getters; each field starts at a marker for "not known", so a caller can tell a missing attribute
 * from a reported one.
 */
package com.bratenor.datapolling.factories.subscription.model;

import com.bratenor.datapolling.factories.subscription.WeFiSubscriptionBase;

/**
 * The attributes of the subscription in one SIM slot: -1, null or NOT_SUPPORTED where unknown.
 */
public class WeFiSubscriptionInfo {
    /**
     * MCC and MNC as ints; -1 cannot be a real code, since both are non-negative numbers.
     */
    private int mcc = -1;
    private int mnc = -1;
    private int cardId = -1;
    private int carrierId = -1;
    /**
     * -1 for the slot index and the subscription id matches the invalid-value constants of
     * Android's SubscriptionManager.
     */
    private int simSlotIndex = -1;
    private int subscriptionId = -1;
    private int subscriptionType = -1;
    private String iccId;
    private String number;
    /**
     * The text forms sit beside the ints because an int drops leading zeros: the MNC strings "01"
     * and "001" both end up as 1 in mnc but stay distinct here.
     */
    private String mccString;
    private String mncString;
    /**
     * Its accessors are named getmGroupUuid and setmGroupUuid, keeping the m prefix.
     */
    private String mGroupUuid;
    private String countryIso;
    private String displayName;
    private String carrierName;
    /**
     * Defaulting to NOT_SUPPORTED keeps "never reported" apart from any value a platform actually
     * gave.
     */
    private WeFiSubscriptionBase.BoolVariants isEmbedded = WeFiSubscriptionBase.BoolVariants.NOT_SUPPORTED;
    private WeFiSubscriptionBase.BoolVariants isOpportunistic = WeFiSubscriptionBase.BoolVariants.NOT_SUPPORTED;

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(int carrierId) {
        this.carrierId = carrierId;
    }

    public int getSimSlotIndex() {
        return simSlotIndex;
    }

    public void setSimSlotIndex(int simSlotIndex) {
        this.simSlotIndex = simSlotIndex;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public int getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getIccId() {
        return iccId;
    }

    public void setIccId(String iccId) {
        this.iccId = iccId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMccString() {
        return mccString;
    }

    public void setMccString(String mccString) {
        this.mccString = mccString;
    }

    public String getMncString() {
        return mncString;
    }

    public void setMncString(String mncString) {
        this.mncString = mncString;
    }

    public String getmGroupUuid() {
        return mGroupUuid;
    }

    public void setmGroupUuid(String mGroupUuid) {
        this.mGroupUuid = mGroupUuid;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    /**
     * Returns the three-way BoolVariants, not a boolean, so callers compare it against the enum
     * values instead of using it as a condition.
     */
    public WeFiSubscriptionBase.BoolVariants isEmbedded() {
        return isEmbedded;
    }

    /**
     * The setters of the two BoolVariants fields carry an Is prefix, unlike their getters
     * isEmbedded and isOpportunistic.
     */
    public void setIsEmbedded(WeFiSubscriptionBase.BoolVariants isEmbedded) {
        this.isEmbedded = isEmbedded;
    }

    public WeFiSubscriptionBase.BoolVariants isOpportunistic() {
        return isOpportunistic;
    }

    public void setIsOpportunistic(WeFiSubscriptionBase.BoolVariants isOpportunistic) {
        this.isOpportunistic = isOpportunistic;
    }
}
