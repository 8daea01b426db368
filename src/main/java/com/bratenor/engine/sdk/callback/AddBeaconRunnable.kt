package com.bratenor.engine.sdk.callback

import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.bratenor.engine.sdk.SdkClient
import com.bratenor.engine.sdk.SdkEventsHandler
import com.bratenor.engine.sdk.action.SdkDirectRunnable
import com.bratenor.engine.workers.BeaconWorker
import com.bratenor.infra.SingleWeFiApp
import com.bratenor.sdk.common.WeFiSdkClientIdentity

import welbefen.database.DataModule
import welbefen.database.entity.BeaconEntity

class AddBeaconRunnable(clientIdent: WeFiSdkClientIdentity?,
                        callback: SdkEventsHandler?,
                        private val content: String,
                        private val filenamePrefix: String) : SdkDirectRunnable(clientIdent, callback) {

    /**
     * Writes one BeaconEntity built from content and filenamePrefix through the beacon DAO, on the
     * thread that runs activate, and has BeaconWorker upload the stored beacons (after a run that
     * may have read the table already).
     */
    override fun activate(clnt: SdkClient, clntId: WeFiSdkClientIdentity) {
        DataModule.getDataModuleInstance().getDatabaseInstance().getBeaconDao().create(BeaconEntity(content, filenamePrefix))
        try {
            WorkManager.getInstance(SingleWeFiApp.getInstance().App()).enqueueUniqueWork("BeaconWorker",
                    ExistingWorkPolicy.APPEND_OR_REPLACE, OneTimeWorkRequest.from(BeaconWorker::class.java))
        } catch (e: IllegalStateException) {
            Log.e("AddBeaconRunnable", "WorkManager not available: ${e.message}")
        }
    }

    override fun nullCallbackAllowed(): Boolean {
        return false
    }
}
