/*
 * Holds the settings of one operator Wi-Fi entry, such as its names, realm, network id, login and
 * connect flags, WPA auth type and cost figures, all set once through the static factory. No
 * setters are shown, so values change only by building a new instance. Getters return the stored
 * values, and Clone builds a copy through the same factory.
 */
package cache.opn;

import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.opn.WfOpnWifiItf;

import java.util.ArrayList;

public class WfOpnWifi implements WfOpnWifiItf
{
    private final String mCanonicalName;
    private final String mDisplayName;
    private TOpnOperatorType mOperatorType;
    private final String mRealmId;
    private int mNetworkId;
    private boolean mIsWisprAutoLogin;
    private boolean mIsAutoConnect;
    private TWpaAuthType mWpaAuthType;
    private boolean mAcceptTermsRequired;
    private float mOpex;
    private float mCapex;
    /**
     * Kept as the exact list passed to Create, not a copy, so it is null whenever the caller
     * passed null.
     */
    private ArrayList<String> mOtherAcceptedRealms;

    // Factory
    static public WfOpnWifi Create(final String canonicalName, final String displayName, TOpnOperatorType operatorType, final String realmId, int networkId,
            boolean allowWispr, boolean isAutoConnect, TWpaAuthType wpaAuthType, boolean acceptTermsRequired,
            float opex, float capex, final ArrayList<String> otherAcceptedRealms)
    {
        // The factory's allowWispr argument is passed in the constructor's isWisprAutoLogin
        // position, so GetWisprAutoLogin reports it.
        return new WfOpnWifi(canonicalName, displayName, operatorType, realmId, networkId, allowWispr, isAutoConnect, wpaAuthType, acceptTermsRequired,
                opex, capex, otherAcceptedRealms);
    }

    //-------------------------------private-------------------------------------------
    private WfOpnWifi(final String canonicalName, final String displayName, TOpnOperatorType operatorType, final String realmId, int networkId,
            boolean isWisprAutoLogin, boolean isAutoConnect, TWpaAuthType wpaAuthType, boolean acceptTermsRequired,
            float opex, float capex, final ArrayList<String> otherAcceptedRealms)
    {
        mCanonicalName=canonicalName;
        mDisplayName= displayName;
        mOperatorType = operatorType;
        mRealmId = realmId;
        mNetworkId = networkId;
        mIsWisprAutoLogin = isWisprAutoLogin;
        mIsAutoConnect = isAutoConnect;
        mWpaAuthType = wpaAuthType;
        mAcceptTermsRequired = acceptTermsRequired;
        mOpex = opex;
        mCapex = capex;
        // Only the reference is stored, so later changes the caller makes to this list show up
        // through GetOtherAcceptedRealms.
        mOtherAcceptedRealms = otherAcceptedRealms;
    }

    // WfOpnWifiItf
    @Override
    public String GetCanonicalName()
    {
        return mCanonicalName;
    }

    @Override
    public String GetDisplayName()
    {
        return mDisplayName;
    }

    @Override
    public TOpnOperatorType GetOperatorType()
    {
        return mOperatorType;
    }

    @Override
    public String GetRealmId()
    {
        return mRealmId;
    }

    @Override
    public int GetNetworkId()
    {
        return mNetworkId;
    }

    @Override
    public float GetOpex()
    {
        return mOpex;
    }

    @Override
    public float GetCapex()
    {
        return mCapex;
    }

    @Override
    public boolean IsWisprAutoLogin()
    {
        return mIsWisprAutoLogin;
    }

    @Override
    public boolean IsAutoConnect()
    {
        return mIsAutoConnect;
    }

    @Override
    public TWpaAuthType GetWpaAuthType()
    {
        return mWpaAuthType;
    }

    @Override
    public boolean IsAcceptTermsRequired()
    {
        return mAcceptTermsRequired;
    }

    @Override
    public WfOpnWifiItf Clone()
    {
        // Every other field is a primitive, enum or String, but the realm list reference is passed
        // through unchanged, so the clone and the original share one list.
        return Create(mCanonicalName, mDisplayName, mOperatorType, mRealmId, mNetworkId, mIsWisprAutoLogin, mIsAutoConnect,
                mWpaAuthType, mAcceptTermsRequired, mOpex, mCapex, mOtherAcceptedRealms);
    }

    @Override
    public ArrayList<String> GetOtherAcceptedRealms()
    {
        // Returns the internal list itself, so any change a caller makes also affects this object
        // and every clone that shares the list.
        return mOtherAcceptedRealms;
    }
}
