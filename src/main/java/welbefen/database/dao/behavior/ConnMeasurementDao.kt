/*
 * Adds three update methods to the behavior measurement DAO contract: two find rows by creation
 * time and one by an age limit on lastAction.
 */
package welbefen.database.dao.behavior

import androidx.room.Dao

import com.bratenor.hessian.THesResult

import welbefen.database.enums.BehaviorProcessedStatus

@Dao
interface ConnMeasurementDao<T>  : BehaviorMeasurementsBaseDao<T> {

    fun recordHessianResult(crTmLc : Long, hessianResult: THesResult, timeStamp: Long, exceptionMessage: String)
    fun markProcessedByTime(crTmLc : Long, processed: BehaviorProcessedStatus, timeStamp: Long, exceptionMessage: String)
    /**
     * These three have no default body, so each implementing DAO must supply its own query.
     */
    fun markWaitingBeforeTimestamp(maxTimestamp : Long, newTimestamp : Long, newStatus : BehaviorProcessedStatus)
}
