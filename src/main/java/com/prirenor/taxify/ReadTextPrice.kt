package com.prirenor.taxify

import com.nerox.client.Tfprotocol

/**
 * Streams the .price file under activity.path into a TextPriceOutputStream, or hands off to
 * getTextPrice.
 */
fun readTextPrice(tfprotocol: Tfprotocol, activity: MainActivity) {
    try {
        tfprotocol.connect()
        if (tfprotocol.isConnect) {
            tfprotocol.sdownCommand("${activity.path}/.price", TextPriceOutputStream(activity), 3) } else {
            activity.runOnUiThread {
                activity.getTextPrice()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
