/*
 * Push-to-talk speech translation screen. Each granted tap on the talk button toggles isListening.
 * Starting a session hides the ad flipper, shows the status panel, and starts VoiceManager in the
 * user's stored language. Recognized text is shown and passed to TranslationManager, which
 * translates between that language and Spanish or English. A second tap or a recognition error
 * restores the idle layout through resetUI, and recognition is stopped when the activity is
 * destroyed.
 */
package com.solvimex.dilo

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import coil.load
import com.solvimex.dilo.data.UserPreferences
import com.solvimex.dilo.utils.LanguageUtils
import com.solvimex.dilo.utils.TranslationManager
import com.solvimex.dilo.utils.VoiceManager

class PassengerActivity : AppCompatActivity() {

    lateinit var userPrefs: UserPreferences
    private lateinit var voiceManager: VoiceManager
    lateinit var translationManager: TranslationManager
    private val RECORD_AUDIO_REQUEST_CODE = 200
    /**
     * Tracks whether a listening session is active. It is flipped on each permitted tap and
     * cleared in onError, so the next tap starts a new session.
     */
    var isListening = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passenger)

        userPrefs = UserPreferences(this)
        voiceManager = VoiceManager(this)
        translationManager = TranslationManager(this)

        val btnTalk = findViewById<ImageButton>(R.id.btn_talk)
        val viewFlipperAds = findViewById<ViewFlipper>(R.id.view_flipper_ads)
        val layoutTranslation = findViewById<LinearLayout>(R.id.layout_translation)
        val tvTranslationStatus = findViewById<TextView>(R.id.tv_translation_status)
        val ivLogoHeader = findViewById<ImageView>(R.id.iv_logo_header)

        // Carga dinámica del logo principal
        ivLogoHeader.load("https://media.example/dilo/logo.png")

        btnTalk.setOnClickListener {
            // Without microphone permission, the tap only requests it and returns without
            // toggling, so the user must tap again after granting.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.RECORD_AUDIO), RECORD_AUDIO_REQUEST_CODE)
                return@setOnClickListener
            }

            // The flag is flipped before branching, so a value of true means a session is starting
            // now.
            isListening = !isListening

            if (isListening) {
                // ── ACTIVO: Cambiar botón, ocultar anuncios, mostrar status ──
                btnTalk.setImageResource(R.drawable.ic_mic_neon)
                // Only the background marks the active state; resetUI restores btn_talk_round and
                // sets the same icon again.
                btnTalk.setBackgroundResource(R.drawable.fondo_panel)

                viewFlipperAds.visibility = View.GONE
                // The ads are hidden and also stopped, so they don't keep cycling while invisible.
                viewFlipperAds.stopFlipping()

                layoutTranslation.visibility = View.VISIBLE
                tvTranslationStatus.text = "Escuchando..."

                // The stored language is turned into a code for speech recognition; translation
                // uses a separate ML Kit code.
                val voiceCode = LanguageUtils.getVoiceLanguageCode(userPrefs.getUserLanguage())

                voiceManager.startListening(voiceCode, object : VoiceManager.VoiceResultListener {
                    override fun onReady() {
                        tvTranslationStatus.text = "Hable ahora..."
                    }

                    override fun onResults(text: String) {
                        tvTranslationStatus.text = "\"$text\""

                        // Si estoy en Español, traduzco a Inglés. Si no, traduzco a Español.
                        val originCode = LanguageUtils.getMlKitLanguageCode(userPrefs.getUserLanguage())
                        // For example, an origin code of "es" translates to "en", while "en" or
                        // any other code translates to "es".
                        val targetCode = if (originCode == "es") "en" else "es"
                        
                        // The status text is replaced with the quoted original, a blank line, and
                        // an arrow followed by the translation.
                        translationManager.translate(text, originCode, targetCode) { translated ->
                            tvTranslationStatus.text = "\"$text\"\n\n→ $translated"
                        }
                    }

                    override fun onError(error: String) {
                        tvTranslationStatus.text = "Error: $error"
                        // Clearing the flag keeps the toggle in step with the idle layout that
                        // resetUI restores.
                        isListening = false
                        resetUI(btnTalk, viewFlipperAds, layoutTranslation)
                    }
                })

            } else {
                // ── INACTIVO ── Resetear
                voiceManager.stopListening()
                resetUI(btnTalk, viewFlipperAds, layoutTranslation)
            }
        }
    }

    override fun onDestroy() {
        // Stops any active recognition before the activity is torn down.
        voiceManager.stopListening()
        super.onDestroy()
    }

    /**
     * Restores the idle layout: the default button background, a hidden translation panel, and
     * visible ads.
     */
    fun resetUI(
        btnTalk: ImageButton,
        flipper: ViewFlipper,
        layout: LinearLayout
    ) {
        btnTalk.setImageResource(R.drawable.ic_mic_neon)
        btnTalk.setBackgroundResource(R.drawable.btn_talk_round)

        layout.visibility = View.GONE

        flipper.visibility = View.VISIBLE
        // Restarts the flipping that was stopped when listening began.
        flipper.startFlipping()
    }
}
