/*
 * Tests sign-up on MainActivity when no phone is stored: a number is entered, an SMS code is sent
 * and must be typed back, and then the phone is stored and the driver's server folder is made or,
 * if it already exists, its profile is loaded. Wrong numbers and wrong codes keep asking.
 */
package com.prirenor.taxify

import android.telephony.SmsManager
import android.widget.EditText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RegistrationTest : AppTest() {
    /**
     * Each step's dialog has its text field first, so the first EditText is the one to fill.
     */
    private fun enter(text: String, button: String) {
        views(latestDialog()!!.window!!.decorView).filterIsInstance<EditText>().first().setText(text)
        tap(button)
    }

    private fun sms(): String? = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams?.text

    @Test
    fun rightCodeStoresThePhoneAndMakesTheDriversFolder() {
        main()
        // Eight digits are typed here; the stored phone is "+53" followed by these digits, which
        // equals phone.
        enter("51234567", "Enviar SMS de Confirmacion")
        assertTrue(dialogShows("Confirmar"))
        tap("Confirmar")
        // Reads back the sent SMS and takes its first run of six digits as the code.
        val code = Regex("\\d{6}").find(sms()!!)!!.value
        enter(code, "Aceptar")
        assertEquals(phone, prefs.getString("phone", null))
        assertTrue(toastShown("Directorio creado."))
        assertTrue(onServer("").isDirectory)
    }

    @Test
    fun invalidNumberAsksAgainAndWrongCodeAsksAgain() {
        main()
        enter("123", "Enviar SMS de Confirmacion")
        assertTrue(toastShown("Número de teléfono inválido"))
        assertTrue(dialogShows("Ingresa tu número de teléfono"))
        enter("51234567", "Enviar SMS de Confirmacion")
        tap("Confirmar")
        enter("000000", "Aceptar")
        assertTrue(toastShown("Código de verificación incorrecto"))
        assertTrue(dialogShows("Ingresa el código de verificación"))
        assertEquals(null, prefs.getString("phone", null))
    }

    @Test
    fun existingFolderLoadsTheProfileFromTheServer() {
        File(server, phone).mkdir()
        onServer(".name").writeText("Ana")
        onServer(".last_name").writeText("Pérez")
        onServer(".price").writeText("150")
        val activity = main()
        enter("51234567", "Enviar SMS de Confirmacion")
        tap("Confirmar")
        enter(Regex("\\d{6}").find(sms()!!)!!.value, "Aceptar")
        // Waits here because the profile arrives from the server after the code is accepted.
        assertTrue(idleUntil { activity.binding.tvPrice.text == "150" && activity.binding.tvLastname.text == "Pérez" })
        assertEquals("Ana", activity.binding.tvName.text)
        assertEquals("Ana", prefs.getString("name", null))
    }
}
