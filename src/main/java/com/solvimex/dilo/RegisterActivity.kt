/*
 * Collects email, phone and language for a first-time user. When both text fields are non-empty,
 * the user is saved in the local database. The registered flag and language are then written to
 * UserPreferences, and the user moves on to RoleSelectionActivity.
 */
package com.solvimex.dilo

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.solvimex.dilo.data.AppDatabase
import com.solvimex.dilo.data.UserEntity
import com.solvimex.dilo.data.UserPreferences
import kotlinx.coroutines.launch

class RegisterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        val etEmail = findViewById<EditText>(R.id.et_email)
        val etPhone = findViewById<EditText>(R.id.et_phone)
        val spinnerLanguage = findViewById<Spinner>(R.id.spinner_language)
        val btnContinue = findViewById<Button>(R.id.btn_register_continue)
        val logo = findViewById<ImageView>(R.id.iv_register_logo)

        // Configurar Spinner de Idiomas
        val languages = arrayOf("Español", "Inglés", "Chino Cantonés", "Portugués", "Francés")
        // These display names are stored as the user's language exactly as shown;
        // PassengerActivity later converts them to codes through LanguageUtils.
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, languages)
        spinnerLanguage.adapter = adapter

        btnContinue.setOnClickListener {
            val email = etEmail.text.toString()
            val phone = etPhone.text.toString()
            // The adapter holds five entries and the spinner starts on the first one, so there is
            // always a selected item.
            val language = spinnerLanguage.selectedItem.toString()

            // Only emptiness is checked, so input made of spaces counts as filled.
            if (email.isNotEmpty() && phone.isNotEmpty()) {
                saveUser(email, phone, language)
            } else {
                Toast.makeText(this, "Por favor llena todos los campos", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun saveUser(email: String, phone: String, language: String) {
        val db = AppDatabase.getDatabase(this)
        val userPrefs = UserPreferences(this)

        // The work runs in lifecycleScope, so it is cancelled if the activity is destroyed before
        // it finishes.
        lifecycleScope.launch {
            val user = UserEntity(email = email, phone = phone, appLanguage = language)
            db.userDao().insertUser(user)
            
            // Guardar banderas en preferencias rápidas
            userPrefs.setRegistered(true)
            // The flags are set only after the insert returns, so if the insert fails,
            // MainActivity sends the user back here on the next launch.
            userPrefs.setUserLanguage(language)

            // this@RegisterActivity is needed because a bare this inside launch refers to the
            // coroutine scope.
            startActivity(Intent(this@RegisterActivity, RoleSelectionActivity::class.java))
            finish()
        }
    }
}
