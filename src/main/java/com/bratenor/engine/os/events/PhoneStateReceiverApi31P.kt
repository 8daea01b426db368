/*
 * Adapts the API 31 TelephonyCallback model to PhoneStateReceiverInterface: the class implements
 * each listener interface it wants events for and forwards every framework callback to the one
 * PhoneStateReceiverImpl passed in. That impl holds whatever state these events feed, so this
 * class keeps none of its own. listen and unListen register and remove this same instance through
 * the telephony manager from OsObjects. Callbacks begin only once listen has registered it.
 */
package com.bratenor.engine.os.events

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.CellLocation
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.util.Log

import androidx.annotation.RequiresApi

import com.bratenor.infra.os.factories.OsObjects

/**
 * TelephonyCallback only delivers events for the listener interfaces named in this list, so a new
 * event type needs both its interface here and a matching override.
 */
@RequiresApi(Build.VERSION_CODES.S)
class PhoneStateReceiverApi31P(private val phoneStateReceiverImpl: PhoneStateReceiverImpl) : TelephonyCallback(), PhoneStateReceiverInterface, TelephonyCallback.DisplayInfoListener, TelephonyCallback.CallForwardingIndicatorListener, TelephonyCallback.CallStateListener, TelephonyCallback.CellLocationListener, TelephonyCallback.DataActivityListener, TelephonyCallback.DataConnectionStateListener, TelephonyCallback.MessageWaitingIndicatorListener, TelephonyCallback.ServiceStateListener, TelephonyCallback.SignalStrengthsListener {

    @SuppressLint("LongLogTag")
    @RequiresApi(Build.VERSION_CODES.R)
    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        phoneStateReceiverImpl.onDisplayInfoChanged(telephonyDisplayInfo)
    }

    override fun onCallForwardingIndicatorChanged(cfi: Boolean) {
        phoneStateReceiverImpl.onCallForwardingIndicatorChanged(cfi)
    }

    fun onCallStateChanged(state: Int, incomingNumber: String?) {
        phoneStateReceiverImpl.onCallStateChanged(state, incomingNumber)
    }

    override fun onCellLocationChanged(location: CellLocation) {
        phoneStateReceiverImpl.onCellLocationChanged(location)
    }

    override fun onDataActivity(direction: Int) {
        phoneStateReceiverImpl.onDataActivity(direction)
    }

    fun onDataConnectionStateChanged(state: Int) {
        phoneStateReceiverImpl.onDataConnectionStateChanged(state)
    }

    /**
     * This is the data connection callback the framework invokes. It forwards both values and also
     * logs the network type under the impl's tag.
     */
    override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
        phoneStateReceiverImpl.onDataConnectionStateChanged(state, networkType)
        Log.d("PhoneStateReceiverImpl", "onDataConnectionStateChanged networkType = " + networkType)
    }

    override fun onMessageWaitingIndicatorChanged(mwi: Boolean) {
        phoneStateReceiverImpl.onMessageWaitingIndicatorChanged(mwi)
    }

    fun onSignalStrengthChanged(asu: Int) {
        phoneStateReceiverImpl.onSignalStrengthChanged(asu)
    }

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
        phoneStateReceiverImpl.onSignalStrengthsChanged(signalStrength)
    }

    /**
     * The in-prefixed hooks forward to the impl's in-prefixed methods of the same name. Unlike the
     * framework overrides, several of them accept null values.
     */
    protected fun inCellLocationChanged(location: CellLocation?) {
        phoneStateReceiverImpl.inCellLocationChanged(location)
    }

    protected fun inDataActivity(direction: Int) {
        phoneStateReceiverImpl.inDataActivity(direction)
    }

    protected fun inDataConnectionStateChanged(state: Int) {
        phoneStateReceiverImpl.inDataConnectionStateChanged(state)
    }

    protected fun inServiceStateChanged(state: ServiceState?) {
        phoneStateReceiverImpl.inServiceStateChanged(state)
    }

    protected fun inSignalStrengthChanged(asu: Int) {
        phoneStateReceiverImpl.inSignalStrengthChanged(asu)
    }

    protected fun inSignalStrengthsChanged(signalStrength: SignalStrength?) {
        phoneStateReceiverImpl.inSignalStrengthsChanged(signalStrength)
    }

    protected fun inCallForwardingIndicatorChanged(cfi: Boolean) {
        phoneStateReceiverImpl.inCallForwardingIndicatorChanged(cfi)
    }

    protected fun inCallStateChanged(state: Int, incomingNumber: String?) {
        phoneStateReceiverImpl.inCallStateChanged(state, incomingNumber)
    }

    protected fun inMessageWaitingIndicatorChanged(mwi: Boolean) {
        phoneStateReceiverImpl.inMessageWaitingIndicatorChanged(mwi);
    }

    override fun onServiceStateChanged(serviceState: ServiceState) {
        phoneStateReceiverImpl.onServiceStateChanged(serviceState)
    }

    /**
     * The API 31 call state callback carries no phone number, so the impl's two-argument method
     * receives an empty string in that slot.
     */
    override fun onCallStateChanged(state: Int) {
        phoneStateReceiverImpl.onCallStateChanged(state, "")
    }

    /**
     * Registers this instance with the telephony manager and returns that manager's Boolean
     * unchanged.
     */
    override fun listen() : Boolean {
        return OsObjects.factory().telephonyMgr().listen(this)
    }

    /**
     * Passes the same instance that listen registered, so the manager can match and remove that
     * registration.
     */
    override fun unListen(): Boolean {
        return OsObjects.factory().telephonyMgr().unListen(this)
    }

}
