package com.bratenor.infra.os.factories;

import android.net.NetworkInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

import com.bratenor.sdk.common.WeFiCellDataActivity;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellIdentityLte;
import com.bratenor.sdk.common.WeFiCellIdentityNr;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellRoamingType;

/**
 * The cellular side of the device, in the engine's types. A getter given a default returns it
 * when the OS value is unknown. CellCmdsImpl implements it.
 */
public interface CellCommands
{
    WeFiCellDataActivity getCellDataActivity(WeFiCellDataActivity defaultVal);

    WeFiCellDataState getCellDataState(WeFiCellDataState defaultVal);

    WeFiCellPhoneType getPhoneType(WeFiCellPhoneType defaultVal);

    /** The network type (TelephonyManager.NETWORK_TYPE_*). */
    int getCellType(int defaultVal);

    /** The SIM state (TelephonyManager.SIM_STATE_*). */
    Integer getSimState(Integer defaultVal);

    /** Roaming and its kind; a network of the given home carrier name counts as home. */
    WeFiCellRoamingType getRoamingState(String homeCarrierName);

    /** Mobile data is switched on. */
    boolean isDataAvailable();

    NetworkInfo getActiveNetworkInfo();

    CellLocation getCellLocation();

    WeFiCellIdentityLte getLteCellIdentity();

    WeFiCellIdentityNr getNrCellIdentity();

    boolean listen(PhoneStateListener listener, int events);

    String getSimOperator();

    String getSimOperatorName();

    String getSimCountryIso();

    String getSimSerialNumber();

    String getSubscriberId();

    String getNetworkOperator();

    String getNetworkOperatorName();

    String getNetworkCountryIso();

    String getDeviceId();

    String getDeviceSoftwareVersion();

    String getLine1Number();

    String getVoiceMailAlphaTag();

    String getVoiceMailNumber();

    boolean isMultiSim();

    String getCarrierNameSim1();

    String getDisplayNameSim1();

    String getCarrierNameSim2();

    String getDisplayNameSim2();
}
