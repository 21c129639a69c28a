/*
 * Runs activity.uploadPerPic; apply only sets the activity as receiver.
 */
package com.prirenor.taxify

fun uploadPerPicStep(activity: MainActivity) {
    activity.apply {
        uploadPerPic()
    }
}
