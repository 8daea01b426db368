/*
 * Describes a WiMAX network as a WeANDSFNetworkInfo subtype identified by its service-provider,
 * access-point and base-station IDs. The IDs can be set at construction, through setters or by the
 * inherited readFromParcel, and getCanonicalName joins them into a slash-separated path under the
 * "/WIMAX/" prefix.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeANDSFWimaxInfo extends WeANDSFNetworkInfo {

	private int 					m_netServiceProviderId;
	private int						m_netAccessPointId;
	private int						m_baseStationId;    


	/** 
	 * Default (package) ctor
	 */ 
	/* package */ WeANDSFWimaxInfo() {
	}

    public WeANDSFWimaxInfo(int netServiceProviderId,int netAccessPointId, int baseStationId,
                            NetworkOperatorRelationship operRelation, NetworkUserRelationship userRelation) {
        // The operator and user relationships are handed to the parent class, which owns them.
        super(operRelation, userRelation);
        m_netServiceProviderId  = netServiceProviderId;
        m_netAccessPointId = netAccessPointId;
        m_baseStationId = baseStationId;
    }

    private WeANDSFWimaxInfo(Parcel in) {
        // All fields, including the parent's, come from readFromParcel.
        readFromParcel(in);
    }

    public int getNetServiceProviderId() {
        return m_netServiceProviderId;
    }

    public int getNetAccessPointId() {
        return m_netAccessPointId;
    }

    public int getBaseStationId() {
        return m_baseStationId;
    }


    public void setNetServiceProviderId(int netServiceProviderId)
    {
        m_netServiceProviderId = netServiceProviderId;
    }

    public void setNetAccessPointId(int netAccessPointId)
    {
        m_netAccessPointId = netAccessPointId;
    }

    public void setBaseStationId(int baseStationId)
    {
        m_baseStationId = baseStationId;
    }



    @Override
    public String toString() {
        // The IDs are appended to the parent's text with no separator between them.
        StringBuilder str = new StringBuilder(super.toString());
        str.append("nspid:").append(m_netServiceProviderId).
                append(",napid:").append(m_netAccessPointId).
                append(",bsid:").append(m_baseStationId);

        return str.toString();
    }

    /**
     * An instance field, so each object holds its own copy of the same string.
     */
    private final String CANONICAL_PREFIX = "/WIMAX/";

	@Override
	public String getCanonicalName() {
		// Example: IDs 5, 12 and 7 give "/WIMAX/5/12/7"; negative IDs keep their minus sign in the
		// path.
		return CANONICAL_PREFIX + m_netServiceProviderId + "/" + m_netAccessPointId + "/" + m_baseStationId;
	}

	public static final Creator<WeANDSFWimaxInfo> CREATOR = new Creator<WeANDSFWimaxInfo>() {
		@Override
		public WeANDSFWimaxInfo createFromParcel(Parcel in) {
			return new WeANDSFWimaxInfo(in);
		}

		@Override
		public WeANDSFWimaxInfo[] newArray(int size) {
			return new WeANDSFWimaxInfo[size];
		}
	};

}
