package com.prirenor.taxify

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nerox.client.Tfprotocol
import java.io.File
import java.nio.file.Files
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start: plays the phone's part (launcher, permission prompts) under Robolectric and
 * prints what the app shows, against a fresh copy of the stand-in server in stubs/server.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        freshServer()
        val activity = launchApp()
        idleFor(1000)
        println("Showing: ${activity.javaClass.simpleName}")
        latestDialog()?.let { println("Dialog: " + texts(it.window!!.decorView)) }
        println("Screen: " + texts(activity.window.decorView))
    }
}

/** Points the stand-in client at a fresh copy of stubs/server and returns that folder. */
fun freshServer(): File {
    val server = Files.createTempDirectory("tfserver").toFile()
    File("stubs/server").copyRecursively(server)
    System.setProperty(Tfprotocol.SERVER_DIR, server.path)
    return server
}

/** Runs the main thread's work, and waits for the app's own threads, until done() or timeout. */
fun idleUntil(timeout: Long = 10000, done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + timeout
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        if (System.currentTimeMillis() > deadline) return false
        Thread.sleep(20)
    }
}

fun idleFor(millis: Long) {
    idleUntil(millis) { false }
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)

/** view and every view under it, in order. */
fun views(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

/** The texts of the shown views under view, in order. */
fun texts(view: View): List<String> =
    views(view).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }.filter { it.isNotEmpty() }

/** Taps the shown view whose text is label, in the latest dialog, and runs what that posts. */
fun tap(label: String, root: View = latestDialog()!!.window!!.decorView): Boolean {
    val tapped = views(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == label && it.isShown }?.performClick() ?: false
    shadowOf(Looper.getMainLooper()).idle()
    return tapped
}

/**
 * Launches the launcher activity as a phone's launcher does, answers the permission prompts as a
 * user tapping Allow (and Aceptar on the app's reasons), and follows the activities that the app
 * starts, until MainActivity shows or the time is up. Returns the activity showing.
 */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    // The phone's permission database, which PermissionX reads to explain its requests.
    shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply { name = "android.permission-group.LOCATION" })
    shadowOf(app.packageManager).addPermissionInfo(PermissionInfo().apply {
        name = android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
        group = "android.permission-group.LOCATION"
    })
    var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    idleUntil(15000) {
        val started = shadowOf(app).nextStartedActivity
        if (started?.action == "android.content.pm.action.REQUEST_PERMISSIONS") {
            val names = started.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
            shadowOf(app).grantPermissions(*names)
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
        } else if (started != null) {
            activity = launch(started)
        }
        if (activity is SplashActivity && latestDialog()?.javaClass?.name?.startsWith("com.permissionx") == true) {
            tap("Aceptar")
        }
        activity is MainActivity
    }
    return activity
}

private fun launch(intent: Intent): Activity {
    println("Starting: ${intent.component!!.className}")
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}
