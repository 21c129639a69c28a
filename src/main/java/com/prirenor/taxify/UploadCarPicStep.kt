/*
 * Delegates to activity.uploadCarPic; apply only scopes the call to the activity.
 */
package com.prirenor.taxify

fun uploadCarPicStep(activity: MainActivity) {
    activity.apply {
        uploadCarPic()
    }
}
