/*
 * Uploads the last-name stream to the .last_name file under the activity's path. If the server
 * reports DISCONNECTED or the send throws, the whole upload restarts through
 * activity.uploadLastName. A failed connect shows an error toast instead.
 */
package com.prirenor.taxify

import android.widget.Toast

import com.nerox.client.Tfprotocol
import com.nerox.client.misc.StatusServer

import java.io.InputStream

fun sendLastName(
    tfprotocol: Tfprotocol,
    activity: MainActivity,
    streamLastName: InputStream
) {
    try {
        tfprotocol.connect()
        if (tfprotocol.isConnect) {
            try {
                // Any status other than DISCONNECTED counts as finished and causes no retry.
                if (tfprotocol
                        .supCommand("${activity.path}/.last_name", streamLastName, 3)
                        .equals(StatusServer.DISCONNECTED)
                ) {
                    tfprotocol.disconnect()
                    activity.uploadLastName()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                tfprotocol.disconnect()
                activity.uploadLastName()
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
        // This runs on every path except an outer exception, so after a retry disconnect is called
        // a second time.
        tfprotocol.disconnect()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
