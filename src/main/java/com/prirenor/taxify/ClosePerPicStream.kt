/*
 * Closes the given stream; any IOException from close propagates to the caller.
 */
package com.prirenor.taxify

import java.io.InputStream

internal fun closePerPicStream(
    streamPerPic: InputStream
) {
    streamPerPic.close()
}
