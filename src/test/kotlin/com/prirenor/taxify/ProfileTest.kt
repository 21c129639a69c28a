/*
 * Tests the profile parts of MainActivity: the stored profile on screen, the profile dialog opened
 * by the edit menu item or by an incomplete profile, saving with missing fields, saving and
 * uploading, cancelling while available, picking pictures from camera or gallery, and the terms
 * dialog. Dialog fields are found in the latest dialog, and buttons are pressed by their label
 * with tap.
 */
package com.prirenor.taxify

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import com.prirenor.taxify.services.MyForegroundService
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class ProfileTest : AppTest() {
    /**
     * Clicking the edit item opens the profile dialog; field then finds that dialog's inputs
     * through latestDialog.
     */
    private fun edit(activity: MainActivity) {
        shadowOf(activity).clickMenuItem(R.id.editBtn)
        assertTrue(dialogShows("Introduce tus datos personales"))
    }

    private fun field(id: Int) = latestDialog()!!.findViewById<EditText>(id)

    @Test
    fun mainScreenShowsTheStoredProfile() {
        driver()
        val activity = main()
        with(activity.binding) {
            assertEquals(listOf(phone, "v_name", "v_lastname", "v_price", "Ocupado"),
                listOf(tvPhone, tvName, tvLastname, tvPrice, tvStatus).map { it.text.toString() })
            // shown casts to BitmapDrawable, so these calls also check that both stored pictures
            // were decoded into bitmaps.
            assertNotNull(shown(profileImage))
            assertNotNull(shown(carImage))
        }
        assertEquals(null, latestDialog())
    }

    @Test
    fun incompleteProfileOpensTheProfileDialog() {
        driver("0", "name", "lastname")
        main()
        assertTrue(dialogShows("Introduce tus datos personales"))
    }

    @Test
    fun saveWithAFieldOrPictureMissingAsksForAll() {
        // car_pic is left out, so one picture is missing while every text field is filled.
        driver("0", "name", "lastname", "price", "per_pic")
        edit(main())
        tap("Guardar")
        assertTrue(toastShown("Rellene todos los campos."))
        assertTrue(latestDialog() != null)
    }

    @Test
    fun saveStoresAndUploadsTheWholeProfile() {
        driver()
        val activity = main()
        edit(activity)
        field(R.id.editName).setText("Ana")
        field(R.id.editLastName).setText("Pérez")
        field(R.id.editPrice).setText("150")
        tap("Guardar")
        assertEquals("Ana", prefs.getString("name", null))
        assertEquals("Ana", activity.binding.tvName.text.toString())
        assertTrue(idleUntil { onServer("car_pic.jpeg").exists() && onServer("driver_pic.jpeg").exists() })
        assertEquals(listOf("Ana", "Pérez", "150"), listOf(".name", ".last_name", ".price").map { onServer(it).readText() })
        // 0xFF is the first byte of any JPEG file, so the car picture reached the server encoded
        // as JPEG.
        assertEquals(0xFF.toByte(), onServer("car_pic.jpeg").readBytes()[0])
    }

    @Test
    fun cancelRestartsTheServiceWhenItWasOn() {
        driver("1")
        val activity = main()
        shadowOf(app).clearStartedServices()
        edit(activity)
        // Opening the editor stops the service for a driver with status 1, and Cancelar starts it
        // again.
        assertEquals(MyForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        tap("Cancelar")
        assertEquals(MyForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun cameraAndGalleryPicturesShowAndAreSaved() {
        driver()
        val activity = main()
        edit(activity)
        val profile = latestDialog()!!
        // Each picture view maps to its two request codes in menu order: item 0 gives 1 or 2, the
        // camera codes, and item 1 gives 101 or 202, the gallery codes.
        for ((view, codes) in listOf(R.id.editImage to listOf(1, 101), R.id.editCar to listOf(2, 202))) {
            val image = profile.findViewById<ImageView>(view)
            for ((option, code) in codes.withIndex()) {
                // Keeps the bitmap shown before this pick, so assertNotSame can prove that the
                // result replaced it.
                val shown = shown(image)
                image.performClick()
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option)
                val request = shadowOf(activity).nextStartedActivityForResult
                assertEquals(code, request.requestCode)
                // Codes below 100 are answered as a camera would answer, with a bitmap in the data
                // extra; the others are answered with a content Uri.
                val data = if (code < 100) Intent().putExtra("data", bitmap()) else Intent().setData(gallery())
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
                assertNotSame(shown, shown(image))
            }
        }
        val before = prefs.getString("per_pic", null)
        // Saving goes through the profile dialog's own view, since the chooser dialogs opened
        // since then come later in the shadow's list.
        tap("Guardar", profile.window!!.decorView)
        assertNotEquals(before, prefs.getString("per_pic", null))
        assertNotEquals(before, prefs.getString("car_pic", null))
    }

    private fun shown(view: ImageView) = (view.drawable as BitmapDrawable).bitmap

    private fun bitmap() = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    private fun gallery(): Uri {
        val uri = Uri.parse("content://media/external/images/media/1")
        val png = ByteArrayOutputStream().also { bitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The shadow content resolver returns these PNG bytes when the activity opens this Uri.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))
        return uri
    }

    @Test
    fun termsShowTheStoredTerms() {
        driver()
        prefs.edit().putString("terms", "Las condiciones.").commit()
        shadowOf(main()).clickMenuItem(R.id.termsBtn)
        assertTrue(dialogShows("Las condiciones."))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
