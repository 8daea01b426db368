/*
 * Tracks which behavior items have been sent. upsertList takes an outgoing ReqBehaviorV10 and
 * writes a send time for each wifi session and event in it, matched by action time. insertWrite
 * records a new or rewritten item with no send time. All access goes through a dao fetched from
 * the data module on each use. One eagerly built instance is shared through the companion.
 */
package welbefen.repository.behavior

import android.util.Log
import welbefen.database.DataModule
import welbefen.database.dao.behavior.BehaviorDataSentDao
import welbefen.database.entity.behavior.BehaviorDataSentEntity
import welbefen.repository.base.WeFiBaseRepositoryImpl
import wefi.cl.ReqBehaviorV10

class BehaviorDataSentRepositoryImpl :
    WeFiBaseRepositoryImpl<BehaviorDataSentEntity, BehaviorDataSentDao>(),
    BehaviorDataSentRepository {
    override val dao: BehaviorDataSentDao
        get() = DataModule.getDataModuleInstance().databaseInstance.behaviorDataSentDao


    fun upsertList(behaviorV10: ReqBehaviorV10) {
        // Read once before the loops, so every item in this request gets the same sentTime.
        val currentTime = System.currentTimeMillis()
        //WifiSessions
        behaviorV10.wifiSessions?.forEach {
            val createTime = it.crTmLcl
            val ssid = it.ssid
            val longt = it.location.longt
            val lat = it.location.lat
            val inetState = it.inetState
            val connectionMode = it.connectionMode
            BehaviorDataSentEntity(
                actionTime = createTime,
                sentTime = currentTime,
                sentAs = 1,
                longitude = longt,
                latitude = lat,
                netName = ssid,
                inetState = inetState.toInt(),
                connectionMode = connectionMode
            ).also { entity ->
                dao.updateSentTime(entity.actionTime, entity.sentTime!!, entity.sentAs!!)
                Log.e("Hessian", "BehaviorDataSentDao - Added $entity")
            }
        }
        //Events
        behaviorV10.eventList?.forEach {
            val createTime = it.evTmLcl
            val ssid = it.ssid
            BehaviorDataSentEntity(
                actionTime = createTime,
                sentTime = currentTime,
                sentAs = 2,
                netName = ssid
            ).also { entity ->
                dao.updateSentTime(entity.actionTime, entity.sentTime!!, entity.sentAs!!)
                Log.e("Hessian", "BehaviorDataSentDao - Added $entity")
            }
        }
    }

    fun insertWrite(
        ssid: String,
        actionTime: Long,
        inetState: Int,
        exceptionFlags: Int,
        connectionMode: Int,
        longt: Double?,
        lat: Double?
    ) {
        dao.getId(actionTime)
        // Looks up an existing row for this action time: when found, its id and savedTime are
        // kept; otherwise id is 0 and savedTime is now. For example, a row with id 7 saved at time
        // T keeps id 7 and T on rewrite, while sentTime is cleared to null.
        val entity = dao.getOld(actionTime)
        val idInt = entity?.id ?: 0
        val savedTime = entity?.savedTime ?: System.currentTimeMillis()
        upsert(
            BehaviorDataSentEntity(
                id = idInt,
                actionTime = actionTime,
                netName = ssid,
                longitude = longt,
                latitude = lat,
                savedTime = savedTime,
                sentTime = null,
                inetState = inetState,
                connectionMode = connectionMode
            )
        )
    }

    /**
     * A null result from the dao becomes an empty list.
     */
    override fun read(): List<BehaviorDataSentEntity> = dao.read().orEmpty()

    /**
     * Unlike read, a null from the dao is passed through as null.
     */
    fun readInverse(): List<BehaviorDataSentEntity>? = dao.readInverse()

    fun deleteAll() = dao.deleteAll()

    companion object {
        val instance = BehaviorDataSentRepositoryImpl()
    }
}
