/*
 * Shows the splash screen, checks the app's version against a server through a Tfprotocol client,
 * and then opens MainActivity. onCreate builds the client and starts verifyVersion. verifyVersion
 * runs on a background coroutine: it connects, downloads a version file and then either asks for
 * permissions on the UI thread or shows an update dialog that closes the activity. After a
 * successful version download it also saves downloaded terms and, when a phone is stored, a status
 * string in shared preferences, then disconnects. Failures retry while the splash is open.
 */
package com.prirenor.taxify

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.nerox.client.Tfprotocol
import com.nerox.client.callbacks.ITfprotocolCallback
import com.nerox.client.misc.StatusInfo
import com.permissionx.guolindev.PermissionX
import com.prirenor.taxify.databinding.ActivitySplashBinding
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {
    lateinit var binding: ActivitySplashBinding
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Built once in onCreate and reused by every verifyVersion call, which connects and
     * disconnects it each time, so verifyVersion must not run before onCreate has set it.
     */
    private lateinit var tfprotocol: Tfprotocol
    private lateinit var callback: ITfprotocolCallback

    /**
     * Read only once, when the client is constructed in onCreate, so changing it later has no
     * effect on the connection.
     */
    private var port = 11301

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // The "terms" and "status" keys are written here; "phone" is only read in this file, so it
        // must be set elsewhere for the status download to happen.
        sharedPreferences = getSharedPreferences("taxify", Context.MODE_PRIVATE)

        // Every callback only logs what it receives. The splash flow relies on the return values
        // of connect, isConnect and sdownCommand instead.
        callback = object : ITfprotocolCallback {
            override fun responseServerCallback(statusInfo: StatusInfo?) {
                Log.d(ContentValues.TAG, "responseServerCallback: " + statusInfo)
            }

            override fun sdownCallback(sdown: StatusInfo?) {
                Log.d(ContentValues.TAG, "sdownCallback: " + sdown)
            }

            override fun instanceTfProtocol(tfprotocol: Tfprotocol?) {
                Log.d(ContentValues.TAG, "instanceTfProtocol: " + tfprotocol)
            }

            override fun lsv2Callback(buildStatusInfo: StatusInfo?) {
                Log.d(ContentValues.TAG, "lsv2Callback: " + buildStatusInfo)
            }

        }

        tfprotocol = Tfprotocol(
            "app-server.example",
            port,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw4xpa6MpKze3tp+uNQ+ZJmP+Pzj4TLXXCQ/hWrAMYx60IxTsRRvTRpg8bIgVYHWLwh/ixDQ4sYcWaOhx+QjDRNVBFLziHs918y8up82DvdLU5qhFfJT4YbYq3YCPAYkHVzD545W+WmE1+GQr36P1222P+owl7bM58ZDL5pXwbwJPOH9cz5N/uLAvCaU9WkCICGE9ZtSDCRf7AouuPaGafL6sIb8hBMYRUDJfemeh/AdoEyYh11EhnsdnyBHHKfW8qlm2FA7xPvoMotVlO3gN8T45zI9j89SzGG2YBmnj6RB43ZiGBvkFkUqLArNnMbD8kuSAnk0b1NJhrzI89IfeqwIDAQAB-----END PUBLIC KEY-----",
            "taxify",
            36,
            "2.4.1",
            callback
        )
        // The check starts only after the client exists, because verifyVersion uses tfprotocol
        // right away.
        verifyVersion()
    }

    private fun verifyVersion() {
        // This scope is not tied to the activity lifecycle, so the work under way keeps running
        // after finish(); only the retries below stop once the splash closes.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                tfprotocol.connect()
                if (tfprotocol.isConnect) {
                    // The anonymous stream's write(ByteArray) is where this code receives the
                    // bytes that sdownCommand writes. The Boolean result decides between the
                    // follow-up downloads and the delayed retry.
                    val versionDownloaded = tfprotocol.sdownCommand(
                        "/info/.version",
                        object : OutputStream() {
                            override fun write(b: Int) {
                                TODO("Not yet implemented")
                            }

                            override fun write(input: ByteArray?) {
                                Log.d(ContentValues.TAG, "write: " + String(input!!))

                                // The content must equal "1.0" exactly. For example, "1.0" leads
                                // to the permission request, while "1.1" leads to the update
                                // dialog.
                                if (String(input) == "1.0") {
                                    // write runs on the IO coroutine, so UI work, dialogs and the
                                    // permission request are posted to the main thread.
                                    runOnUiThread {
                                        try {
                                            checkPermission()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            // A second failure of this call is not caught here.
                                            checkPermission()
                                        }
                                    }
                                } else {
                                    runOnUiThread {
                                        try {
                                            // The root view's context is this activity, which the
                                            // AlertDialog needs in order to attach to a window.
                                            val context = binding.root.context
                                            val alertDialogBuilder: AlertDialog.Builder =
                                                AlertDialog.Builder(context)
                                            alertDialogBuilder.setTitle("ALERTA!")
                                            alertDialogBuilder.setMessage(
                                                Html.fromHtml(
                                                    "Hay una nueva versión disponible de TAXIFY. Desinstale la actual, descargue " +
                                                            "del sitio web oficial de TAXIFY la nueva versión e instálela. Gracias por utilizar TAXIFY.\n" +
                                                            "<a href=\"https://app-server.example/\">https://app-server.example/</a>"
                                                )
                                            )
                                            alertDialogBuilder.setPositiveButton(
                                                "Aceptar"
                                            ) { dialog, which ->
                                                dialog.dismiss()
                                                // Finishing makes the isFinishing checks stop any
                                                // pending retries, so the user cannot get past an
                                                // outdated version.
                                                finish()
                                            }
                                            alertDialogBuilder.create().show()

                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }, 3
                    )
                    if (versionDownloaded) {
                        // The terms are fetched only after the version file downloads
                        // successfully. Its own Boolean result is not checked.
                        tfprotocol.sdownCommand(
                            "/info/.terms",
                            object : OutputStream() {
                                override fun write(b: Int) {
                                    TODO("Not yet implemented")
                                }

                                override fun write(input: ByteArray?) {
                                    // The downloaded bytes are stored as a string under "terms",
                                    // and a later write replaces the earlier value.
                                    sharedPreferences.edit().putString("terms", String(input!!))
                                        .apply()
                                }
                            }, 3
                        )
                        // An absent or empty "phone" skips this download. For example, a stored
                        // phone of "abc" requests "abc/.status".
                        if (!sharedPreferences.getString("phone", "").isNullOrEmpty()) {
                            tfprotocol.sdownCommand(
                                sharedPreferences.getString("phone", "").toString() + "/.status",
                                object : OutputStream() {
                                    override fun write(b: Int) {
                                        TODO("Not yet implemented")
                                    }

                                    override fun write(input: ByteArray?) {
                                        sharedPreferences.edit()
                                            .putString("status", String(input!!))
                                            .apply()
                                    }
                                }, 3
                            )
                        }
                        // The client is released once the follow-up downloads finish, and the next
                        // verifyVersion call reconnects it.
                        tfprotocol.disconnect()
                    } else {
                        tfprotocol.disconnect()
                        // A false result from the version download drops the connection and, after
                        // a pause, runs the whole check again in a new coroutine while the splash
                        // is open. Repeated false results keep repeating it.
                        delay(3000) // 3 segundos
                        if (!isFinishing && !isDestroyed) verifyVersion()
                    }
                } else {
                    // When the connect does not succeed, the retry is left to the user instead of
                    // happening automatically, and no dialog is shown if the activity is already
                    // closing.
                    if (!isFinishing) {
                        runOnUiThread {
                            val context = binding.root.context
                            val alertDialogBuilder: AlertDialog.Builder =
                                AlertDialog.Builder(context)
                            alertDialogBuilder.setTitle("Error de conexión")
                            alertDialogBuilder.setMessage("No se pudo establecer la conexión.")
                            alertDialogBuilder.setPositiveButton(
                                "Reintentar"
                            ) { dialog, which ->
                                verifyVersion()
                                dialog.dismiss()
                            }
                            alertDialogBuilder.setNegativeButton(
                                "Cerrar app"
                            ) { dialog, which ->
                                dialog.dismiss()
                                // Closing here ends the splash without opening MainActivity.
                                finish()
                            }
                            alertDialogBuilder.create().show()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception from connect or from a download restarts the full check from the
                // connect step, after the same pause and only while the splash is open.
                delay(3000) // 3 segundos
                if (!isFinishing && !isDestroyed) verifyVersion()
            }
        }
    }

    /**
     * MainActivity opens after the request completes, whether or not every permission was granted.
     * The only difference is the toast, which appears when all are granted.
     */
    fun checkPermission() {
        val intent = Intent(this, MainActivity::class.java)
        // PermissionX asks for the listed permissions. For any that are denied, it first shows the
        // explanation dialog with the denied list before the final result reaches request.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            )
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "Estos permisos son obliatorios para un optimo funcionamiento de la app.",
                    "Aceptar",
                    "Cancelar"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    Toast.makeText(this, "Todos los permisos aceptados.", Toast.LENGTH_LONG)
                        .show()
                    // finish removes the splash from the back stack, so pressing back in
                    // MainActivity does not return here.
                    startActivity(intent)
                    finish()
                } else {
                    startActivity(intent)
                    finish()
                }
            }
    }
}
