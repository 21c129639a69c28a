/*
 * Calls uploadName on the given activity, using apply for the receiver.
 */
package com.prirenor.taxify

fun uploadNameStep(activity: MainActivity) {
    activity.apply {
        uploadName()
    }
}
