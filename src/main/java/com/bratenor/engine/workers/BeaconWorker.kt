/*
 * WorkManager job that drains stored beacons: it reads all beacon rows, passes each row's content
 * and filename prefix to BeakonSender, then deletes that row. It returns success in every case, so
 * WorkManager never retries it.
 */
package com.bratenor.engine.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bratenor.engine.beakon.BeakonSender
import welbefen.database.DataModule

class BeaconWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        DataModule.getDataModuleInstance().getDatabaseInstance().getBeaconDao().read().forEach { beaconEntity ->
            BeakonSender.instance.sendBeakon(context, BeakonSender.Beakon(beaconEntity.content, beaconEntity.filenamePrefix))
            DataModule.getDataModuleInstance().getDatabaseInstance().getBeaconDao().delete(beaconEntity)
        }
        return Result.success()
    }
}
