package welbefen.database.entity.behavior

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.bratenor.behave.LayerTwoConn
import com.bratenor.behave.TWeFiState
import com.bratenor.behave.WfMeasureFileMgr

@Entity(tableName = "IncompleteMeasurements")
data class IncompleteMeasurementsEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var apStart: Long = 0,
    var cellDecisionCounter:Int? = null,
    var cellSession: LayerTwoConn? = null,
    var measureFileMgr: WfMeasureFileMgr? = null,
    var weFiConnnectingStart: Long = 0,
    var weFiStartsConnectingAfterCellDecision: Boolean = false,
    var weFiShutDown: Boolean = false,
    var weFiState: TWeFiState = TWeFiState.EIdle,
    var wimaxSession: LayerTwoConn? = null,
    var weFiOwnTraffic: LayerTwoConn? = null,
    var wifiSession: LayerTwoConn? = null

): BehaviorBaseEntity(){
    /**
     * Each key comes from a property reference's name, so renaming a property also renames its
     * key.
     */
    override fun asPairsList(): List<Pair<String, String>> {
        // Nullable fields use Kotlin's Any?.toString, which turns null into the text "null". For
        // example, a missing cellDecisionCounter gives ("cellDecisionCounter", "null").
        val localPairs = mutableListOf(
            Pair(::id.name, id.toString()),
            Pair(::apStart.name, apStart.toString()),
            Pair(::cellDecisionCounter.name, cellDecisionCounter.toString()),
            Pair(::cellSession.name, cellSession.toString()),
            Pair(::measureFileMgr.name, measureFileMgr.toString()),
            Pair(::weFiConnnectingStart.name, weFiConnnectingStart.toString()),
            Pair(::weFiStartsConnectingAfterCellDecision.name, weFiStartsConnectingAfterCellDecision.toString()),
            Pair(::weFiShutDown.name, weFiShutDown.toString()),
            Pair(::weFiState.name, weFiState.toString()),
            Pair(::wimaxSession.name, wimaxSession.toString()),
            Pair(::weFiOwnTraffic.name, weFiOwnTraffic.toString()),
            Pair(::wifiSession.name, wifiSession.toString())
        )
        // The base-class pairs go after the twelve pairs of this class, so this entity's own
        // fields come first in the list.
        localPairs.addAll(super.asPairsList())
        return localPairs
    }
}
