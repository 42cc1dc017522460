/*
 * Routes the user at launch based on stored preferences. Unregistered users go to
 * RegisterActivity, users whose role is "NONE" go to RoleSelectionActivity, and "PASSENGER" or
 * "PARTICULAR" users go to PassengerActivity. Drivers get the main layout, whose button obtains
 * the overlay permission and then starts FloatingBubbleService. Every redirect finishes this
 * activity, so it never stays on the back stack.
 */
package com.solvimex.dilo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.solvimex.dilo.data.UserPreferences

class MainActivity : AppCompatActivity() {

    private lateinit var userPrefs: UserPreferences
    /**
     * Links the overlay settings launch in checkOverlayPermission to its result in
     * onActivityResult; results with any other code are ignored.
     */
    private val OVERLAY_PERMISSION_REQ_CODE = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        userPrefs = UserPreferences(this)

        // 1. Verificar si el usuario está registrado
        if (!userPrefs.isRegistered()) {
            startActivity(Intent(this, RegisterActivity::class.java))
            // Without finish, Back from registration would return to this activity, which has no
            // content view at this point.
            finish()
            // The return stops the role checks below from also starting another activity on the
            // same launch.
            return
        }

        // 2. ROLE: Si no tiene rol, asignarlo
        if (userPrefs.getUserRole() == "NONE") {
            // A stored role of "NONE" means none was chosen yet, so the user is sent to pick one
            // before any routing by role.
            startActivity(Intent(this, RoleSelectionActivity::class.java))
            finish()
            return
        }

        // 3. Enrutamiento según Rol
        when (userPrefs.getUserRole()) {
            "DRIVER" -> setupDriverView()
            "PASSENGER", "PARTICULAR" -> {
                // Passenger and particular users share the same screen.
                startActivity(Intent(this, PassengerActivity::class.java))
                finish()
            }
        }
    }

    private fun setupDriverView() {
        enableEdgeToEdge()
        // Only the driver branch inflates activity_main; the other paths never set a content view
        // here.
        setContentView(R.layout.activity_main)
        
        // Edge-to-edge drawing puts content behind the system bars, so the root view is padded by
        // their insets. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        findViewById<Button>(R.id.btn_iniciar).setOnClickListener {
            checkOverlayPermission()
        }

        // Si ya tiene permiso, iniciar servicio automáticamente
        if (Settings.canDrawOverlays(this)) {
            // When permission is already granted, the driver screen closes almost at once, because
            // startFloatingService finishes the activity.
            startFloatingService()
        }
    }

    private fun checkOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            // The "package:" URI opens the overlay permission page for this app only.
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE)
        } else {
            startFloatingService()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // The grant is read again from Settings; resultCode is not consulted.
            if (Settings.canDrawOverlays(this)) {
                startFloatingService()
            } else {
                Toast.makeText(this, "Se requiere permiso para la burbuja", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun startFloatingService() {
        val intent = Intent(this, FloatingBubbleService::class.java)
        startService(intent)
        // The activity closes once the service is started.
        finish()
    }
}
