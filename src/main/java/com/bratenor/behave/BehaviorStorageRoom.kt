/*
 * Stores behavior measurements (wifi, cell, wimax, no-connection, events and device tags) as rows
 * in per-type repositories, then reads them back as Hessian session objects for upload. toDatabase
 * writes a measurement, either as a normal row or as a TEMPORARY row that the
 * loadXFromPreviousSession methods pick up again. readMeasurementsFromDatabase fills the caller's
 * lists from rows whose status is WAITING, passing sessions through a SessionAdjuster. Depending
 * on the app's behaviorDataSaveMode flag, each read row is then either marked with a processed
 * status or deleted. After an upload, recordHessianResult or updateStatus sets the status of the
 * sent wifi and cell rows, matched by creation time.
 */
package com.bratenor.behave

import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.bratenor.hessian.THesResult
import com.bratenor.infra.SingleWeFiApp
import com.bratenor.types.hes.TInetState
import com.bratenor.util.infra.TextUtil

import dtct.InetStateHistory

import welbefen.EntityFactory
import welbefen.database.RepositoryFactory
import welbefen.database.entity.behavior.BehaviorBaseEntity
import welbefen.database.entity.behavior.CellMeasurementEntity
import welbefen.database.entity.behavior.DeviceTagReportEntity
import welbefen.database.entity.behavior.EventEntity
import welbefen.database.entity.behavior.NoConnMeasurementEntity
import welbefen.database.entity.behavior.WifiMeasurementEntity
import welbefen.database.entity.behavior.WimaxMeasurementEntity
import welbefen.database.enums.BehaviorProcessedStatus
import welbefen.repository.base.BehaviorBaseRepository
import welbefen.repository.behavior.CellMeasurementRepositoryImpl
import welbefen.repository.behavior.DeviceTagReportRepositoryImpl
import welbefen.repository.behavior.EventRepositoryImpl
import welbefen.repository.behavior.NoConnMeasurementRepositoryImpl
import welbefen.repository.behavior.WifiMeasurementRepositoryImpl
import welbefen.repository.behavior.WimaxMeasurementRepositoryImpl

import wefi.cl.CellSession
import wefi.cl.DeviceTag
import wefi.cl.EventReq
import wefi.cl.NoConnSession
import wefi.cl.ReqBehaviorV10
import wefi.cl.WifiSession
import wefi.cl.WimaxSession

/**
 * Holds no fields; all state lives in the repository singletons and in the behaviorDataSaveMode
 * flag, so results depend on which rows earlier calls left in which status.
 */
object BehaviorStorageRoom
{
    // Works in two passes: rows marked INVALIDINETSTATE first get their inet state recomputed and
    // are reset to WAITING, then every WAITING row is converted. A failing row is marked
    // READFAILED and the loop continues; only errors outside the per-row try reach the outer
    // catch, which ends the pass.
    private fun readWifiMeasurements(wifiList: MutableList<WifiSession>, adjuster: SessionAdjuster) {
        try {
            // Updating measurements that have invalid inet state, with correction for ssid
            val result1 = WifiMeasurementRepositoryImpl.read()
                    .filter { x -> (x as WifiMeasurementEntity).processed == BehaviorProcessedStatus.INVALIDINETSTATE }
            for (wifiMeasurementEntity in result1)
            {
                val currEntity = wifiMeasurementEntity as WifiMeasurementEntity
                // The status is set before replaceInetState so that the single update call stores
                // both changes.
                currEntity.processed = BehaviorProcessedStatus.WAITING

                replaceInetState(currEntity)
                WifiMeasurementRepositoryImpl.update(currEntity)
            }

            // The repository is read again rather than reusing result1, so the rows just reset to
            // WAITING are included in this same call.
            val result = WifiMeasurementRepositoryImpl.read()
                                                      .filter { x -> (x as WifiMeasurementEntity).processed == BehaviorProcessedStatus.WAITING }

            for (wifiMeasurementEntity in result)
            {
                val currMsr = wifiMeasurementEntity as WifiMeasurementEntity
                try
                {
                    val wifiMeasurement = WifiMeasurement.Create()
                    wifiMeasurement.fromEntity(currMsr)

                    // The adjuster runs on the measurement object before conversion, so its
                    // changes are carried into the Hessian session.
                    adjuster.AdjustWifiSession(wifiMeasurement)

                    // A null from ToHessian throws here and is handled by the inner catch, which
                    // marks the row READFAILED instead of adding it.
                    val sess = wifiMeasurement.ToHessian()!!
                    // The inet state is fixed a second time on the converted session, this time
                    // with the session's ssid as given, without the quote stripping done in
                    // replaceInetState.
                    sess.inetState = InetStateHistory.fixInetState(sess.ssid, sess.inetState)

                    val status =
                            BehaviorProcessedStatus.READSUCCESSED

                    wifiList.add(sess)

                    // In save mode the row is kept and marked READSUCCESSED by creation time;
                    // otherwise it is deleted, so a later read cannot pick it up again.
                    if (SingleWeFiApp.getInstance().behaviorDataSaveMode)
                    {
                        WifiMeasurementRepositoryImpl.markProcessedByTime(
                                withTime = currMsr.crTmLcl!!,
                                status = status
                                , message = "")
                    } else {
                        WifiMeasurementRepositoryImpl.delete(wifiMeasurementEntity)
                    }
                } catch (ex: Exception) {
                    // Because the elvis operator binds looser than +, the whole concatenation is
                    // the fallback: a non-null message is used as is; otherwise the text is the
                    // first two stack frames, each preceded by a newline. A trace with fewer than
                    // two frames makes the indexing throw, and that exception leaves through the
                    // outer catch.
                    val errMsg = ex.message ?: "\n" + ex.stackTrace[0] + "\n" + ex.stackTrace[1]
                    Log.d("BehaviorStorageRoom", "${ errMsg }")
                    // A null crTmLcl throws inside this catch, which also ends the loop through
                    // the outer catch.
                    WifiMeasurementRepositoryImpl.markProcessedByTime(currMsr.crTmLcl!!,
                                                     BehaviorProcessedStatus.READFAILED,
                                                     ex.message ?: "\n" + ex.stackTrace[0] + "\n" + ex.stackTrace[1])
                }
            }

        } catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }

    // A null ssid becomes the text "null" through toString, and a null stored state is treated as
    // INS_UNKNOWN before the lookup.
    private fun replaceInetState(msr: WifiMeasurementEntity)
    {
        val cleanSsid = TextUtil.removeDoubleQuotes(msr.ssid.toString())
        msr.tInetState = InetStateHistory.fixInetState(cleanSsid , msr.tInetState ?: TInetState.INS_UNKNOWN)
    }

    // Same per-row pattern as the wifi reader, but with a single pass and no inet-state
    // correction.
    private fun readCellMeasurements(cellList: MutableList<CellSession>, adjuster: SessionAdjuster) {
        try {
            val result = CellMeasurementRepositoryImpl.read()
                    .filter { x -> (x as CellMeasurementEntity).processed == BehaviorProcessedStatus.WAITING }

            for (cellMeasurementEntity in result) {
                val sourceEntity =  cellMeasurementEntity as CellMeasurementEntity
                try {
                    // apply returns the new measurement after fromEntity has filled it from the
                    // row.
                    val cellMeasurement = CellMeasurement.Create().apply { fromEntity(sourceEntity) }
                    adjuster.AdjustCellSession(cellMeasurement)
                    val converted = cellMeasurement.ToHessian()!!

                    cellList.add(converted)
                    if (SingleWeFiApp.getInstance().behaviorDataSaveMode)
                    {
                        CellMeasurementRepositoryImpl.markProcessedByTime(
                                withTime = sourceEntity.crTmLcl!!,
                                status = BehaviorProcessedStatus.READSUCCESSED
                                , message = "")
                    }
                    else
                    {
                        CellMeasurementRepositoryImpl.delete(cellMeasurementEntity)
                    }
                }
                catch (ex: Exception)
                {
                    CellMeasurementRepositoryImpl.markProcessedByTime(
                            withTime = sourceEntity.crTmLcl!!,
                            status = BehaviorProcessedStatus.READFAILED
                            , message = ex.message ?: "\n" + ex.stackTrace[0] + "\n" + ex.stackTrace[1])
                }
            }

        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }

    // Same per-row pattern as the cell reader, for no-connection sessions.
    private fun readNoConnMeasurements(sessList: MutableList<NoConnSession>, adjuster: SessionAdjuster) {
        try {
            val result = NoConnMeasurementRepositoryImpl.read()
                    .filter { x -> (x as NoConnMeasurementEntity).processed == BehaviorProcessedStatus.WAITING }

            for (msrEntity in result)
            {
                val sourceEntity =  msrEntity as NoConnMeasurementEntity
                try {
                    val msr = NoConnMeasurement.Create().apply { fromEntity(sourceEntity) }
                    adjuster.AdjustNoConnSession(msr)
                    val converted = msr.ToHessian()!!

                    sessList.add(converted)
                    if (SingleWeFiApp.getInstance().behaviorDataSaveMode)
                    {
                        NoConnMeasurementRepositoryImpl.markProcessedByTime(
                                withTime = sourceEntity.crTmLcl!!,
                                status = BehaviorProcessedStatus.READSUCCESSED
                                , message = "")
                    }
                    else
                    {
                        NoConnMeasurementRepositoryImpl.delete(msrEntity)
                    }
                }
                catch (ex: Exception)
                {
                    NoConnMeasurementRepositoryImpl.markProcessedByTime(
                            withTime = sourceEntity.crTmLcl!!,
                            status = BehaviorProcessedStatus.READFAILED
                            , message = ex.message ?: "\n" + ex.stackTrace[0] + "\n" + ex.stackTrace[1])
                }
            }

        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }

    // Events take no adjuster and are keyed by evTmLcl rather than crTmLcl, which is passed
    // without a null check.
    private fun readEventMeasurements(eventList: MutableList<EventReq>) {
        try {

            val result = EventRepositoryImpl.read()
                    .filter { x ->
                        (x as EventEntity).processed == BehaviorProcessedStatus.WAITING
                    }
            for (eventEntity2 in result) {

                val eventEntity = eventEntity2 as EventEntity
                try {
                    val toHessian = Event.Create().apply { fromEntity(eventEntity) }
                    val msg = toHessian.ToHessian()!!

                    eventList.add(msg)

                    if (SingleWeFiApp.getInstance().behaviorDataSaveMode) {
                        EventRepositoryImpl.markProcessedByTime(
                                withTime = eventEntity.evTmLcl,
                                status = BehaviorProcessedStatus.READSUCCESSED
                                , message = "")
                    } else {
                        EventRepositoryImpl.delete(eventEntity2)
                    }
                } catch (ex : Exception) {
                    EventRepositoryImpl.markProcessedByTime(
                        withTime = eventEntity.evTmLcl,
                        status = BehaviorProcessedStatus.READFAILED
                        , message = ex.message ?: "\n" + ex.stackTrace[0] + "\n" + ex.stackTrace[1])
                }
            }
        } catch (ex : Exception)
        {
            ex.printStackTrace()
        }
    }

    // Tag rows are deleted after a successful read whatever behaviorDataSaveMode says. A row that
    // fails conversion is neither marked nor deleted, so it stays WAITING and is tried again on
    // the next read.
    private fun readTagMeasurements(tagList: MutableList<DeviceTag>) {
        try {
            val result = DeviceTagReportRepositoryImpl.read()
                    .filter { x -> (x as DeviceTagReportEntity).processed == BehaviorProcessedStatus.WAITING }

            for (wifiMeasurementEntity in result) {
                val sourceEntity = wifiMeasurementEntity as DeviceTagReportEntity
                try {
                    val behMsg = DeviceTagReport.Create().apply { fromEntity(sourceEntity) }
                    val tag = behMsg.ToHessian()!!

                    tagList.add(tag)

                    DeviceTagReportRepositoryImpl.delete(wifiMeasurementEntity)
                } catch (ex :Exception) {
                }
            }

        } catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }

    // Unlike the other readers, a null crTmLcl does not throw; it is replaced by 0, so the status
    // update is keyed by time 0.
    private fun readWimaxMeasurements(wimaxList: MutableList<WimaxSession>, adjuster: SessionAdjuster) {
        try {
            val result = WimaxMeasurementRepositoryImpl.read()
                    .filter { x -> (x as WimaxMeasurementEntity).processed == BehaviorProcessedStatus.WAITING }

            for (wimaxMeasurementEntity in result) {
                val sourceEntity = wimaxMeasurementEntity as WimaxMeasurementEntity

                try {
                    val wimaxMeasurement = WimaxMeasurement.Create().apply { fromEntity(sourceEntity) }
                    // The adjuster runs on the measurement before it is converted, as for the
                    // other session types.
                    adjuster.AdjustWimaxSession(wimaxMeasurement)
                    val converted = wimaxMeasurement.ToHessian()!!

                    wimaxList.add(converted)

                    if (SingleWeFiApp.getInstance().behaviorDataSaveMode) {
                        WimaxMeasurementRepositoryImpl.markProcessedByTime(
                                withTime = sourceEntity.crTmLcl ?: 0,
                                status = BehaviorProcessedStatus.READSUCCESSED
                                , message = "")
                    } else {
                        WimaxMeasurementRepositoryImpl.delete(wimaxMeasurementEntity)
                    }
                } catch (ex: Exception) {
                    WimaxMeasurementRepositoryImpl.markProcessedByTime(
                            withTime = sourceEntity.crTmLcl ?: 0,
                            status = BehaviorProcessedStatus.READFAILED
                            , message = ex.message ?: "\n" + ex.stackTrace[0] + "\n" + ex.stackTrace[1])
                }

            }
        }
        catch (ex : Exception)
        {
            ex.printStackTrace()
        }
    }

    // Returns -1 when the item declines to be saved, when no entity or repository exists for its
    // type, or when any step throws; otherwise it returns the repository's create result widened
    // to Long. Steps run in a fixed order: fill the entity, set the temporary flags, preSave,
    // create, then postSave with the new id.
    fun toDatabase(msr: StorageItemDatabaseItf, tempEntry: Boolean) : Long {
        var ret = -1L
        try {
            if (msr.shouldSaveToDatabase(tempEntry)) {
                val entity: BehaviorBaseEntity? = EntityFactory.createEntity(msr.storageItemType)
                val repoFactory = RepositoryFactory.getRepository(msr.storageItemType)

                if (entity != null && repoFactory != null)
                {
                    msr.toEntity(entity)

                    // TEMPORARY rows are skipped by the WAITING filters in the readers and are
                    // read back through readTemp in the loadXFromPreviousSession methods.
                    if (tempEntry) {
                        entity.processed = BehaviorProcessedStatus.TEMPORARY
                        entity.tempEntry = true
                    }

                    msr.preSave(entity)
                    ret = repoFactory.create(entity).toLong()
                    msr.postSave(ret, entity)

                    // In behavior data save mode every recorded connection is shown on screen
                    if (!tempEntry && SingleWeFiApp.getInstance().behaviorDataSaveMode) {

                        if (entity is WifiMeasurementEntity) {

                            // A Toast has to be shown on the main thread, so the work is posted to
                            // the main looper's Handler instead of running on the caller's thread.
                            android.os.Handler(Looper.getMainLooper()).post(Runnable {
                                Log.d("BehaviorStorageRoom", "toDatabase: tempEntry: ${tempEntry}   type: ${msr.storageItemType}")

                                Toast.makeText(SingleWeFiApp.getInstance().App().applicationContext, "Recording connection. ssid ${entity.ssid}  inetstate: ${entity.tInetState}", Toast.LENGTH_LONG).show()
                            })
                        } else if (entity is CellMeasurementEntity) {
                            android.os.Handler(Looper.getMainLooper()).post(Runnable {
                                Log.d("BehaviorStorageRoom", "toDatabase: tempEntry: ${tempEntry}   type: ${msr.storageItemType}")

                                Toast.makeText(SingleWeFiApp.getInstance().App().applicationContext, "Recording connection. cell", Toast.LENGTH_LONG).show()
                            })
                        }
                    }
                }
            }
        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
        }
        return ret
    }

    // Writes the entity directly: there is no shouldSaveToDatabase check, no temporary flags, no
    // save hooks, and no catch, so exceptions reach the caller.
    fun toDatabase(behaviorBaseRepository :BehaviorBaseRepository<Any>, baseEntity :BehaviorBaseEntity) : Long
    {
        return behaviorBaseRepository.create(baseEntity).toLong()
    }

    /** Loads the temporary measurement left from the previous session, or a new empty one. */
    fun loadWifiFromPreviousSession(): WifiMeasurement?
    {
        // Although the return type is nullable, this method never returns null; without a
        // temporary row the result is a freshly created, unfilled measurement.
        val measurementEntity = WifiMeasurement.Create()
        val entity = WifiMeasurementRepositoryImpl.readTemp()

        if (entity != null)
        {
            measurementEntity.fromEntity(entity)
        }

        return measurementEntity
    }

    fun loadCellFromPreviousSession(): CellMeasurement?
    {
        // The initial null is replaced by Create before the return, so callers always get a
        // measurement.
        var result : CellMeasurement? = null

        val entity = CellMeasurementRepositoryImpl.readTemp()
        result = CellMeasurement.Create()

        if (entity != null)
        {
            result.fromEntity(entity)
        }

        return result
    }

    fun loadWimaxFromPreviousSession(): WimaxMeasurement?
    {
        // As with cell, the nullable return never carries null.
        var result : WimaxMeasurement? =null

        val entity = WimaxMeasurementRepositoryImpl.readTemp()
        result = WimaxMeasurement.Create()

        if (entity != null)
        {
            result.fromEntity(entity)
        }

        return result
    }

    fun loadNoConnFromPreviousSession(): NoConnMeasurement?
    {
        // A row is read only if readTemp finds one; the new measurement is returned either way.
        val entity = NoConnMeasurementRepositoryImpl.readTemp()
        val result = NoConnMeasurement.Create()

        if (entity != null)
        {
            result.fromEntity(entity)
        }

        return result
    }

    /** Records the upload result for the sent wifi and cell measurements. */
    fun recordHessianResult(messageV10: ReqBehaviorV10, tHesResult: THesResult, answer : String?)
    {
        // Null session arrays are treated as empty. Each sent session gets the raw result
        // recorded, then a status: HESSIANSUCCESS only for WF_HES_OK and HESSIANERROR for any
        // other result. For example, a failed upload of two wifi sessions and one cell session
        // marks all three rows HESSIANERROR, with the answer text as the message.
        try
        {
            (messageV10.wifiSessions ?: arrayOf<WifiSession>()).forEach {

                WifiMeasurementRepositoryImpl.recordHessianResult(withClime =  it.crTmLcl, result = tHesResult, answerText = answer ?: "")
                WifiMeasurementRepositoryImpl.markProcessedByTime(withTime = it.crTmLcl
                        , status = if (tHesResult == THesResult.WF_HES_OK) BehaviorProcessedStatus.HESSIANSUCCESS else BehaviorProcessedStatus.HESSIANERROR
                        , message = answer ?: "")
            }


            (messageV10.cellSessions ?: arrayOf<CellSession>()).forEach {

                CellMeasurementRepositoryImpl.recordHessianResult(withClime =  it.crTmLcl, result = tHesResult, answerText = answer ?: "")
                CellMeasurementRepositoryImpl.markProcessedByTime(withTime = it.crTmLcl
                        , status =  if (tHesResult == THesResult.WF_HES_OK) BehaviorProcessedStatus.HESSIANSUCCESS else BehaviorProcessedStatus.HESSIANERROR
                        , message = answer ?: "")
            }
        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }

    // @JvmOverloads adds a Java overload without failMessage. This method has no try/catch, so
    // repository errors reach the caller, unlike recordHessianResult. Only wifi and cell rows are
    // updated.
    @JvmOverloads
    fun updateStatus(messageV10: ReqBehaviorV10, behaviorProcessedStatus: BehaviorProcessedStatus, failMessage : String = "")
    {
        (messageV10.wifiSessions ?: arrayOf<WifiSession>()).forEach {

            WifiMeasurementRepositoryImpl.markProcessedByTime(withTime = it.crTmLcl
                    , status = behaviorProcessedStatus
                    , message = failMessage)
        }


        (messageV10.cellSessions ?: arrayOf<CellSession>()).forEach {


            CellMeasurementRepositoryImpl.markProcessedByTime(withTime = it.crTmLcl
                    , status = behaviorProcessedStatus
                    , message = failMessage)
        }
    }

    // Resets one wifi row, found by creation time, to WAITING so that the next
    // readMeasurementsFromDatabase call includes it again.
    fun forceSend(createClime: Long)
    {
        val crItem = WifiMeasurementRepositoryImpl.readSingle(createClime) as WifiMeasurementEntity?

        if (crItem != null) {
            crItem.processed = BehaviorProcessedStatus.WAITING
        }
        WifiMeasurementRepositoryImpl.update(crItem)
    }

    // The lists are cleared first, so afterwards they hold only what this call read. Each reader
    // catches its own errors, so a failure in one type does not stop the types read after it.
    fun readMeasurementsFromDatabase(wifiMsrList: MutableList<WifiSession>
                                     , cellSessList: MutableList<CellSession>
                                     , wimaxSessList: MutableList<WimaxSession>
                                     , noConnSessList: MutableList<NoConnSession>
                                     , eventList: MutableList<EventReq>
                                     , tagList: MutableList<DeviceTag>, adjuster: SessionAdjuster)
    {
        wifiMsrList.clear()
        cellSessList.clear()
        wimaxSessList.clear()
        noConnSessList.clear()
        eventList.clear()
        tagList.clear()
        // Wifi is read first; its correction pass returns INVALIDINETSTATE rows to WAITING before
        // they are converted in the same call.
        readWifiMeasurements(wifiMsrList, adjuster)
        readCellMeasurements(cellSessList, adjuster)
        readWimaxMeasurements(wimaxSessList, adjuster)
        readNoConnMeasurements(noConnSessList, adjuster)
        readEventMeasurements(eventList)
        readTagMeasurements(tagList)
    }

    // Sums the non-temporary row counts of all six repositories, which include rows already marked
    // processed but not deleted.
    fun countNonTemps(): Int {
        return CellMeasurementRepositoryImpl.countNonTemps()
                .plus(DeviceTagReportRepositoryImpl.countNonTemps())
                .plus(EventRepositoryImpl.countNonTemps())
                .plus(NoConnMeasurementRepositoryImpl.countNonTemps())
                .plus(WifiMeasurementRepositoryImpl.countNonTemps())
                .plus(WimaxMeasurementRepositoryImpl.countNonTemps())
    }

    // Returns a fixed value and touches no storage.
    fun saveAllToDatabase(): Boolean {
        return true
    }

    // Returns a fixed value and touches no storage.
    fun saveAllToFile(): Boolean {
        return false
    }
}
