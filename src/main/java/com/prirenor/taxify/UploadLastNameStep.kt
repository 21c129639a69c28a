/*
 * Forwards to activity.uploadLastName; the value returned by apply is discarded.
 */
package com.prirenor.taxify

fun uploadLastNameStep(activity: MainActivity) {
    activity.apply {
        uploadLastName()
    }
}
