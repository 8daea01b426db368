/*
 * Holds the counters and signal readings of one connection measurement as mutable properties, each
 * with a neutral default, and flattens them into name/value string pairs. The class is open and
 * extends MsrBaseEntity. asPairsList overrides the base version and puts the base pairs after its
 * own, so a caller gets this class's fields first and the inherited ones last. The Room ColumnInfo
 * annotation on one property ties the class to a Room table schema.
 */
package welbefen.database.entity.behavior

import androidx.room.ColumnInfo

import com.bratenor.types.hes.TActiveModeType
import com.bratenor.types.hes.TCandidateType
import com.bratenor.types.hes.TInetState

import welbefen.database.entity.MsrBaseEntity

import wefi.cl.CnrScan

/**
 * Every property has a default, so the class can be built with no arguments. Numbers start at
 * zero, Booleans at false, the three enum-typed properties at their UNKNOWN constant, and
 * bestCandidateGradeCnr at null. The ColumnInfo default of "0" gives the stored column a
 * database-side default, which reads back as false for rows inserted without a value for that
 * column.
 */
open class ConnMeasurementEntity(
    var activeMode: TActiveModeType? = TActiveModeType.AMT_UNKNOWN,
    var avgLinkSpeed: Int = 0,
    var avgRssi: Int = 0,
    var bestCandidateGradeCnr: CnrScan? = null,
    var bestCandidateType: TCandidateType? = TCandidateType.CND_UNKNOWN,
    var bw: Int = 0,
    var capexTrafficCost: Double = 0.0,
    var connectedGrade: Int = 0,
    @ColumnInfo(defaultValue = "0")
    var createExtraVirtualSessions: Boolean = false,
    var curRssi: Int = 0,
    var deviceSupports5g: Boolean = false,
    var disconnectReason: Byte = 0,
    var endAbsRx: Long = 0,
    var endAbsTx: Long = 0,
    var exitBer: Int = 0,
    var exitEcio: Int = 0,
    var exitLinkSpeed: Int = 0,
    var ignoreThis: Boolean = false,
    var incRx: Long = 0,
    var incTx: Long = 0,
    var latency: Int = 0,
    var maxBer: Int = 0,
    var maxLinkSpeed: Int = 0,
    var maxRssi: Int = 0,
    var maxRxThrpt: Long = 0,
    var maxRxThrptBytes: Long = 0,
    var maxTxThrpt: Long = 0,
    var maxTxThrptBytes: Long = 0,
    var mCapex: Double = 0.0,
    var minEcio: Int = 0,
    var minLinkSpeed: Int = 0,
    var minRssi: Int = 0,
    var mOpex: Double = 0.0,
    var mvalidRssiFound: Boolean = false,
    var mVirtual: Boolean = false,
    var negDeltaRx: Long = 0,
    var negDeltaTx: Long = 0,
    var opexTrafficCost: Double = 0.0,
    var opnNetworkId: Int = 0,
    var posDeltaRx: Long = 0,
    var posDeltaTx: Long = 0,
    var rx: Long = 0,
    var startAbsRx: Long = 0,
    var startAbsTx: Long = 0,
    var startBer: Int = 0,
    var startEcio: Int = 0,
    var startLinkSpeed: Int = 0,
    var startRssi: Int = 0,
    var thrptTimeMilli: Long = 0,
    var tInetState: TInetState? = TInetState.INS_UNKNOWN,
    var tx: Long = 0,
    var usedApi: Int = 0,
    var wAvgLatency: Int = 0,
    var wAvgRxThrpt: Long = 0,
    var wAvgTxThrpt: Long = 0,
    var wefiEngRx: Long = 0,
    var wefiEngTx: Long = 0,
    var wefiRx: Long = 0,
    var wefiTx: Long = 0
) : MsrBaseEntity() {
    // Each value is converted with toString, so a nullable property holding null becomes the text
    // "null" rather than an empty string. For example, a Double of 0.0 becomes "0.0" and a
    // disconnectReason byte of -1 becomes "-1". A new list is built on every call, and the pairs
    // keep the order written here.
    override fun asPairsList(): List<Pair<String, String>> {
        // The internet state appears under two keys: inetState holds its numeric form, while
        // tInetState holds the enum's own toString text, which is "null" when unset. The base list
        // is joined with plus, which does not merge or drop repeated names, so a name present in
        // both lists would appear twice.
        return listOf(
            "avgLinkSpeed" to avgLinkSpeed.toString(),
            "avgRssi" to avgRssi.toString(),
            "bestCandidateGradeCnr" to bestCandidateGradeCnr.toString(),
            "bestCandidateType" to bestCandidateType.toString(),
            "bw" to bw.toString(),
            "capexTrafficCost" to capexTrafficCost.toString(),
            "connectedGrade" to connectedGrade.toString(),

            "curRssi" to curRssi.toString(),
            "createExtraVirtualSessions" to (createExtraVirtualSessions.toString()),

            "deviceSupports5g" to deviceSupports5g.toString(),
            "disconnectReason" to disconnectReason.toString(),

            "endAbsRx" to endAbsRx.toString(),
            "endAbsTx" to endAbsTx.toString(),

            "exitBer" to exitBer.toString(),
            "exitEcio" to exitEcio.toString(),
            "exitLinkSpeed" to exitLinkSpeed.toString(),

            "ignoreThis" to (ignoreThis.toString()),

            "incRx " to incRx.toString(),
            "incTx " to incTx.toString(),

            // numeric value of the state, empty when the state is not set
            "inetState" to (tInetState?.FromEnumToInt()?.toString()
                ?: ""),
            "tInetState" to tInetState.toString(),

            "latency" to latency.toString(),

            "maxBer" to maxBer.toString(),
            "maxLinkSpeed" to maxLinkSpeed.toString(),
            "maxRssi" to maxRssi.toString(),
            "maxRxThrpt" to maxRxThrpt.toString(),
            "maxRxThrptBytes" to maxRxThrptBytes.toString(),
            "maxTxThrpt" to maxTxThrpt.toString(),
            "maxTxThrptBytes" to maxTxThrptBytes.toString(),
            "mCapex" to mCapex.toString(),
            "minEcio" to minEcio.toString(),
            "minLinkSpeed" to minLinkSpeed.toString(),

            "minRssi" to minRssi.toString(),
            "mOpex" to mOpex.toString(),
            "mvalidRssiFound" to mvalidRssiFound.toString(),
            "mVirtual" to mVirtual.toString(),

            "negDeltaRx" to negDeltaRx.toString(),
            "negDeltaTx" to negDeltaTx.toString(),

            "opexTrafficCost" to opexTrafficCost.toString(),
            "opnNetworkId" to opnNetworkId.toString(),

            "posDeltaRx" to posDeltaRx.toString(),
            "posDeltaTx" to posDeltaTx.toString(),

            "rx" to rx.toString(),

            "startAbsRx" to startAbsRx.toString(),
            "startAbsTx" to startAbsTx.toString(),
            "startBer" to startBer.toString(),
            "startEcio" to startEcio.toString(),
            "startLinkSpeed" to startLinkSpeed.toString(),
            "startRssi" to startRssi.toString(),

            "thrptTimeMilli" to thrptTimeMilli.toString(),

            "tx " to tx.toString(),

            "usedApi" to usedApi.toString(),

            "wAvgLatency" to wAvgLatency.toString(),
            "wAvgRxThrpt" to wAvgRxThrpt.toString(),
            "wAvgTxThrpt" to wAvgTxThrpt.toString(),
            "wefiEngRx" to wefiEngRx.toString(),
            "wefiEngTx" to wefiEngTx.toString(),
            "wefiRx" to wefiRx.toString(),
            "wefiTx" to wefiTx.toString()
        ) + super.asPairsList()
    }
}
