/*
 * Implements ITfprotocolCallback by logging each event it receives at debug level, with no other
 * effect on the upload.
 */
package com.prirenor.taxify

import android.content.ContentValues.TAG
import android.util.Log
import com.nerox.client.Tfprotocol
import com.nerox.client.callbacks.ITfprotocolCallback
import com.nerox.client.misc.StatusInfo

internal class UploadPerPicCallback : ITfprotocolCallback {
    override fun responseServerCallback(sInfo: StatusInfo) {
        // Each entry is prefixed with the callback's name to tell the events apart.
        Log.d(TAG, "responseServerCallback: $sInfo")
    }

    override fun instanceTfProtocol(tfProtocol: Tfprotocol) {
        Log.d(TAG, "instanceTfProtocol: $tfProtocol")
    }

    override fun supCallback(sup: StatusInfo) {
        Log.d(TAG, "supCallback: $sup")
    }
}
