/*
 * Any broadcast it receives, whatever its intent, becomes a foreground start of
 * MyForegroundService, which then must call startForeground, as its onStartCommand does.
 */
package com.prirenor.taxify.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.prirenor.taxify.services.MyForegroundService

/**
 * Target of MainActivity's repeating alarm: starts MyForegroundService again.
 */
class CheckServiceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        ContextCompat.startForegroundService(context, Intent(context, MyForegroundService::class.java))
    }
}
