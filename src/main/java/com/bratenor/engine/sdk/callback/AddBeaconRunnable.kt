package com.bratenor.engine.sdk.callback

import com.bratenor.engine.sdk.SdkClient
import com.bratenor.engine.sdk.SdkEventsHandler
import com.bratenor.engine.sdk.action.SdkDirectRunnable
import com.bratenor.sdk.common.WeFiSdkClientIdentity

import welbefen.database.DataModule
import welbefen.database.entity.BeaconEntity

class AddBeaconRunnable(clientIdent: WeFiSdkClientIdentity?,
                        callback: SdkEventsHandler?,
                        private val content: String,
                        private val filenamePrefix: String) : SdkDirectRunnable(clientIdent, callback) {

    /**
     * Writes one BeaconEntity built from content and filenamePrefix through the beacon DAO, on the
     * thread that runs activate.
     */
    override fun activate(clnt: SdkClient, clntId: WeFiSdkClientIdentity) {
        DataModule.getDataModuleInstance().getDatabaseInstance().getBeaconDao().create(BeaconEntity(content, filenamePrefix))
    }

    override fun nullCallbackAllowed(): Boolean {
        return false
    }
}
