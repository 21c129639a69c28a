/*
 * Base for the app's Robolectric tests: before each test it points the client at a new copy of the
 * server folder and enables GPS. Helpers store a driver in the "taxify" preferences, find that
 * driver's files on the server, build MainActivity and poll the main looper for toasts or dialog
 * texts, so tests arrange preferences and files before calling main().
 */
package com.prirenor.taxify

import android.content.Context
import android.graphics.Bitmap
import android.location.LocationManager
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A driver's app against a fresh copy of the stand-in server. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Doubles as the name of the driver's folder on the server, which onServer resolves under.
     */
    val phone = "+5351234567"
    lateinit var server: File
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("taxify", Context.MODE_PRIVATE)

    @Before
    fun freshServerAndGps() {
        server = freshServer()
        gps(true)
    }

    fun gps(on: Boolean) {
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
    }

    fun onServer(name: String) = File(server, "$phone/$name")

    /** Stores a registered driver, with a whole profile unless told otherwise. */
    fun driver(status: String = "0", vararg fields: String = arrayOf("name", "lastname", "price", "per_pic", "car_pic")) {
        File(server, phone).mkdir()
        val editor = prefs.edit().putString("phone", phone).putString("status", status)
        // Picture fields get a Base64 PNG of a 4×4 bitmap and others get "v_" plus the field name,
        // so price becomes "v_price", the text AvailabilityTest expects on the server.
        for (field in fields) editor.putString(field, if (field.endsWith("_pic")) picture() else "v_$field")
        editor.commit()
    }

    fun picture(): String {
        val bytes = ByteArrayOutputStream()
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes)
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)
    }

    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun toastShown(text: String) = idleUntil { ShadowToast.showedToast(text) }

    fun dialogShows(text: String) = idleUntil { latestDialog()?.let { texts(it.window!!.decorView).contains(text) } == true }
}
