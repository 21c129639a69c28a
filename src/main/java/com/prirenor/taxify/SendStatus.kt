/*
 * Uploads the fixed text "1" to .status under activity.path over Tfprotocol. Any result other than
 * DISCONNECTED stores status "1" in shared preferences and checks the switch. DISCONNECTED or an
 * exception during the upload falls back to activity.uploadStatus(). Connection failures,
 * including exceptions thrown by connect itself, show an error toast.
 */
package com.prirenor.taxify

import android.widget.Toast
import com.nerox.client.Tfprotocol
import com.nerox.client.misc.StatusServer

internal fun sendStatus(tfprotocol: Tfprotocol,
                                   activity: MainActivity){
    val streamStatus = "1".byteInputStream()
    streamStatus.close()
    try {
        tfprotocol.connect()
        if(tfprotocol.isConnect()) {
            try {
                if(tfprotocol.supCommand("${activity.path}/.status",
                        streamStatus, 3
                    ).equals(StatusServer.DISCONNECTED)) {
                    tfprotocol.disconnect()
                    activity.uploadStatus()
                }else{
                    // The preference write and the switch update both run on the main thread,
                    // where views must be touched.
                    activity.runOnUiThread {
                        activity.sharedPreferences.edit().putString("status", "1").apply()
                        activity.switch.isChecked = true
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
                tfprotocol.disconnect()
                activity.uploadStatus()
            }
        }else {
            activity.runOnUiThread {
                Toast.makeText(activity.binding.root.context, "Error al conectarse",
                    Toast.LENGTH_SHORT).show()
            }

        }
        // Reached after both the success branch and the fallback, whenever no exception escapes.
        tfprotocol.disconnect()
    }catch (e: Exception){
        e.printStackTrace()
        // Unlike sendName and sendPrice, the outer catch also tells the user through a toast.
        activity.runOnUiThread {
            Toast.makeText(activity.binding.root.context, "Error al conectarse",
                Toast.LENGTH_SHORT).show()
        }
    }
}
