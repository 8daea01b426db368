package com.bratenor.infra.os.factories;

import android.net.NetworkInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bratenor.sdk.common.WeFiCellDataActivity;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellIdentityLte;
import com.bratenor.sdk.common.WeFiCellIdentityNr;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellRoamingType;

/**
 * CellCommands over the telephony, subscription and connectivity wrappers of OsObjects. SIM 1 and
 * SIM 2 are the first and second active subscriptions.
 */
public class CellCmdsImpl implements CellCommands
{
    private static TelephonyMngrItf tm()
    {
        return OsObjects.factory().telephonyMgr();
    }

    private static SubscriptionMgrItf subs()
    {
        return OsObjects.factory().subscriptionMgr();
    }

    @Override
    public WeFiCellDataActivity getCellDataActivity(WeFiCellDataActivity defaultVal)
    {
        switch (tm().getDataActivity())
        {
            case TelephonyManager.DATA_ACTIVITY_NONE: return WeFiCellDataActivity.NONE;
            case TelephonyManager.DATA_ACTIVITY_IN: return WeFiCellDataActivity.IN;
            case TelephonyManager.DATA_ACTIVITY_OUT: return WeFiCellDataActivity.OUT;
            case TelephonyManager.DATA_ACTIVITY_INOUT: return WeFiCellDataActivity.INOUT;
            case TelephonyManager.DATA_ACTIVITY_DORMANT: return WeFiCellDataActivity.DORMANT;
            default: return defaultVal;
        }
    }

    @Override
    public WeFiCellDataState getCellDataState(WeFiCellDataState defaultVal)
    {
        switch (tm().getDataState())
        {
            case TelephonyManager.DATA_DISCONNECTED: return WeFiCellDataState.DISCONNECTED;
            case TelephonyManager.DATA_CONNECTING: return WeFiCellDataState.CONNECTING;
            case TelephonyManager.DATA_CONNECTED: return WeFiCellDataState.CONNECTED;
            case TelephonyManager.DATA_SUSPENDED: return WeFiCellDataState.SUSPENDED;
            default: return defaultVal;
        }
    }

    @Override
    public WeFiCellPhoneType getPhoneType(WeFiCellPhoneType defaultVal)
    {
        switch (tm().getPhoneType())
        {
            case TelephonyManager.PHONE_TYPE_NONE: return WeFiCellPhoneType.NONE;
            case TelephonyManager.PHONE_TYPE_GSM: return WeFiCellPhoneType.GSM;
            case TelephonyManager.PHONE_TYPE_CDMA: return WeFiCellPhoneType.CDMA;
            case TelephonyManager.PHONE_TYPE_SIP: return WeFiCellPhoneType.SIP;
            default: return defaultVal;
        }
    }

    @Override
    public int getCellType(int defaultVal)
    {
        int type = tm().getNetworkType();
        return (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) ? defaultVal : type;
    }

    @Override
    public Integer getSimState(Integer defaultVal)
    {
        int state = tm().getSimState();
        return (state == TelephonyManager.SIM_STATE_UNKNOWN) ? defaultVal : Integer.valueOf(state);
    }

    @Override
    public WeFiCellRoamingType getRoamingState(String homeCarrierName)
    {
        TelephonyMngrItf tm = tm();
        if (TextUtils.isEmpty(tm.getSimOperator()))
        {
            return WeFiCellRoamingType.UNKNOWN;
        }
        if (!tm.isNetworkRoaming()
                || (!TextUtils.isEmpty(homeCarrierName) && homeCarrierName.equalsIgnoreCase(tm.getNetworkOperatorName())))
        {
            return WeFiCellRoamingType.HOME_NETWORK;
        }
        String networkCountry = tm.getNetworkCountryIso();
        String simCountry = tm.getSimCountryIso();
        if (TextUtils.isEmpty(networkCountry) || TextUtils.isEmpty(simCountry))
        {
            return WeFiCellRoamingType.ROAMING_UNKNOWN_TYPE;
        }
        return networkCountry.equalsIgnoreCase(simCountry)
                ? WeFiCellRoamingType.ROAMING_NATIONAL : WeFiCellRoamingType.ROAMING_INTERNATIONAL;
    }

    @Override
    public boolean isDataAvailable()
    {
        return OsObjects.factory().connectivityMngr().getMobileDataEnabled();
    }

    @Override
    public NetworkInfo getActiveNetworkInfo()
    {
        return OsObjects.factory().connectivityMngr().getActiveNetworkInfo();
    }

    @Override
    public CellLocation getCellLocation()
    {
        return tm().getCellLocation();
    }

    @Override
    public WeFiCellIdentityLte getLteCellIdentity()
    {
        return tm().getLteCellIdentity();
    }

    @Override
    public WeFiCellIdentityNr getNrCellIdentity()
    {
        return tm().getNrCellIdentity();
    }

    @Override
    public boolean listen(PhoneStateListener listener, int events)
    {
        return tm().listen(listener, events);
    }

    @Override
    public String getSimOperator()
    {
        return tm().getSimOperator();
    }

    @Override
    public String getSimOperatorName()
    {
        return tm().getSimOperatorName();
    }

    @Override
    public String getSimCountryIso()
    {
        return tm().getSimCountryIso();
    }

    @Override
    public String getSimSerialNumber()
    {
        return tm().getSimSerialNumber();
    }

    @Override
    public String getSubscriberId()
    {
        return tm().getSubscriberId();
    }

    @Override
    public String getNetworkOperator()
    {
        return tm().getNetworkOperator();
    }

    @Override
    public String getNetworkOperatorName()
    {
        return tm().getNetworkOperatorName();
    }

    @Override
    public String getNetworkCountryIso()
    {
        return tm().getNetworkCountryIso();
    }

    @Override
    public String getDeviceId()
    {
        return tm().getDeviceId();
    }

    @Override
    public String getDeviceSoftwareVersion()
    {
        return tm().getDeviceSoftwareVersion();
    }

    @Override
    public String getLine1Number()
    {
        return tm().getLine1Number();
    }

    @Override
    public String getVoiceMailAlphaTag()
    {
        return tm().getVoiceMailAlphaTag();
    }

    @Override
    public String getVoiceMailNumber()
    {
        return tm().getVoiceMailNumber();
    }

    @Override
    public boolean isMultiSim()
    {
        return subs().isMultiSim();
    }

    @Override
    public String getCarrierNameSim1()
    {
        return subs().getCarrierName(0);
    }

    @Override
    public String getDisplayNameSim1()
    {
        return subs().getDisplayName(0);
    }

    @Override
    public String getCarrierNameSim2()
    {
        return subs().getCarrierName(1);
    }

    @Override
    public String getDisplayNameSim2()
    {
        return subs().getDisplayName(1);
    }
}
