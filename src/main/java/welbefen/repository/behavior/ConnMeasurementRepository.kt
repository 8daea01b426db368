/*
 * Extends the behavior repository with updates for connection measurement rows that match by time
 * rather than by id. Each method casts dao to ConnMeasurementDao, so an implementation whose dao
 * is not one fails with a ClassCastException. Update times are taken from the clock at the call.
 */
package welbefen.repository.behavior

import com.bratenor.hessian.THesResult
import welbefen.database.dao.behavior.ConnMeasurementDao
import welbefen.database.enums.BehaviorProcessedStatus
import welbefen.repository.base.BehaviorBaseRepository

interface ConnMeasurementRepository<T>: BehaviorBaseRepository<T> {
    /**
     * Passes both timestamps to the dao unchanged; the new status defaults to WAITING.
     */
    fun markWaitingBeforeTimestamp(
        maxTimestamp: Long,
        newTimestamp: Long,
        newStatus: BehaviorProcessedStatus = BehaviorProcessedStatus.WAITING) = (dao as ConnMeasurementDao<*>)
        .markWaitingBeforeTimestamp(maxTimestamp, newTimestamp, newStatus)

    /**
     * Rows are matched by creation time withTime, not by id; the processed time is taken at the
     * call.
     */
    fun markProcessedByTime(
        withTime: Long,
        status: BehaviorProcessedStatus = BehaviorProcessedStatus.READSUCCESSED,
        message: String = ""
    ) = (dao as ConnMeasurementDao<*>)
        .markProcessedByTime(withTime, status, System.currentTimeMillis(), message)

    /**
     * Stores the server result and answer text on the row matched by withClime, stamped with the
     * current time.
     */
    fun recordHessianResult(
        withClime: Long,
        result: THesResult,
        answerText: String = ""
    ) = (dao as ConnMeasurementDao<*>)
        .recordHessianResult(withClime, result, System.currentTimeMillis(), answerText)
}
