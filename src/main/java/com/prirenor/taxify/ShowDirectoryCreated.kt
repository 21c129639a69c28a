/*
 * Posts a short success toast through runOnUiThread, so any thread may call it.
 */
package com.prirenor.taxify

import android.widget.Toast

fun showDirectoryCreated(activity: MainActivity) {
    activity.runOnUiThread {
        Toast.makeText(
            activity.binding.root.context,
            "Directorio creado.",
            Toast.LENGTH_SHORT
        ).show()
    }
}
