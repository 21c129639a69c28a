/*
 * Each protocol callback overridden here (rename, server response, instance and upload) is only
 * written to the debug log and never acted on.
 */
package com.prirenor.taxify

import android.content.ContentValues.TAG
import android.util.Log

import com.nerox.client.Tfprotocol
import com.nerox.client.callbacks.ITfprotocolCallback
import com.nerox.client.misc.StatusInfo

class UploadCarPicCallback: ITfprotocolCallback {
    /**
     * Unlike the other callback classes, this one also overrides renamCallback.
     */
    override fun renamCallback(status: StatusInfo) {
        Log.d(TAG, "renamCallback: $status")
    }

    override fun responseServerCallback(status: StatusInfo) {
        Log.d(TAG, "responseServerCallback: $status") }

    override fun instanceTfProtocol(protocol: Tfprotocol) {
        Log.d(TAG, "instanceTfProtocol: $protocol") }

    override fun supCallback(sup: StatusInfo) {
        Log.d(TAG, "supCallback: $sup") }
}
