/*
 * Tests the start screen's version check against the server's info/.version file. The right
 * version leads through the permission prompts to MainActivity and stores the terms and the
 * status, and any other version shows an alert that closes the app. An unreachable server offers
 * retry or close, and a missing version is tried again after a pause unless the splash has closed.
 */
package com.prirenor.taxify

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

class SplashActivityTest : AppTest() {
    private val version get() = File(server, "info/.version")

    /**
     * Counts the splash's download callbacks, logged under ContentValues.TAG with the
     * sdownCallback prefix, as version tries.
     */
    private fun versionTries() = ShadowLog.getLogsForTag(ContentValues.TAG).count { it.msg.startsWith("sdownCallback") }

    @Test
    fun rightVersionAsksPermissionsAndOpensMainStoringTermsAndStatus() {
        driver()
        File(server, "$phone/.status").writeText("1")
        assertTrue(launchApp() is MainActivity)
        // Granted only as the answer to the app's request.
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
        assertEquals(File(server, "info/.terms").readText(), prefs.getString("terms", null))
        assertTrue(idleUntil { prefs.getString("status", null) == "1" })
    }

    @Test
    fun otherVersionShowsAlertWhoseAceptarClosesTheApp() {
        // This differs from 1.0, the text the retry test writes to let the splash go on.
        File(server, "info/.version").writeText("1.1")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(dialogShows("ALERTA!"))
        tap("Aceptar")
        assertTrue(splash.isFinishing)
    }

    @Test
    fun unreachableServerOffersRetryAndClose() {
        server.deleteRecursively()
        val splash: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(dialogShows("Error de conexión"))
        assertTrue(dialogShows("Reintentar"))
        tap("Cerrar app")
        assertTrue(splash.isFinishing)
    }

    @Test
    fun missingVersionIsTriedAgainAfterAPause() {
        version.delete()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleFor(1000)
        assertEquals(1, versionTries())
        version.writeText("1.0")
        assertTrue(idleUntil { prefs.getString("terms", null) != null })
    }

    @Test
    fun missingVersionIsNotTriedAgainOnceTheSplashCloses() {
        version.delete()
        Robolectric.buildActivity(SplashActivity::class.java).setup().get().finish()
        // Four seconds outlasts the pause before a retry, so a second try would have been logged
        // by now.
        idleFor(4000)
        assertEquals(1, versionTries())
    }
}
