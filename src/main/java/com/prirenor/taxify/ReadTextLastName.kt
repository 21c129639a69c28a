/*
 * Downloads the remote ".last_name" file and saves its text under the "lastname" preference, then
 * refreshes the screen on the UI thread. The download writes into an anonymous OutputStream, and
 * its byte-array write does the saving. When the connection is not up, the code asks the activity
 * for the last name again. Exceptions are printed and dropped.
 */
package com.prirenor.taxify

import com.nerox.client.Tfprotocol
import java.io.OutputStream

fun MainActivity.readTextLastName(tfprotocol: Tfprotocol){
    try {
        tfprotocol.connect()
        if (tfprotocol.isConnect){
            tfprotocol.sdownCommand(path + "/.last_name",object: OutputStream() {
                override fun write(b: Int) {
                    TODO("Not yet implemented")
                }

                // Each array write is taken as the whole value, decoded with the default charset,
                // so a later write replaces the stored last name.
                override fun write(b: ByteArray) {
                    val lastName = String(b)
                    sharedPreferences.edit().putString("lastname",lastName).apply()
                    runOnUiThread {
                        getAllData()
                    }
                }
            },3)
        }else{
            runOnUiThread {
                getTextLastName()
            }
        }
    }catch (e: Exception){
        e.printStackTrace()
    }
}
