/*
 * Hands off to activity.uploadPrice; apply's returned activity goes unused.
 */
package com.prirenor.taxify

fun uploadPriceStep(activity: MainActivity) {
    activity.apply {
        uploadPrice()
    }
}
