/*
 * Keeps one stored internet state per Wi-Fi SSID and serves it back in place of a freshly detected
 * state. Detector results enter through recordInetState, which maps them to TInetState, then
 * creates or updates the stored entity under ordered rules. It then rereads the stored value and
 * copies it into the Wi-Fi measurement records. fixInetState and previouslyBypassed only read that
 * stored entity. Every path strips double quotes from the SSID first, so quoted and unquoted names
 * share one record.
 */
package dtct

import android.util.Log
import com.bratenor.cpb.Cmn
import com.bratenor.engine.logic.SingleServiceContext
import com.bratenor.types.dtct.TServiceDetectorResult
import com.bratenor.types.hes.TInetState
import com.bratenor.util.infra.TextUtil
import welbefen.database.entity.behavior.InetStateHistoryEntity
import welbefen.repository.behavior.InetStateHistoryRepositoryImpl
import welbefen.repository.behavior.WifiMeasurementRepositoryImpl

object InetStateHistory {
    private const val LOG_TAG = "InetStateHistory"

    private fun cleanUpInetStates() {
    }

    private fun cleanUpBypasses() {
    }


    /**
     * A null ssid is looked up as an empty string; the stored state wins, and currentInetstate
     * comes back unchanged only when nothing is stored.
     */
    fun fixInetState(ssid: String?, currentInetstate: TInetState): TInetState {
        return getPreviousInetState(ssid ?: "", currentInetstate)
    }

    /**
     * Byte form of the same lookup: it converts to the enum, resolves, and converts the result
     * back to a byte.
     */
    fun fixInetState(ssid: String?, currentInetstate: Byte): Byte {
        val tCurrentInetState = TInetState.FromByteToEnum(currentInetstate)
        return getPreviousInetState(ssid ?: "", tCurrentInetState).FromEnumToByte()
    }

    public fun recordInetState(ssid: String, tServiceDetectorResult: TServiceDetectorResult) {
        // Unknown detector results return here, so they never touch storage.
        if (tServiceDetectorResult == TServiceDetectorResult.WF_SERVICE_UNKNOWN) {
            return
        }

        // Any result outside the five listed maps to INS_UNKNOWN, which the other overload then
        // discards.
        val state = when (tServiceDetectorResult) {
            TServiceDetectorResult.WF_SERVICE_NO_INTERNET -> TInetState.INS_INET_UNAVAILABLE_NO_CAPTIVE
            TServiceDetectorResult.WF_SERVICE_INTERNET -> TInetState.INS_INET_AVAILABLE
            TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI -> TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_WEFI
            TServiceDetectorResult.WF_SERVICE_CAPTIVE -> TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_USER
            TServiceDetectorResult.WF_SERVICE_NO_INTERNET_CAPTIVE_BYPASSED_BY_WEFI -> TInetState.INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI
            else -> TInetState.INS_UNKNOWN
        }

        recordInetState(ssid, state)
    }

    public fun recordInetState(ssid: String?, inetState: TInetState) {

        // With a null ssid the current network's SSID is read from the app context.
        val innerSsid = TextUtil.removeDoubleQuotes(ssid ?: Cmn.currSSID(SingleServiceContext.getInstance().App()))

        // The literal text "null" and an empty name are both treated as no network, and nothing is
        // recorded.
        if (innerSsid == "null" || innerSsid == "") {
            return
        }

        // An unknown state never overwrites existing history.
        if (inetState == TInetState.INS_UNKNOWN) {
            return
        }

        val persitanceService = InetStateHistoryRepositoryImpl
        val currentInetStateEntity = persitanceService.readSingle(innerSsid)
        val currentInetState = currentInetStateEntity?.inetState

        Log.d(LOG_TAG, "recordInetState - ssid = $innerSsid ineState = $inetState currentInetState = $currentInetState")

        // Branches are tried in order, and at most one write happens; when no branch matches,
        // nothing is written and the stored timestamp stays as it was.
        if (currentInetStateEntity == null) {
            //first time that we record the inetState
            persitanceService.create(InetStateHistoryEntity(innerSsid, inetState, System.currentTimeMillis()))
        } else if (currentInetStateEntity.inetState == TInetState.INS_UNKNOWN) {
            //override because currently is unknown if available || captive  || unavailable
            persitanceService.update(InetStateHistoryEntity(innerSsid, inetState, System.currentTimeMillis()))
        } else if (currentInetStateEntity.inetState == TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_WEFI
                && !inetState.hasInternet()) {
            // Example: stored AVAILABLE_CAPTIVE_BY_WEFI plus a new state without internet stores
            // UNAVAILABLE_CAPTIVE_BY_WEFI, not the new state, so the by-WEFI marker survives while
            // availability flips.
            persitanceService.update(InetStateHistoryEntity(innerSsid, TInetState.INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI, System.currentTimeMillis()))
        } else if (currentInetStateEntity.inetState == TInetState.INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI
                && inetState.hasInternet()) {
            // The reverse case: a by-WEFI unavailable record becomes by-WEFI available once
            // internet is seen.
            persitanceService.update(InetStateHistoryEntity(innerSsid, TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_WEFI, System.currentTimeMillis()))
        } else if (currentInetStateEntity.inetState.hasInternet() != inetState.hasInternet()) {
            //override because currently if available is different from the detection
            persitanceService.update(InetStateHistoryEntity(innerSsid, inetState, System.currentTimeMillis()))
        }

        // Rereads after any write so the value passed on is what storage holds; a missing entry is
        // sent as INS_UNKNOWN.
        val updatedInetState = persitanceService.readSingle(innerSsid)?.inetState ?: TInetState.INS_UNKNOWN

        Log.d(LOG_TAG, "recordInetState - ssid = $innerSsid ineState = $inetState updatedInetState = $updatedInetState")

        // Measurement rows for this SSID receive the stored state, which can differ from
        // inetState.
        WifiMeasurementRepositoryImpl
                .updateTInetState(innerSsid, updatedInetState)
    }

    private fun getPreviousInetState(ssid: String, currentInetState: TInetState): TInetState {

        val innerSsid = TextUtil.removeDoubleQuotes(ssid)

        cleanUpInetStates()

        val previousInetState = InetStateHistoryRepositoryImpl.readSingle(innerSsid)?.inetState


        // History takes priority; the caller's state is used only when no entry exists.
        val result = previousInetState ?: currentInetState


        Log.e(LOG_TAG, "getPreviousInetState - innerSsid = $innerSsid result = $result")

        return result

    }

    public fun previouslyBypassed(ssid: String): Boolean {

        cleanUpBypasses()

        // Only these two by-WEFI states count as a bypass.
        val bypassedStates = listOf(TInetState.INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI, TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_WEFI)
        val innerSsid: String = TextUtil.removeDoubleQuotes(ssid)

        val previousInetState: TInetState? = InetStateHistoryRepositoryImpl.readSingle(innerSsid)?.inetState


        // A missing entry becomes INS_UNKNOWN, which is not in the list, so the answer is false.
        val bypass = bypassedStates.contains(previousInetState ?: TInetState.INS_UNKNOWN)


        return bypass
    }
}
