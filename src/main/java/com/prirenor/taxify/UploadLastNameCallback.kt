/*
 * Writes the server response, the protocol instance and the upload status to the debug log, and
 * does nothing else with them.
 */
package com.prirenor.taxify

import android.content.ContentValues.TAG
import android.util.Log

import com.nerox.client.Tfprotocol
import com.nerox.client.callbacks.ITfprotocolCallback
import com.nerox.client.misc.StatusInfo

class UploadLastNameCallback: ITfprotocolCallback {
    override fun responseServerCallback(status: StatusInfo) {
        Log.d(TAG, "responseServerCallback: $status") }

    override fun instanceTfProtocol(protocol: Tfprotocol) {
        Log.d(TAG, "instanceTfProtocol: $protocol") }

    override fun supCallback(sup: StatusInfo) {
        Log.d(TAG, "supCallback: $sup") }
}
