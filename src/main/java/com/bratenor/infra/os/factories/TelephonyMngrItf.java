/*
 * Reads network, data, call, SIM, subscriber and cell state, and registers listeners in two
 * styles: PhoneStateListener with an int flag, and TelephonyCallback without one. Each listen
 * overload has an unListen taking the same listener type, and both return a boolean. LTE and NR
 * cell identities come back as the engine's own WeFiCellIdentity types, not platform ones.
 */
package com.bratenor.infra.os.factories;

import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;

import com.bratenor.sdk.common.WeFiCellIdentityLte;
import com.bratenor.sdk.common.WeFiCellIdentityNr;

import java.util.List;

/**
 * Android's TelephonyManager, as the engine uses it. WeFiTelephonyMgr implements it.
 */
public interface TelephonyMngrItf
{
    int getDataActivity();
    int getDataState();
    int getNetworkType();
    int getPhoneType();
    int getCallState();
    CellLocation getCellLocation();
    String getDeviceId();
    String getDeviceSoftwareVersion();
    String getLine1Number();
    List<CellInfo> getNeighboringCellInfo();
    String getNetworkCountryIso();
    String getNetworkOperator();
    String getNetworkOperatorName();
    String getSimCountryIso();
    /**
     * The only setter in the interface; every other member reads.
     */
    void setSimOperatorName(String value);
    String getSimOperator();
    String getSimOperatorName();
    String getSimSerialNumber();
    int getSimState();
    String getSubscriberId();
    String getSubscriberIds();
    String getVoiceMailAlphaTag();
    String getVoiceMailNumber();
    boolean isNetworkRoaming();
    boolean listen(PhoneStateListener listener, int flag);
    boolean unListen(PhoneStateListener listener);
    boolean listen(TelephonyCallback listener);
    boolean unListen(TelephonyCallback listener);
    WeFiCellIdentityLte getLteCellIdentity();
    WeFiCellIdentityNr getNrCellIdentity();
    List<CellInfo> getAllCellInfo();
    int getSignalStrength(int defaultVal);
    String getImei();
    String getMeid();
}
