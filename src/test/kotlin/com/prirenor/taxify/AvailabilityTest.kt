/*
 * Tests the availability switch on MainActivity: going available uploads the profile and a status
 * of 1, stores that status and starts MyForegroundService, while going busy writes 0 and stops the
 * service. Other cases cover an incomplete profile, a missing server folder, an unreachable
 * server, GPS off, a restart from the stored status, the service's notification and the foreground
 * check. Each test sets up the driver before building MainActivity, then polls with idleUntil
 * because the uploads finish on the app's own threads.
 */
package com.prirenor.taxify

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import com.prirenor.taxify.broadcast.CheckServiceReceiver
import com.prirenor.taxify.services.MyForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AvailabilityTest : AppTest() {
    /**
     * nextStartedService pops the oldest recorded start, so each call checks one start; tests
     * clear the list first when only a later start should count.
     */
    private fun serviceStarted() = shadowOf(app).nextStartedService?.component?.className == MyForegroundService::class.java.name

    private fun noDialogShowing() = ShadowDialog.getShownDialogs().none { it.isShowing }

    private fun serviceStopped() = shadowOf(app).nextStoppedService?.component?.className == MyForegroundService::class.java.name

    @Test
    fun goingAvailableSendsTheProfileAndStartsTheService() {
        driver()
        val activity = main()
        // Drops any start recorded while MainActivity was being built, so serviceStarted below
        // sees only the start the switch causes.
        shadowOf(app).clearStartedServices()
        activity.binding.swDisponibilidad.performClick()
        assertTrue(idleUntil { onServer(".status").exists() && onServer(".price").exists() })
        assertEquals(listOf("v_name", "v_lastname", "v_price", "1"),
            listOf(".name", ".last_name", ".price", ".status").map { onServer(it).readText() })
        assertTrue(idleUntil { prefs.getString("status", null) == "1" })
        assertEquals("Disponible", activity.binding.tvStatus.text.toString())
        assertTrue(serviceStarted())
    }

    @Test
    fun goingAvailableWithAnIncompleteProfileTurnsBackOff() {
        driver("0", "name", "lastname", "price")
        val activity = main()
        activity.binding.swDisponibilidad.performClick()
        assertTrue(toastShown("Su perfil esta incompleto"))
        assertFalse(activity.binding.swDisponibilidad.isChecked)
        assertFalse(onServer(".status").exists() && onServer(".status").readText() == "1")
    }

    @Test
    fun goingAvailableWithNoFolderOnTheServerOpensTheProfileDialog() {
        driver()
        val activity = main()
        // An empty name resolves to the driver's own folder, so this deletes it after MainActivity
        // has already started.
        onServer("").deleteRecursively()
        activity.binding.swDisponibilidad.performClick()
        assertTrue(dialogShows("Introduce tus datos personales"))
        tap("Cancelar")
        assertTrue(noDialogShowing())
    }

    @Test
    fun anUnreachableServerLeavesNoProgressShowing() {
        driver()
        val activity = main()
        // Removes the entire server copy, not just the driver's folder, which is the unreachable
        // case this test is named for.
        server.deleteRecursively()
        // Going available, then busy: each shows its progress dialog, which must then close.
        repeat(2) {
            // Counting the dialogs shown so far lets each round detect its own new progress
            // dialog, even though earlier dialogs stay in the list.
            val shown = ShadowDialog.getShownDialogs().size
            activity.binding.swDisponibilidad.performClick()
            assertTrue(idleUntil { ShadowDialog.getShownDialogs().size > shown } && idleUntil { noDialogShowing() })
        }
    }

    @Test
    fun withLocationOffTheSwitchFollowsTheLocationOnReturn() {
        driver()
        gps(false)
        val activity = main()
        activity.binding.swDisponibilidad.performClick()
        assertTrue(dialogShows("Activar ubicación"))
        tap("Configuración de ubicación")
        val settings = shadowOf(activity).nextStartedActivityForResult
        // The first result arrives with GPS still off, so the switch must stay off and the toast
        // must show.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertTrue(toastShown("La ubicacion es necesaria para realizar esta accion"))
        assertFalse(activity.binding.swDisponibilidad.isChecked)
        gps(true)
        // The same cancelled result with GPS now on turns the switch on, so the activity checks
        // the provider rather than the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.binding.swDisponibilidad.isChecked)
        assertTrue(idleUntil { prefs.getString("status", null) == "1" })
    }

    @Test
    fun goingBusySetsStatusZeroAndStopsTheService() {
        driver("1")
        val activity = main()
        // Waits for the startup upload of status 1, so that the busy upload that follows is the
        // last one to write .status.
        assertTrue(idleUntil { onServer(".status").exists() })
        shadowOf(app).clearStartedServices()
        activity.binding.swDisponibilidad.performClick()
        assertTrue(idleUntil { onServer(".status").readText() == "0" && prefs.getString("status", null) == "0" })
        assertEquals("Ocupado", activity.binding.tvStatus.text.toString())
        assertTrue(serviceStopped())
    }

    @Test
    fun restartWithStatusOneIsAvailableAndStartsTheServiceAgain() {
        driver("1")
        val activity = main()
        assertEquals("Disponible", activity.binding.tvStatus.text.toString())
        assertTrue(activity.binding.swDisponibilidad.isChecked)
        assertTrue(serviceStarted())
        assertTrue(idleUntil { onServer(".status").exists() && onServer(".status").readText() == "1" })
    }

    @Test
    fun restartOtherwiseIsBusyAndSetsTheServersStatusToZero() {
        // An empty stored status, with the server holding 1, is the case that must come up busy.
        driver("")
        onServer(".status").writeText("1")
        val activity = main()
        assertEquals("Ocupado", activity.binding.tvStatus.text.toString())
        assertTrue(idleUntil { onServer(".status").readText() == "0" })
        assertTrue(serviceStopped())
    }

    @Test
    fun serviceShowsItsNotificationAndTheAlarmsBroadcastStartsIt() {
        // Drives the service's lifecycle directly, with flags 0 and startId 1, without going
        // through the activity.
        val service = Robolectric.buildService(MyForegroundService::class.java).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).lastForegroundNotification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(1, app.getSystemService(NotificationManager::class.java).notificationChannels.size)
        app.sendBroadcast(Intent(app, CheckServiceReceiver::class.java))
        assertTrue(idleUntil { serviceStarted() })
    }

    @Test
    fun appIsInForegroundOnlyWhileItsActivityIsOnTop() {
        driver()
        val activity = main()
        // Fakes the running task list so that isAppInForeground sees the given component on top.
        fun top(component: ComponentName): Boolean {
            shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(
                listOf(ActivityManager.RunningTaskInfo().apply { topActivity = component }))
            return activity.isAppInForeground(app)
        }
        assertTrue(top(ComponentName(app, MainActivity::class.java)))
        assertFalse(top(ComponentName("com.android.launcher", "Launcher")))
    }
}
