/*
 * Runs a driver-profile screen. It verifies a phone number with an SMS code and keeps the profile
 * in the "taxify" SharedPreferences: phone, name, last name, price, two Base64 images and status.
 * It copies that profile to a Tfprotocol server under the directory "/" + phone. The Switch
 * controls availability: turning it on checks the local profile and GPS, asks the server for an
 * fstat of the profile directory, and on success uploads the text fields and starts
 * MyForegroundService; turning it off deletes remote data and stops the service. One shared
 * Tfprotocol and callback handle connect, lsr, mkdir and fstat, while each upload, read or delete
 * builds its own Tfprotocol with a dedicated callback. Network work runs in Dispatchers.IO
 * coroutines and returns to the UI through runOnUiThread, and the path field must hold the current
 * phone before any server call.
 */
package com.prirenor.taxify

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.SmsManager
import android.text.InputType
import android.util.Base64
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.nerox.client.Tfprotocol
import com.nerox.client.callbacks.ITfprotocolCallback
import com.nerox.client.misc.FileStat
import com.nerox.client.misc.StatusInfo
import com.nerox.client.misc.StatusServer
import com.prirenor.taxify.broadcast.CheckServiceReceiver
import com.prirenor.taxify.databinding.ActivityMainBinding
import com.prirenor.taxify.services.MyForegroundService

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.security.SecureRandom

import kotlin.random.asKotlinRandom
import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onCreate binds the views, restores availability from the "status" preference and loads or
 * requests the profile. The shared tfprotocol is assigned only at the end of onCreate, so anything
 * reached synchronously before that point must not touch it, because it is lateinit and would
 * throw.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Last generated verification code. The code dialog compares its input against the parameter
     * it was given, which holds the same value.
     */
    private var code: String = ""
    /**
     * True when the stored "status" is "1". It is only used to set the switch's starting position
     * in onCreate.
     */
    var activate: Boolean = false
    /**
     * Base64 text of the driver photo being edited. showDialogData seeds it from "per_pic", and a
     * camera, gallery or picker result replaces it. It is written back to preferences only when
     * Save passes validation.
     */
    private var perImageUri: String = ""
    /**
     * Base64 text of the car photo, handled the same way as perImageUri but tied to the "car_pic"
     * key.
     */
    private var carImageUri: String = ""
    lateinit var sharedPreferences: SharedPreferences
    private lateinit var profileImage: ImageView
    lateinit var binding: ActivityMainBinding
    private lateinit var tfprotocol: Tfprotocol
    private lateinit var callback: ITfprotocolCallback
    private lateinit var phone: TextView
    private lateinit var name: TextView
    private lateinit var lastName: TextView
    private lateinit var price: TextView
    private lateinit var status: TextView
    /**
     * Port passed to every Tfprotocol instance built in this class.
     */
    private var port: Int = 11301
    /**
     * Snapshot of the switch taken when the edit dialog opens. showDialogData uses it to decide
     * whether to stop the service while editing and restart it afterwards.
     */
    private var onService: Boolean = false
    private lateinit var carProfile: ImageView
    private lateinit var imageProfile: CircleImageView
    /**
     * Shown by verifyDisponible while the fstat request is pending. It is dismissed by
     * fstatCallback on both branches, on a failed connect, and at the end of uploadData.
     */
    private lateinit var progressDialog: ProgressDialog
    lateinit var switch: Switch
    /**
     * Bound to views inside showDialogData, and onActivityResult writes into them. An image result
     * that arrives before the dialog has ever been shown would hit an uninitialized lateinit.
     */
    private lateinit var editPer: CircleImageView
    private lateinit var editCar: ImageView
    /**
     * Shown when the switch is turned off, before the remote data is deleted.
     */
    lateinit var progressCancel: ProgressDialog
    /**
     * "/" + stored phone, the root of every remote path. For example, phone "+5350000000" gives
     * "/+5350000000", and the car image ends up at "/+5350000000/car_pic.jpeg". It is recomputed
     * in onCreate, getAllData and after a successful verification.
     */
    lateinit var path: String
    /**
     * Only verifyService assigns this field and alarmManager.
     */
    private lateinit var pendingIntent: PendingIntent
    private lateinit var alarmManager: AlarmManager
    /**
     * GetContent picker for the driver image. A null uri means the user backed out, and nothing
     * changes in that case.
     */
    private val getImagePer =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                profileImage.setImageURI(uri)
                val inputStream: InputStream? = contentResolver.openInputStream(uri)
                // The image is copied in chunks of at most 8192 bytes. For example, a 20000-byte
                // file is read as 8192, 8192 and 3616 bytes, and the next read returns -1.
                val buffer = ByteArray(8192)
                val output = ByteArrayOutputStream()
                var count: Int
                // Activity result callbacks arrive on the main thread, and runOnUiThread runs its
                // block immediately when already on that thread. So the copy and the assignment
                // finish before the callback returns.
                runOnUiThread {
                    while (true) {
                        // If openInputStream returned null, the elvis gives -1 at once, so the
                        // loop ends and an empty Base64 string is stored.
                        count = inputStream?.read(buffer) ?: -1
                        if (count == -1) break
                        output.write(buffer, 0, count)
                    }
                    output.close()
                    // Base64.DEFAULT wraps lines with newlines. The same flag is used everywhere
                    // this text is decoded, so the two sides match.
                    perImageUri = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT)
                }
            }
        }

    /**
     * Mirror of getImagePer, except the preview goes to editCar and the encoded bytes go to
     * carImageUri.
     */
    private val getImageCar =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                editCar.setImageURI(uri)
                val inputStream: InputStream? = contentResolver.openInputStream(uri)
                val buffer = ByteArray(8192)
                val output = ByteArrayOutputStream()
                var count: Int
                runOnUiThread {
                    while (true) {
                        count = inputStream?.read(buffer) ?: -1
                        if (count == -1) break
                        output.write(buffer, 0, count)
                    }
                    output.close()
                    carImageUri = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT)
                }
            }

        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        phone = findViewById(R.id.tvPhone)
        name = findViewById(R.id.tvName)
        lastName = findViewById(R.id.tvLastname)
        price = findViewById(R.id.tvPrice)
        status = findViewById(R.id.tvStatus)
        switch = findViewById(R.id.swDisponibilidad)
        imageProfile = findViewById(R.id.profile_image)
        carProfile = findViewById(R.id.carImage)

        // Private preferences file shared by every method here. It holds the keys phone, name,
        // lastname, price, per_pic, car_pic, status and terms.
        sharedPreferences = getSharedPreferences("taxify", MODE_PRIVATE)
        progressCancel = ProgressDialog(binding.root.context)
        progressCancel.setTitle("Cambiando de estado")
        progressCancel.setMessage("Por favor espere...")
        progressCancel.setCancelable(false)
        // path must be set before any server call that follows. An empty phone yields just "/".
        path = "/" + sharedPreferences.getString("phone", "")
        // Only the exact string "1" counts as available. Any other value, including a missing key,
        // takes the else branch.
        if (sharedPreferences.getString("status", "") == "1") {
            activate = true
            status.text = "Disponible"
            // Stopping the service first means startAlarm brings it up fresh, and startAlarm also
            // re-sends the status upload.
            stopService(Intent(this, MyForegroundService::class.java))
            startAlarm()
        } else {
            activate = false
            status.text = "Ocupado"
            // Runs on every launch when not available. It deletes remote data through deleteData
            // and stops the service.
            apagarAlarma()
        }
        // This is set before the listeners are attached, so the status text chosen above is not
        // overwritten by the checked listener.
        switch.isChecked = activate
        // getData runs before progressDialog and tfprotocol are created. The path it takes
        // synchronously, opening dialogs, uses neither of them.
        getData()

        progressDialog = ProgressDialog(binding.root.context)
        progressDialog.setTitle("Verificando información")
        progressDialog.setMessage("Por favor espere...")
        progressDialog.setCancelable(false)


        // CompoundButton toggles its state before it notifies the click listener, so
        // verifyDisponible reads the new checked value. Setting isChecked in code does not invoke
        // this listener.
        switch.setOnClickListener {
            verifyDisponible()
        }
        // This also fires on programmatic changes, such as those in verifyDisponible, uploadData
        // and onActivityResult, so the label always follows the switch.
        switch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                status.text = "Disponible"
            } else {
                status.text = "Ocupado"
            }
        }
        // Callback for the shared tfprotocol. Only mkdirCallback and fstatCallback act on replies;
        // the rest just log. Both acting methods use info!!, which throws if the library passes
        // null.
        callback = object : ITfprotocolCallback {
            override fun lsrCallback(status: StatusInfo?) {
                Log.d(TAG, "lsrCallback: $status")
            }

            override fun responseServerCallback(info: StatusInfo?) {
                Log.d(TAG, "responseServerCallback: $info")
            }

            override fun instanceTfProtocol(protocol: Tfprotocol?) {
                Log.d(TAG, "instanceTfProtocol: $protocol")
            }

            override fun sdownCallback(sdown: StatusInfo?) {
                Log.d(TAG, "sdownCallback: $sdown")
            }

            override fun supCallback(sup: StatusInfo?) {
                Log.d(TAG, "supCallback: $sup")
            }

            override fun mkdirCallback(info: StatusInfo?) {
                Log.d(TAG, "mkdirCallback: $info")
                // Success is reported through showDirectoryCreated, which receives this activity
                // and runs on an IO coroutine.
                if (info!!.status == StatusServer.OK) {
                    CoroutineScope(Dispatchers.IO).launch {
                        showDirectoryCreated(this@MainActivity)
                    }
                } else {
                    // A failure whose code converts to 4 loads the profile through getProfileData
                    // instead of showing an error. getProfileData starts its own coroutine, so
                    // calling it from the UI thread does not block. Any other code goes to
                    // showDirectoryError.
                    if (info.code.toInt() == 4) {
                        runOnUiThread {
                            getProfileData()
                        }
                    } else {
                        CoroutineScope(Dispatchers.IO).launch {
                            showDirectoryError(this@MainActivity)
                        }
                    }
                }
            }

            override fun delCallback(status: StatusInfo?) {
                Log.d(TAG, "delCallback: $status")
            }

            // Reply to the fstatCommand sent by verifyDisponible. The UI work is posted with
            // runOnUiThread because the callback may arrive off the main thread.
            override fun fstatCallback(filestat: FileStat?, info: StatusInfo?) {
                Log.d(TAG, "fstatCallback: $info FileStat: $filestat")
                if (info!!.status == StatusServer.OK) {
                    runOnUiThread {
                        // The three text uploads each launch independently, so their completion
                        // order is not fixed.
                        uploadName()
                        uploadLastName()
                        uploadPrice()
                        startAlarm()
                        progressDialog.dismiss()
                    }
                } else {
                    runOnUiThread {
                        progressDialog.dismiss()
                        // On failure the edit dialog reopens with the current switch state. If the
                        // switch is on, the dialog stops the service while the driver edits.
                        onService = switch.isChecked
                        showDialogData(onService)
                    }
                }
            }

            override fun lsv2Callback(buildStatusInfo: StatusInfo?) {
                Log.d(TAG, "lsv2Callback: $buildStatusInfo")
            }
        }
        // Shared connection used by getProfileData, verifyData, createDir, uploadData and
        // verifyDisponible. Each of those calls connect before using it.
        tfprotocol = Tfprotocol(
            "tfserver.example",
            port,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw4xpa6MpKze3tp+uNQ+ZJmP+Pzj4TLXXCQ/hWrAMYx60IxTsRRvTRpg8bIgVYHWLwh/ixDQ4sYcWaOhx+QjDRNVBFLziHs918y8up82DvdLU5qhFfJT4YbYq3YCPAYkHVzD545W+WmE1+GQr36P1222P+owl7bM58ZDL5pXwbwJPOH9cz5N/uLAvCaU9WkCICGE9ZtSDCRf7AouuPaGafL6sIb8hBMYRUDJfemeh/AdoEyYh11EhnsdnyBHHKfW8qlm2FA7xPvoMotVlO3gN8T45zI9j89SzGG2YBmnj6RB43ZiGBvkFkUqLArNnMbD8kuSAnk0b1NJhrzI89IfeqwIDAQAB-----END PUBLIC KEY-----",
            "taxify",
            36,
            "2.4.1",
            callback
        )
    }
    /**
     * Schedules a repeating broadcast to CheckServiceReceiver.
     */
    private fun verifyService() {
        alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        val intent = Intent(this, CheckServiceReceiver::class.java)
        // Because the request code and the intent are the same each time, a repeat call yields an
        // equivalent PendingIntent. AlarmManager then replaces the earlier alarm instead of adding
        // a second one.
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0)
        // With elapsed realtime "now", the first broadcast fires immediately and then repeats
        // every 10000 ms. Changes to the wall clock do not shift it, and the WAKEUP type wakes the
        // device.
        val triggerTime = SystemClock.elapsedRealtime()
        alarmManager.setRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            triggerTime,
            10000,
            pendingIntent
        )
    }

    /**
     * Connects the shared tfprotocol and, if the connection succeeds, runs the three read steps. A
     * failed connection shows a toast and stops.
     */
    private fun getProfileData() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                tfprotocol.connect()
                if (!tfprotocol.isConnect) {
                    runOnUiThread {
                        Toast.makeText(
                            binding.root.context,
                            "Error al conectar con el servidor",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return@launch
                }
                // Each withContext suspends until its block returns, so name, last name and price
                // run strictly in that order.
                withContext(Dispatchers.IO) { showTextName() }
                withContext(Dispatchers.IO) { showTextLastName() }
                withContext(Dispatchers.IO) { showTextPrice() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Uses its own Tfprotocol tied to GetTextPriceCallback, so replies go to that object instead
     * of the shared callback. readTextPrice also receives this activity.
     */
    internal fun getTextPrice() {
        val callback = GetTextPriceCallback()
        val tfprotocol = Tfprotocol(
            "tfserver.example",
            port,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw4xpa6MpKze3tp+uNQ+ZJmP+Pzj4TLXXCQ/hWrAMYx60IxTsRRvTRpg8bIgVYHWLwh/ixDQ4sYcWaOhx+QjDRNVBFLziHs918y8up82DvdLU5qhFfJT4YbYq3YCPAYkHVzD545W+WmE1+GQr36P1222P+owl7bM58ZDL5pXwbwJPOH9cz5N/uLAvCaU9WkCICGE9ZtSDCRf7AouuPaGafL6sIb8hBMYRUDJfemeh/AdoEyYh11EhnsdnyBHHKfW8qlm2FA7xPvoMotVlO3gN8T45zI9j89SzGG2YBmnj6RB43ZiGBvkFkUqLArNnMbD8kuSAnk0b1NJhrzI89IfeqwIDAQAB-----END PUBLIC KEY-----",
            "taxify",
            36,
            "2.4.1",
            callback
        )

        tfprotocol.tcpTimeOut.connectTimeout = 5000 // 5 segundos
        tfprotocol.tcpTimeOut.connectRetry = 3 // 3 reintentos
        tfprotocol.tcpTimeOut.dnsResolutionTimeout = 3000 // 3 segundos
        CoroutineScope(Dispatchers.IO).launch {
            readTextPrice(tfprotocol, this@MainActivity)
        }
    }

    /**
     * Same pattern as getTextPrice, with GetTextLastNameCallback and readTextLastName. No activity
     * reference is passed.
     */
    internal fun getTextLastName() {
        val callback = GetTextLastNameCallback()
        val tfprotocol = Tfprotocol(
            "tfserver.example",
            port,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw4xpa6MpKze3tp+uNQ+ZJmP+Pzj4TLXXCQ/hWrAMYx60IxTsRRvTRpg8bIgVYHWLwh/ixDQ4sYcWaOhx+QjDRNVBFLziHs918y8up82DvdLU5qhFfJT4YbYq3YCPAYkHVzD545W+WmE1+GQr36P1222P+owl7bM58ZDL5pXwbwJPOH9cz5N/uLAvCaU9WkCICGE9ZtSDCRf7AouuPaGafL6sIb8hBMYRUDJfemeh/AdoEyYh11EhnsdnyBHHKfW8qlm2FA7xPvoMotVlO3gN8T45zI9j89SzGG2YBmnj6RB43ZiGBvkFkUqLArNnMbD8kuSAnk0b1NJhrzI89IfeqwIDAQAB-----END PUBLIC KEY-----",
            "taxify",
            36,
            "2.4.1",
            callback
        )

        tfprotocol.tcpTimeOut.connectTimeout = 5000 // 5 segundos
        tfprotocol.tcpTimeOut.connectRetry = 3 // 3 reintentos
        tfprotocol.tcpTimeOut.dnsResolutionTimeout = 3000 // 3 segundos
        CoroutineScope(Dispatchers.IO).launch {
            readTextLastName(tfprotocol)
        }
    }

    /**
     * Same pattern, with GetTextNameCallback and readTextName.
     */
    internal fun getTextName() {
        val callback = GetTextNameCallback()
        val tfprotocol = Tfprotocol(
            "tfserver.example",
            port,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw4xpa6MpKze3tp+uNQ+ZJmP+Pzj4TLXXCQ/hWrAMYx60IxTsRRvTRpg8bIgVYHWLwh/ixDQ4sYcWaOhx+QjDRNVBFLziHs918y8up82DvdLU5qhFfJT4YbYq3YCPAYkHVzD545W+WmE1+GQr36P1222P+owl7bM58ZDL5pXwbwJPOH9cz5N/uLAvCaU9WkCICGE9ZtSDCRf7AouuPaGafL6sIb8hBMYRUDJfemeh/AdoEyYh11EhnsdnyBHHKfW8qlm2FA7xPvoMotVlO3gN8T45zI9j89SzGG2YBmnj6RB43ZiGBvkFkUqLArNnMbD8kuSAnk0b1NJhrzI89IfeqwIDAQAB-----END PUBLIC KEY-----",
            "taxify",
            36,
            "2.4.1",
            callback
        )

        tfprotocol.tcpTimeOut.connectTimeout = 5000 // 5 segundos
        tfprotocol.tcpTimeOut.connectRetry = 3 // 3 reintentos
        tfprotocol.tcpTimeOut.dnsResolutionTimeout = 3000 // 3 segundos
        CoroutineScope(Dispatchers.IO).launch {
            readTextName(tfprotocol)
        }
    }

    /**
     * Sends the code through the default SmsManager and then opens the code-entry dialog straight
     * away.
     */
    private fun sendVerificationSms(phoneNumber: String, verificationCode: String) {
        val smsManager = SmsManager.getDefault()
        val message = "<#>\nTAXIFY\nTu código de verificación es: $verificationCode"
        // The sent and delivery intents are null, so nothing reports whether the SMS arrived. The
        // dialog opens either way.
        smsManager.sendTextMessage(phoneNumber, null, message, null, null)
        showVerificationCodeInputDialog(verificationCode, phoneNumber)
    }

    private fun verifyPhoneNumber(phoneNumber: String) {
        // nextInt(100000, 999999) excludes the upper bound, so codes run from 100000 to 999998,
        // always six digits.
        code = SecureRandom().asKotlinRandom().nextInt(100000, 999999).toString()
        val verificationCode = code

        val builder = AlertDialog.Builder(binding.root.context)
        builder.setMessage("Tenga en cuenta que puede haber gastos adicionales al confirmar esta operacion!")

        // Confirming sends the SMS and opens the code dialog. Cancelling stores no phone, so
        // getData asks for the number again on the next onCreate.
        builder.setPositiveButton("Confirmar") { dialog, _ ->
            sendVerificationSms(phoneNumber, verificationCode)
            dialog.dismiss()
        }
        builder.setNegativeButton("Cancelar") { dialog, _ ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Non-cancelable prompt with only a positive button, so the user must submit a number to leave
     * it.
     */
    private fun showPhoneNumberInputDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Ingresa tu número de teléfono")
        builder.setCancelable(false)

        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_PHONE
        builder.setView(input)

        builder.setPositiveButton("Enviar SMS de Confirmacion") { _, _ ->
            val phoneNumber = "+53" + input.text.toString()
            if (isValidPhoneNumber(phoneNumber)) {
                verifyPhoneNumber(phoneNumber)
            } else {
                Toast.makeText(this, "Número de teléfono inválido", Toast.LENGTH_SHORT).show()
                // An invalid number shows a toast and reopens the same prompt. This repeats until
                // a valid number is entered.
                showPhoneNumberInputDialog()
            }
        }

        builder.show()

    }

    /**
     * Returns false both when libphonenumber cannot parse the string and when it parses but is not
     * a valid number.
     */
    private fun isValidPhoneNumber(phoneNumber: String): Boolean {
        val phoneUtil = PhoneNumberUtil.getInstance()
        return try {
            val parsedNumber = phoneUtil.parse(phoneNumber, "CU") // Cambia "CU" por el código de país que desees
            phoneUtil.isValidNumber(parsedNumber)
        } catch (e: NumberParseException) {
            false
        }
    }

    /**
     * Non-cancelable dialog that checks the typed code against verificationCode.
     */
    private fun showVerificationCodeInputDialog(verificationCode: String, phoneNumber: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Ingresa el código de verificación")
        builder.setCancelable(false)

        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        builder.setView(input)

        builder.setPositiveButton("Aceptar") { dialog, _ ->
            val code = input.text.toString()
            // The comparison is an exact string match, so extra spaces fail. A retry reopens the
            // dialog with the same code; no new SMS is sent and there is no retry limit.
            if (code == verificationCode) {
                sharedPreferences.edit().putString("phone", phoneNumber).apply()
                Toast.makeText(
                    this,
                    "Número de teléfono verificado correctamente",
                    Toast.LENGTH_SHORT
                ).show()
                // path must change before verifyData, because the lsr and mkdir calls that follow
                // use it.
                path = "/" + phoneNumber
                verifyData()
            } else {
                Toast.makeText(this, "Código de verificación incorrecto", Toast.LENGTH_SHORT).show()
                showVerificationCodeInputDialog(verificationCode, phoneNumber)
            }
        }

        builder.show()
    }

    /**
     * Connects the shared tfprotocol, lists path and then creates the directory. The outcome of
     * the directory creation arrives in mkdirCallback.
     */
    private fun verifyData() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                tfprotocol.connect()
                if (tfprotocol.isConnect) {
                    // The reply goes to lsrCallback, which only logs it.
                    tfprotocol.lsrCommand(path)
                    if(!StatusServer.OK.equals(Unit)) {
                        createDir()
                    }

                } else {
                    // On a failed connection it shows a toast and calls itself again from the UI
                    // thread. Each call launches a new attempt, so this repeats until a connect
                    // succeeds.
                    runOnUiThread {
                        Toast.makeText(binding.root.context, "Error al intentar conectarse al servidor", Toast.LENGTH_SHORT).show()
                        verifyData()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }



    /**
     * No stored phone starts the verification flow. Otherwise the views are filled and the edit
     * dialog opens if the profile is incomplete.
     */
    private fun getData() {
        if (sharedPreferences.getString("phone", "").isNullOrEmpty()) {
            showPhoneNumberInputDialog()
        } else {
            getAllData()
            verifyProfileComplete()
        }
    }

    /**
     * Copies the stored values into the views and decodes both images.
     */
    internal fun getAllData() {
        phone.text = sharedPreferences.getString("phone", "").toString()
        name.text = sharedPreferences.getString("name", "")
        lastName.text = sharedPreferences.getString("lastname", "")
        price.text = sharedPreferences.getString("price", "")
        try {
            // A missing image key produces bytes that BitmapFactory cannot decode, so it returns
            // null and the view is cleared. Both images share one try block, so an exception in
            // the first decode skips the car image.
            val bytes = android.util.Base64.decode(
                sharedPreferences.getString("per_pic", ""),
                android.util.Base64.DEFAULT
            )
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            imageProfile.setImageBitmap(bitmap)

            val car = android.util.Base64.decode(
                sharedPreferences.getString("car_pic", ""),
                android.util.Base64.DEFAULT
            )
            val carBitmap = BitmapFactory.decodeByteArray(car, 0, car.size)
            carProfile.setImageBitmap(carBitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Keeps path in step with the phone just shown.
        path = "/" + sharedPreferences.getString("phone", "")
    }

    /**
     * Checks only the four text keys, not the images. verifyDisponible checks all five fields.
     */
    private fun verifyProfileComplete() {
        if (sharedPreferences.getString("phone", "").isNullOrEmpty() ||
            sharedPreferences.getString("name", "").isNullOrEmpty() ||
            sharedPreferences.getString("lastname", "").isNullOrEmpty() ||
            sharedPreferences.getString("price", "").isNullOrEmpty()
        ) {
            onService = switch.isChecked
            showDialogData(onService)
        }
    }
    /**
     * Connects the shared tfprotocol and sends mkdir for path. The result arrives in
     * mkdirCallback.
     */
    private fun createDir() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                tfprotocol.connect()
                if (tfprotocol.isConnect) {
                    Log.d(TAG, "getAllData: Conectado")
                    tfprotocol.mkdirCommand(path)
                } else {
                    runOnUiThread {
                        Toast.makeText(
                            binding.root.context,
                            "Error a la hora de crear el directorio.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Inflates the app bar menu, which holds the terms and edit entries.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_appbar, menu)
        return true
    }


    /**
     * Edit opens the profile dialog with the current switch state, so an active service is paused
     * while editing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.termsBtn -> {
                showTerms()
                true
            }

            R.id.editBtn -> {
                onService = switch.isChecked
                showDialogData(onService)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Shows the text stored under "terms". The dialog is empty if that key was never set.
     */
    private fun showTerms() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Términos y Condiciones")
        builder.setMessage(sharedPreferences.getString("terms", ""))
        builder.setPositiveButton("Aceptar") { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * Request code 1 is the camera and 101 is the gallery. onActivityResult tells driver-photo
     * results apart by these codes.
     */
    private fun showPhotoDialogPer() {
        val options = arrayOf<CharSequence>(
            "Tomar foto",
            "Seleccionar de galería"
        )

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Seleccionar opción")
        val info = TextView(this)
        info.text = "Nota: En caso de que la app presente fallo con la galeria seleccione tomar una foto!"
        info.setPadding(20, 20, 20, 20)
        builder.setView(info)
        // The choice is matched by its label text, so changing a label means changing the matching
        // comparison too.
        builder.setItems(options) { dialog, item ->
            if (options[item] == "Tomar foto") {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(takePictureIntent, 1)
            } else if (options[item] == "Seleccionar de galería") {
                val pickPhotoIntent =
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(pickPhotoIntent, 101)
            }
        }
        builder.show()
    }

    /**
     * Same as showPhotoDialogPer but uses request codes 2 and 202, which route results to the car
     * image.
     */
    private fun showPhotoDialogCar() {
        val options = arrayOf<CharSequence>(
            "Tomar foto",
            "Seleccionar de galería"
        )

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Seleccionar opción")
        val info = TextView(this)
        info.text = "Nota: En caso de que la app presente fallo con la galeria seleccione tomar una foto!"
        info.setPadding(20, 20, 20, 20)
        builder.setView(info)
        builder.setItems(options) { dialog, item ->
            if (options[item] == "Tomar foto") {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(takePictureIntent, 2)
            } else if (options[item] == "Seleccionar de galería") {
                val pickPhotoIntent =
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(pickPhotoIntent, 202)
            }
        }
        builder.show()
    }


    /**
     * Opens the non-cancelable edit dialog for all profile fields and both photos.
     */
    private fun showDialogData(onService: Boolean) {
        if (onService) {
            // While editing, an active service is stopped and remote data deleted. Cancel or Save
            // restarts the service if it was on.
            apagarAlarma()
        }
        // Seeding the fields from storage lets Save succeed without picking new images. toString
        // turns a null into the text "null".
        perImageUri = sharedPreferences.getString("per_pic", "").toString()
        carImageUri = sharedPreferences.getString("car_pic", "").toString()
        val dialogView = layoutInflater.inflate(R.layout.alert_dialog_all, null)
        // editPer and editCar are reassigned on every open, so later image results always target
        // the most recent dialog.
        editPer = dialogView.findViewById(R.id.editImage)
        val editFullname: EditText = dialogView.findViewById(R.id.editName)
        val editLastName: EditText = dialogView.findViewById(R.id.editLastName)
        val editPrice: EditText = dialogView.findViewById(R.id.editPrice)
        val btnSave: Button = dialogView.findViewById(R.id.btn_save)
        val btnCancel: Button = dialogView.findViewById(R.id.btn_cancel)
        editFullname.setText(sharedPreferences.getString("name", ""))
        editLastName.setText(sharedPreferences.getString("lastname", ""))
        editPrice.setText(sharedPreferences.getString("price", ""))
        editCar = dialogView.findViewById(R.id.editCar)
        editPer.setOnClickListener { showPhotoDialogPer() }
        editCar.setOnClickListener { showPhotoDialogCar() }
        // Images are decoded only when stored text exists, so an empty profile keeps the layout's
        // default images.
        if (!sharedPreferences.getString("car_pic", "").isNullOrEmpty()) {
            val car = android.util.Base64.decode(
                sharedPreferences.getString("car_pic", ""),
                android.util.Base64.DEFAULT
            )
            val carBitmap = BitmapFactory.decodeByteArray(car, 0, car.size)
            editCar.setImageBitmap(carBitmap)
        }
        if (!sharedPreferences.getString("per_pic", "").isNullOrEmpty()) {
            val pro = android.util.Base64.decode(
                sharedPreferences.getString("per_pic", ""),
                android.util.Base64.DEFAULT
            )
            val perBitmap = BitmapFactory.decodeByteArray(pro, 0, pro.size)
            editPer.setImageBitmap(perBitmap)
        }

        val builder = AlertDialog.Builder(this)
            .setTitle("Introduce tus datos personales")
            .setCancelable(false)
            .setView(dialogView)

        val dialog = builder.create()
        // Cancel leaves preferences unchanged. Images picked in this session stay in the fields
        // only until the next open reseeds them.
        btnCancel.setOnClickListener {
            if (onService) {
                startAlarm()
            }
            dialog.dismiss()
        }
        btnSave.setOnClickListener {
            // All five fields must be non-empty. Otherwise a toast asks the user to fill them and
            // the dialog stays open.
            if (editFullname.text.isNotEmpty() && editLastName.text.isNotEmpty() && editPrice.text.isNotEmpty() && perImageUri.isNotEmpty() && carImageUri.isNotEmpty()) {
                val progress = ProgressDialog(binding.root.context).apply {
                    setTitle("Actualizando Perfil")
                    setMessage("Por favor espere...")
                    setCancelable(false)
                }
                Log.d(TAG, "showDialogData: COMPLETO")
                // Each key is written with its own apply, which queues an asynchronous write.
                // Later reads in this process already see the new values.
                sharedPreferences.edit().putString("name", editFullname.text.toString()).apply()
                sharedPreferences.edit().putString("lastname", editLastName.text.toString())
                    .apply()
                sharedPreferences.edit().putString("price", editPrice.text.toString()).apply()
                sharedPreferences.edit().putString("per_pic", perImageUri).apply()
                sharedPreferences.edit().putString("car_pic", carImageUri).apply()
                dialog.dismiss()
                // getData refreshes the views. Because phone is set, it goes to getAllData and
                // verifyProfileComplete, which now finds the text fields filled.
                getData()
                // uploadData runs asynchronously, and startAlarm below does not wait for it to
                // finish.
                uploadData()
                if (onService) {
                    startAlarm()
                }
                progress.dismiss()
            } else {
                Log.d(TAG, "showDialogData: FALTA")
                Toast.makeText(binding.root.context, "Rellene todos los campos.", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        dialog.show()
    }


    /**
     * Connects the shared tfprotocol and runs the five upload steps in order, each receiving this
     * activity.
     */
    private fun uploadData() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                tfprotocol.connect()
                if (!tfprotocol.isConnect) {
                    runOnUiThread {
                        Toast.makeText(
                            binding.root.context,
                            "Error al conectarse al servidor",
                            Toast.LENGTH_SHORT
                        ).show()
                        // On a failed connection the switch is forced off, the label shows busy,
                        // and the method calls itself again. This starts another attempt, and it
                        // repeats until a connect succeeds.
                        switch.isChecked = false
                        status.text = "Ocupado"
                        uploadData()
                    }
                } else {
                    // Each withContext suspends until its step returns, so the order is name, last
                    // name, price, driver photo, car photo.
                    withContext(Dispatchers.IO) { uploadNameStep(this@MainActivity) }

                    withContext(Dispatchers.IO) { uploadLastNameStep(this@MainActivity) }

                    withContext(Dispatchers.IO) { uploadPriceStep(this@MainActivity) }

                    withContext(Dispatchers.IO) { uploadPerPicStep(this@MainActivity) }

                    withContext(Dispatchers.IO) { uploadCarPicStep(this@MainActivity) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after success, after a failed connection, and after a caught exception.
            progressDialog.dismiss()
        }
    }

    /**
     * Builds its own Tfprotocol with DeleteDataCallback and passes it to runDeleteData in an IO
     * coroutine.
     */
    internal fun deleteData() {
        val callback = DeleteDataCallback()
        val tfprotocol = Tfprotocol(
            "tfserver.example",
            port,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw4xpa6MpKze3tp+uNQ+ZJmP+Pzj4TLXXCQ/hWrAMYx60IxTsRRvTRpg8bIgVYHWLwh/ixDQ4sYcWaOhx+QjDRNVBFLziHs918y8up82DvdLU5qhFfJT4YbYq3YCPAYkHVzD545W+WmE1+GQr36P1222P+owl7bM58ZDL5pXwbwJPOH9cz5N/uLAvCaU9WkCICGE9ZtSDCRf7AouuPaGafL6sIb8hBMYRUDJfemeh/AdoEyYh11EhnsdnyBHHKfW8qlm2FA7xPvoMotVlO3gN8T45zI9j89SzGG2YBmnj6RB43ZiGBvkFkUqLArNnMbD8kuSAnk0b1NJhrzI89IfeqwIDAQAB-----END PUBLIC KEY-----",
            "taxify",
            36,
            "2.4.1",
            callback
        )
        CoroutineScope(Dispatchers.IO).launch {
            runDeleteData(tfprotocol)
        }
    }

    /**
     * Re-encodes the stored car image as JPEG and uploads it under path. It uses its own
     * Tfprotocol with UploadCarPicCallback.
     */
    internal fun uploadCarPic() {
        val callback = UploadCarPicCallback()
        val tfprotocol = Tfprotocol(
            "tfserver.example",
            port,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw4xpa6MpKze3tp+uNQ+ZJmP+Pzj4TLXXCQ/hWrAMYx60IxTsRRvTRpg8bIgVYHWLwh/ixDQ4sYcWaOhx+QjDRNVBFLziHs918y8up82DvdLU5qhFfJT4YbYq3YCPAYkHVzD545W+WmE1+GQr36P1222P+owl7bM58ZDL5pXwbwJPOH9cz5N/uLAvCaU9WkCICGE9ZtSDCRf7AouuPaGafL6sIb8hBMYRUDJfemeh/AdoEyYh11EhnsdnyBHHKfW8qlm2FA7xPvoMotVlO3gN8T45zI9j89SzGG2YBmnj6RB43ZiGBvkFkUqLArNnMbD8kuSAnk0b1NJhrzI89IfeqwIDAQAB-----END PUBLIC KEY-----",
            "taxify",
            36,
            "2.4.1",
            callback
        )
        tfprotocol.tcpTimeOut.connectTimeout = 5000 // 5 segundos
        tfprotocol.tcpTimeOut.connectRetry = 3 // 3 reintentos
        tfprotocol.tcpTimeOut.dnsResolutionTimeout = 3000 // 3 segundos
        CoroutineScope(Dispatchers.IO).launch {
            val car =
                android.util.Base64.decode(
                    sharedPreferences.getString("car_pic", ""),
                    android.util.Base64.DEFAULT
                )
            val bitmap = BitmapFactory.decodeStream(ByteArrayInputStream(car))
            val baos = ByteArrayOutputStream()
            // JPEG at quality 50 shrinks the upload whatever format the stored Base64 came from.
            // For example, a PNG camera thumbnail becomes a lossy JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
            val bufer = baos.toByteArray()
            val inputStream: InputStream = ByteArrayInputStream(bufer)
            withContext(Dispatchers.IO) { closeCarPicStream(inputStream) }
            try {
                tfprotocol.connect()
                if(!tfprotocol.isConnect) {
                    runOnUiThread {
                        Toast.makeText(binding.root.context, "Error al conectarse", Toast.LENGTH_SHORT).show()
                    }
                    return@launch
                }
                try {
                    // Uploads to a .tmp name and renames it only when supCommand returns true. So
                    // the final car_pic.jpeg name is only ever given to a file whose upload
                    // reported success.
                    val upload = tfprotocol.supCommand("$path/car_pic.jpeg.tmp", inputStream, 3)
                    if(upload) {
                        tfprotocol.renamCommand("$path/car_pic.jpeg.tmp", "$path/car_pic.jpeg")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The inner finally disconnects after the transfer. The outer finally runs
                    // disconnect again on every path, including early return and exceptions.
                    tfprotocol.disconnect()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                tfprotocol.disconnect()
            }
        }
    }

    /**
     * Same flow as uploadCarPic for the driver image, with the target name driver_pic.jpeg.
     * Decoding sits inside the try, so a bad stored image is caught, and no timeouts are set on
     * this instance.
     */
    internal fun uploadPerPic() {
        val callback = UploadPerPicCallback()
        val tfprotocol = Tfprotocol(
            "tfserver.example",
            port,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw4xpa6MpKze3tp+uNQ+ZJmP+Pzj4TLXXCQ/hWrAMYx60IxTsRRvTRpg8bIgVYHWLwh/ixDQ4sYcWaOhx+QjDRNVBFLziHs918y8up82DvdLU5qhFfJT4YbYq3YCPAYkHVzD545W+WmE1+GQr36P1222P+owl7bM58ZDL5pXwbwJPOH9cz5N/uLAvCaU9WkCICGE9ZtSDCRf7AouuPaGafL6sIb8hBMYRUDJfemeh/AdoEyYh11EhnsdnyBHHKfW8qlm2FA7xPvoMotVlO3gN8T45zI9j89SzGG2YBmnj6RB43ZiGBvkFkUqLArNnMbD8kuSAnk0b1NJhrzI89IfeqwIDAQAB-----END PUBLIC KEY-----",
            "taxify",
            36,
            "2.4.1",
            callback
        )
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val pro =
                    android.util.Base64.decode(
                        sharedPreferences.getString("per_pic", ""),
                        android.util.Base64.DEFAULT
                    )
                val bitmap = BitmapFactory.decodeStream(ByteArrayInputStream(pro))
                val baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                val bufer = baos.toByteArray()
                val inputStream: InputStream = ByteArrayInputStream(bufer)
                withContext(Dispatchers.IO) { closePerPicStream(inputStream) }
                tfprotocol.connect()
                if(!tfprotocol.isConnect) {
                    runOnUiThread {
                        Toast.makeText(binding.root.context, "Error al conectarse", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    try {
                        if(tfprotocol.supCommand("$path/driver_pic.jpeg.tmp", inputStream, 3)) {
                            tfprotocol.renamCommand("$path/driver_pic.jpeg.tmp", "$path/driver_pic.jpeg")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        tfprotocol.disconnect()
                    }
                }
                tfprotocol.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends the stored price as UTF-8 bytes through sendPrice with its own Tfprotocol. For
     * example, "150" becomes 3 bytes, and a non-ASCII character becomes more than one byte.
     */
    internal fun uploadPrice() {
        val callback = UploadPriceCallback()
        val tfprotocol = Tfprotocol(
            "tfserver.example",
            port,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw4xpa6MpKze3tp+uNQ+ZJmP+Pzj4TLXXCQ/hWrAMYx60IxTsRRvTRpg8bIgVYHWLwh/ixDQ4sYcWaOhx+QjDRNVBFLziHs918y8up82DvdLU5qhFfJT4YbYq3YCPAYkHVzD545W+WmE1+GQr36P1222P+owl7bM58ZDL5pXwbwJPOH9cz5N/uLAvCaU9WkCICGE9ZtSDCRf7AouuPaGafL6sIb8hBMYRUDJfemeh/AdoEyYh11EhnsdnyBHHKfW8qlm2FA7xPvoMotVlO3gN8T45zI9j89SzGG2YBmnj6RB43ZiGBvkFkUqLArNnMbD8kuSAnk0b1NJhrzI89IfeqwIDAQAB-----END PUBLIC KEY-----",
            "taxify",
            36,
            "2.4.1",
            callback
        )
        tfprotocol.tcpTimeOut.connectTimeout = 5000 // 5 segundos
        tfprotocol.tcpTimeOut.connectRetry = 3 // 3 reintentos
        tfprotocol.tcpTimeOut.dnsResolutionTimeout = 3000 // 3 segundos
        // getString with a default returns null only if null was stored. In that case the !! below
        // throws on the calling thread.
        val texto = sharedPreferences.getString("price", "")
        val bytes = texto!!.toByteArray(Charsets.UTF_8)
        val inputStream = ByteArrayInputStream(bytes)
        inputStream.close()

        CoroutineScope(Dispatchers.IO).launch { sendPrice(tfprotocol, this@MainActivity, inputStream) }
    }

    /**
     * Same as uploadPrice, but for "lastname" and sendLastName with UploadLastNameCallback.
     */
    internal fun uploadLastName() {
        val callback = UploadLastNameCallback()
        val tfprotocol = Tfprotocol(
            "tfserver.example",
            port,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw4xpa6MpKze3tp+uNQ+ZJmP+Pzj4TLXXCQ/hWrAMYx60IxTsRRvTRpg8bIgVYHWLwh/ixDQ4sYcWaOhx+QjDRNVBFLziHs918y8up82DvdLU5qhFfJT4YbYq3YCPAYkHVzD545W+WmE1+GQr36P1222P+owl7bM58ZDL5pXwbwJPOH9cz5N/uLAvCaU9WkCICGE9ZtSDCRf7AouuPaGafL6sIb8hBMYRUDJfemeh/AdoEyYh11EhnsdnyBHHKfW8qlm2FA7xPvoMotVlO3gN8T45zI9j89SzGG2YBmnj6RB43ZiGBvkFkUqLArNnMbD8kuSAnk0b1NJhrzI89IfeqwIDAQAB-----END PUBLIC KEY-----",
            "taxify",
            36,
            "2.4.1",
            callback
        )
        tfprotocol.tcpTimeOut.connectTimeout = 5000 // 5 segundos
        tfprotocol.tcpTimeOut.connectRetry = 3 // 3 reintentos
        tfprotocol.tcpTimeOut.dnsResolutionTimeout = 3000 // 3 segundos
        val texto = sharedPreferences.getString("lastname", "")
        val bytes = texto!!.toByteArray(Charsets.UTF_8)
        val inputStream = ByteArrayInputStream(bytes)
        inputStream.close()

        CoroutineScope(Dispatchers.IO).launch { sendLastName(tfprotocol, this@MainActivity, inputStream) }
    }

    /**
     * Builds its own Tfprotocol with UploadStatusCallback and calls sendStatus. No local payload
     * is prepared here.
     */
    internal fun uploadStatus() {
        val callback = UploadStatusCallback()
        val tfprotocol = Tfprotocol(
            "tfserver.example",
            port,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw4xpa6MpKze3tp+uNQ+ZJmP+Pzj4TLXXCQ/hWrAMYx60IxTsRRvTRpg8bIgVYHWLwh/ixDQ4sYcWaOhx+QjDRNVBFLziHs918y8up82DvdLU5qhFfJT4YbYq3YCPAYkHVzD545W+WmE1+GQr36P1222P+owl7bM58ZDL5pXwbwJPOH9cz5N/uLAvCaU9WkCICGE9ZtSDCRf7AouuPaGafL6sIb8hBMYRUDJfemeh/AdoEyYh11EhnsdnyBHHKfW8qlm2FA7xPvoMotVlO3gN8T45zI9j89SzGG2YBmnj6RB43ZiGBvkFkUqLArNnMbD8kuSAnk0b1NJhrzI89IfeqwIDAQAB-----END PUBLIC KEY-----",
            "taxify",
            36,
            "2.4.1",
            callback
        )
        tfprotocol.tcpTimeOut.connectTimeout = 5000 // 5 segundos
        tfprotocol.tcpTimeOut.connectRetry = 3 // 3 reintentos
        tfprotocol.tcpTimeOut.dnsResolutionTimeout = 3000
        CoroutineScope(Dispatchers.IO).launch { sendStatus(tfprotocol, this@MainActivity) }
    }

    /**
     * Same as uploadPrice, but for "name" and sendName with UploadNameCallback.
     */
    internal fun uploadName() {
        val callback = UploadNameCallback()
        val tfprotocol = Tfprotocol(
            "tfserver.example",
            port,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw4xpa6MpKze3tp+uNQ+ZJmP+Pzj4TLXXCQ/hWrAMYx60IxTsRRvTRpg8bIgVYHWLwh/ixDQ4sYcWaOhx+QjDRNVBFLziHs918y8up82DvdLU5qhFfJT4YbYq3YCPAYkHVzD545W+WmE1+GQr36P1222P+owl7bM58ZDL5pXwbwJPOH9cz5N/uLAvCaU9WkCICGE9ZtSDCRf7AouuPaGafL6sIb8hBMYRUDJfemeh/AdoEyYh11EhnsdnyBHHKfW8qlm2FA7xPvoMotVlO3gN8T45zI9j89SzGG2YBmnj6RB43ZiGBvkFkUqLArNnMbD8kuSAnk0b1NJhrzI89IfeqwIDAQAB-----END PUBLIC KEY-----",
            "taxify",
            36,
            "2.4.1",
            callback
        )
        tfprotocol.tcpTimeOut.connectTimeout = 5000 // 5 segundos
        tfprotocol.tcpTimeOut.connectRetry = 3 // 3 reintentos
        tfprotocol.tcpTimeOut.dnsResolutionTimeout = 3000 // 3 segundos
        val texto = sharedPreferences.getString("name", "")
        val bytes = texto!!.toByteArray(Charsets.UTF_8)
        val inputStream = ByteArrayInputStream(bytes)
        inputStream.close()

        CoroutineScope(Dispatchers.IO).launch { sendName(tfprotocol, this@MainActivity, inputStream) }

    }

    /**
     * Called after the switch toggles. The checked state decides between going available and going
     * busy.
     */
    fun verifyDisponible() {
        if(switch.isChecked) {
            // An incomplete profile reverts the switch at once, before any server work.
            if (sharedPreferences.getString("name", "").isNullOrEmpty() ||
                sharedPreferences.getString("lastname", "").isNullOrEmpty() ||
                sharedPreferences.getString("price", "").isNullOrEmpty() ||
                sharedPreferences.getString("per_pic", "").isNullOrEmpty() ||
                sharedPreferences.getString("car_pic", "").isNullOrEmpty()
            ) {
                Toast.makeText(binding.root.context, "Su perfil esta incompleto", Toast.LENGTH_SHORT).show()
                switch.isChecked = false
            } else {
                if (isLocationEnabled()) {
                    // This block runs on an IO coroutine, so showing the dialog goes through
                    // runOnUiThread.
                    CoroutineScope(Dispatchers.IO).launch {
                        runOnUiThread {
                            progressDialog.show()
                        }
                        try {
                            tfprotocol.connect()
                            if(tfprotocol.isConnect) {
                                // The reply arrives in fstatCallback, which dismisses
                                // progressDialog and either uploads the text fields or reopens the
                                // edit dialog.
                                tfprotocol.fstatCommand(path)
                            } else {
                                progressDialog.dismiss()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            progressDialog.dismiss()
                        }

                    }
                    // startAlarm runs immediately, without waiting for the fstat reply.
                    startAlarm()
                } else {
                    // With GPS off, the settings screen opens and the switch stays checked until
                    // onActivityResult checks location again.
                    showLocationSettingsDialog()
                }
            }
        } else {
            // Going busy shows progressCancel, deletes remote data, and stops the service through
            // apagarAlarma.
            runOnUiThread {
                progressCancel.show()
            }
            deleteData()
            apagarAlarma()
        }
    }

    /**
     * Sends the status upload and then starts the service. Exceptions from either are swallowed,
     * so callers never see a failure.
     */
    private fun startAlarm() {
        try {
            uploadStatus()
            lanzarAlarma()
        } catch (_:Exception) {

        }
    }

    /**
     * Deletes remote data through deleteData and stops MyForegroundService.
     */
    private fun apagarAlarma() {
        deleteData()
        stopService(Intent(this, MyForegroundService::class.java))
    }

    /**
     * Only the GPS provider counts. A device with just network location enabled returns false.
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun showLocationSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Activar ubicación")
        builder.setMessage("La ubicación del dispositivo es necesaria para realizar esta acción. Por favor, activa la ubicación.")
        builder.setPositiveButton("Configuración de ubicación") { _, _ ->
            // Abrir la configuración de ubicación del dispositivo
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // The result returns to onActivityResult under REQUEST_LOCATION_SETTINGS.
            startActivityForResult(intent, REQUEST_LOCATION_SETTINGS)
        }
        builder.setNegativeButton("Cancelar") { dialog, _ ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    companion object {
        /**
         * Kept distinct from the image request codes 1, 2, 101 and 202, so onActivityResult can
         * tell the results apart.
         */
        private const val REQUEST_LOCATION_SETTINGS = 1001
    }

    /**
     * Handles location-settings, camera and gallery results. The checks are separate ifs, so each
     * result is matched against all of them.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored here; the decision rests only on whether GPS is now enabled.
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            if (isLocationEnabled()) {
                startAlarm()
                // Setting isChecked updates the label through the checked listener but does not
                // invoke the click listener, so verifyDisponible does not run again.
                switch.isChecked = true
            } else {
                Toast.makeText(binding.root.context, "La ubicacion es necesaria para realizar esta accion", Toast.LENGTH_SHORT).show()
                switch.isChecked = false
            }
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Without EXTRA_OUTPUT, the camera returns a small thumbnail Bitmap in the "data"
            // extra. The cast throws if that extra is missing.
            val imageBitmap = data?.extras?.get("data") as Bitmap
            editPer.setImageBitmap(imageBitmap)

            val bytes = ByteArrayOutputStream()
            // PNG is lossless and ignores the quality argument, so 50 here and 100 elsewhere give
            // the same output.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 50, bytes)
            perImageUri = android.util.Base64.encodeToString(
                bytes.toByteArray(),
                android.util.Base64.DEFAULT
            )
            Log.d(TAG, "onActivityResult: $perImageUri")
        }

        if (requestCode == 2 && resultCode == RESULT_OK) {
            val imageBitmap = data?.extras?.get("data") as Bitmap
            editCar.setImageBitmap(imageBitmap)

            val bytes = ByteArrayOutputStream()
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
            carImageUri = android.util.Base64.encodeToString(
                bytes.toByteArray(),
                android.util.Base64.DEFAULT
            )
            Log.d(TAG, "onActivityResult: $carImageUri")
        }
        // Gallery results carry the chosen image URI here. Camera results do not, so the two
        // gallery branches below require it to be non-null.
        val selectedImageUri = data?.data

        if (requestCode == 101 && resultCode == RESULT_OK && selectedImageUri != null) {
            // Loads the full-size image from the content resolver and re-encodes it as PNG, which
            // can produce a much larger Base64 string than the camera thumbnail.
            val selectedImageBitmap =
                MediaStore.Images.Media.getBitmap(contentResolver, selectedImageUri)
            editPer.setImageBitmap(selectedImageBitmap)
            val bytes = ByteArrayOutputStream()
            selectedImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
            perImageUri = android.util.Base64.encodeToString(
                bytes.toByteArray(),
                android.util.Base64.DEFAULT
            )
        }

        if (requestCode == 202 && resultCode == RESULT_OK && selectedImageUri != null) {
            val selectedImageBitmap =
                MediaStore.Images.Media.getBitmap(contentResolver, selectedImageUri)
            editCar.setImageBitmap(selectedImageBitmap)
            val bytes = ByteArrayOutputStream()
            selectedImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
            carImageUri = android.util.Base64.encodeToString(
                bytes.toByteArray(),
                android.util.Base64.DEFAULT
            )
            Log.d(TAG, "onActivityResult: $carImageUri")
        }
    }

    /**
     * Android O and later require startForegroundService for a service started from here. Earlier
     * versions use startService, and any exception is swallowed.
     */
    private fun lanzarAlarma() {
        Log.d(TAG, "lanzarAlarma: ALARMA LANZADA")
        try {
            val intent = Intent(this, MyForegroundService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            }else {
                startService(intent)
            }

        } catch (_:Exception) {

        }
    }
    /**
     * getRunningTasks(1) returns at most one task, the frontmost. The result is true only if that
     * task's top activity belongs to this package, and the !! throws if topActivity is null.
     */
    fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTasks = activityManager.getRunningTasks(1)
        if (runningTasks != null && runningTasks.isNotEmpty()) {
            val topActivity = runningTasks[0].topActivity
            if (topActivity!!.packageName == context.packageName) {
                return true
            }
        }
        return false
    }
}
