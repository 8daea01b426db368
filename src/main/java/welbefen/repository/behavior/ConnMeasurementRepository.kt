package welbefen.repository.behavior

import com.bratenor.hessian.THesResult
import welbefen.database.dao.behavior.ConnMeasurementDao
import welbefen.database.enums.BehaviorProcessedStatus
import welbefen.repository.base.BehaviorBaseRepository

/**
 * Every method casts dao to ConnMeasurementDao, so an implementation whose dao is another
 * BehaviorBaseDao throws ClassCastException.
 */
interface ConnMeasurementRepository<T>: BehaviorBaseRepository<T> {
    fun markWaitingBeforeTimestamp(
        maxTimestamp: Long,
        newTimestamp: Long,
        newStatus: BehaviorProcessedStatus = BehaviorProcessedStatus.WAITING) = (dao as ConnMeasurementDao)
        .markWaitingBeforeTimestamp(maxTimestamp, newTimestamp, newStatus)

    /**
     * Rows are matched by creation time crTmLc, not by id; the processed time is taken at the
     * call.
     */
    fun markProcessedByTime(
        crTmLc: Long,
        processed: BehaviorProcessedStatus = BehaviorProcessedStatus.READSUCCESSED,
        exceptionMessage: String = ""
    ) = (dao as ConnMeasurementDao)
        .markProcessedByTime(crTmLc, processed, System.currentTimeMillis(), exceptionMessage)

    fun recordHessianResult(
        crTmLc: Long,
        hessianResult: THesResult,
        exceptionMessage: String = ""
    ) = (dao as ConnMeasurementDao)
        .recordHessianResult(crTmLc, hessianResult, System.currentTimeMillis(), exceptionMessage)
}
