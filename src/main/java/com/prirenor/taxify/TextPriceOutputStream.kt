/*
 * Acts as a download target for the price. It saves the received bytes as text under the
 * activity's "price" preference, then refreshes its data on the UI thread.
 */
package com.prirenor.taxify

import java.io.OutputStream

class TextPriceOutputStream(private val activity: MainActivity) : OutputStream() {
    override fun write(b: Int) {
        TODO("Not yet implemented")
    }

    override fun write(b: ByteArray) {
        val price = String(b)
        activity.sharedPreferences.edit().putString(
            "price"
            , price).apply()
        activity.runOnUiThread {
            activity.getAllData()
        }
    }
}
