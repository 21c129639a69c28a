/*
 * Handles name-related protocol events by writing each one to the debug log with a prefix naming
 * the event. A null status or instance is printed as "null".
 */
package com.prirenor.taxify

import android.content.ContentValues
import android.util.Log
import com.nerox.client.Tfprotocol
import com.nerox.client.callbacks.ITfprotocolCallback
import com.nerox.client.misc.StatusInfo

class GetTextNameCallback: ITfprotocolCallback {
    override fun responseServerCallback(info: StatusInfo?) {
        Log.d(ContentValues.TAG, "responseServerCallback: "+info)
    }

    override fun instanceTfProtocol(tfprotocol: Tfprotocol?) {
        Log.d(ContentValues.TAG, "instanceTfProtocol: "+tfprotocol)
    }

    override fun supCallback(sup: StatusInfo?) {
        Log.d(ContentValues.TAG, "supCallback: "+sup)
    }
}
