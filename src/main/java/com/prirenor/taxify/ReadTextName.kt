/*
 * Fetches the remote ".name" file through the protocol and stores the text it receives as the
 * "name" preference, then reloads all data on the UI thread. A failed connection falls back to the
 * activity's getTextName(), and any exception is only printed.
 */
package com.prirenor.taxify

import com.nerox.client.Tfprotocol
import java.io.OutputStream

fun MainActivity.readTextName(tfprotocol: Tfprotocol){
    try {
        tfprotocol.connect()
        if (tfprotocol.isConnect){
            tfprotocol.sdownCommand(path + "/.name",object: OutputStream() {
                override fun write(b: Int) {
                    TODO("Not yet implemented")
                }

                // The received array is turned into text as a whole and replaces any earlier
                // stored name.
                override fun write(b: ByteArray) {
                    val nameText = String(b)
                    sharedPreferences.edit().putString("name",nameText).apply()
                    runOnUiThread {
                        getAllData()
                    }
                }
            },3)
        }else{
            runOnUiThread {
                getTextName()
            }
        }
    }catch (e: Exception){
        e.printStackTrace()
    }
}
