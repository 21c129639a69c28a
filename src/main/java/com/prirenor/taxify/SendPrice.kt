/*
 * Sends a price stream to a file under activity.path over Tfprotocol, connecting first and
 * disconnecting at the end. If the upload returns DISCONNECTED or throws, the connection is
 * dropped and activity.uploadPrice() is called. A refused connection produces a short error toast.
 */
package com.prirenor.taxify

import android.widget.Toast
import com.nerox.client.Tfprotocol
import com.nerox.client.misc.StatusServer
import java.io.InputStream

internal fun sendPrice(
    tfprotocol: Tfprotocol,
    activity: MainActivity,
    streamPrice: InputStream,
) {

    try {
        tfprotocol.connect()
        if (tfprotocol.isConnect()) {
            try {
                // The target is "${activity.path}/.price"; only a DISCONNECTED status is treated
                // as failure here.
                if (tfprotocol.supCommand(
                        "${activity.path}/.price",
                        streamPrice,
                        3
                    ).equals(StatusServer.DISCONNECTED)
                ) {
                    tfprotocol.disconnect()
                    activity.uploadPrice()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                tfprotocol.disconnect()
                // Exceptions from the upload take the same fallback as a DISCONNECTED result.
                activity.uploadPrice()
            }
        } else {
            activity.runOnUiThread {
                Toast.makeText(
                    activity.binding.root.context,
                    "Error al conectarse",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // This runs even after the fallback, so disconnect can be called twice in one call.
        tfprotocol.disconnect()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
