/*
 * Clears the user's remote status by uploading the single character "0", then mirrors that value
 * in local preferences. As a suspend extension on MainActivity, it reads the activity's path,
 * preferences and views, and it moves each view change onto the UI thread.
 */
package com.prirenor.taxify

import android.widget.Toast
import com.nerox.client.Tfprotocol
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Uploads "0" to the remote .status file. Preferences and the switch are reset on the main thread.
 * Any exception goes to deleteData() after a pause.
 */
suspend fun MainActivity.runDeleteData(tfprotocol: Tfprotocol) {
    try {
        tfprotocol.connect()
        if (tfprotocol.isConnect){
            val zeroInputStream: InputStream = ByteArrayInputStream("0".toByteArray())
            withContext(Dispatchers.IO) {
                zeroInputStream.close()
            }
            // The remote file name is the activity's path plus "/.status", so a path of "/users/a"
            // targets "/users/a/.status".
            if (tfprotocol.supCommand(this.path.plus("/.status"),zeroInputStream,3)){
                runOnUiThread {
                    // The stored "0" matches the uploaded value, so the preference and the remote
                    // file agree.
                    sharedPreferences.edit().putString("status","0").apply()
                    activate = false
                    switch.isChecked = activate
                    progressCancel.dismiss()
                }
            }
        }else {
            runOnUiThread {
                Toast.makeText(binding.root.context, "Error al conectarse", Toast.LENGTH_SHORT).show()
                progressCancel.dismiss()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // The pause suspends the coroutine instead of blocking the thread, and then control passes
        // to deleteData().
        delay(3000) // 3 segundos
        deleteData()
    }
}
