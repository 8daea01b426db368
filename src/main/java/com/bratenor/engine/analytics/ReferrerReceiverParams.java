/*
 * Holds the install-referral values that ReferrerReceiver merges from preferences and the referrer
 * string: campaign, channel and medium as ints, and source carrier and installation tag as
 * strings.
 */
package com.bratenor.engine.analytics;

import android.text.TextUtils;

class ReferrerReceiverParams {
    public int m_campaignID;
    public int m_channelID;
    public String m_sourceCarrier;
    public String m_installationTag;
    public int m_medium;

    public ReferrerReceiverParams(int campaignID, int channelID,
                                  String sourceCarrier,
                                  String installationTag,
                                  int medium) {
        m_campaignID = campaignID;
        m_channelID = channelID;
        m_sourceCarrier = sourceCarrier;
        m_installationTag = installationTag;
        m_medium = medium;
    }
    /**
     * ReferrerReceiver replaces the campaign, channel, carrier and tag with stored preference
     * values right away, so only the medium keeps its -1 unless the referrer supplies a number.
     */
    public ReferrerReceiverParams() {
        m_campaignID = -1;
        m_channelID = -1;
        m_sourceCarrier = null;
        m_installationTag = null;
        m_medium = -1;
    }

    /**
     * Compares all five fields; TextUtils.equals treats two null strings as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof  ReferrerReceiverParams) {
            ReferrerReceiverParams other = (ReferrerReceiverParams)obj;
            return this.m_campaignID == other.m_campaignID &&
                    this.m_channelID == other.m_channelID &&
                    TextUtils.equals(this.m_sourceCarrier, other.m_sourceCarrier) &&
                    TextUtils.equals(this.m_installationTag, other.m_installationTag) &&
                    this.m_medium == other.m_medium;
        }
        return false;
    }
}
