/*
 * Closes the stream passed in by calling close on it directly.
 */
package com.prirenor.taxify

import java.io.InputStream

fun closeCarPicStream(streamCarPic: InputStream) {
    streamCarPic.close()
}
