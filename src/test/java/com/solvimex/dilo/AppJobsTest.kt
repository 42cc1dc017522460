/*
 * Drives the app's screens in Robolectric: each test starts MainActivity, follows the intent it
 * starts into the next activity, and checks views, saved preferences, the Room table, the speech
 * recognizer or the bubble service. Preferences and database belong to the test application, which
 * Robolectric recreates for each test, and expected translations come word by word from
 * Translator's glossary.
 */
package com.solvimex.dilo

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.*
import com.solvimex.dilo.data.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = UserPreferences(app)

    // setup() runs create through resume and visible, so MainActivity's routing has already
    // started its next activity.
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // Takes the next started intent from the activity, asserts it targets T, and launches T with
    // that same intent so its extras carry over.
    private inline fun <reified T : Activity> follow(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun user(role: String, language: String = "Español") =
        prefs.run { setRegistered(true); setUserRole(role); setUserLanguage(language) }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    // Runs pending main-looper work, which is where Task listeners and posted callbacks run in
    // these tests.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun `main activity routes by registration and role`() {
        follow<RegisterActivity>(launch())
        prefs.setRegistered(true)
        follow<RoleSelectionActivity>(launch())
        user("PASSENGER")
        follow<PassengerActivity>(launch())
    }

    @Test
    fun `registering needs every field, then stores the user and opens role selection`() {
        val register = follow<RegisterActivity>(launch())
        register.type(R.id.et_email, "ana@example.com")
        register.click(R.id.btn_register_continue)
        assertEquals("Por favor llena todos los campos", ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.isRegistered() || register.isFinishing)

        register.type(R.id.et_phone, "555-0101")
        // Position 3 must be Portugués in the spinner's list, as the check below confirms.
        register.findViewById<Spinner>(R.id.spinner_language).setSelection(3)
        register.click(R.id.btn_register_continue)
        // Registration finishes asynchronously, so this polls for up to about 3 seconds (300
        // rounds of 10 ms), idling the main looper each round and no longer sleeping once the
        // activity is finishing.
        repeat(300) { if (!register.isFinishing) Thread.sleep(10).also { idle() } }
        follow<RoleSelectionActivity>(register)
        assertTrue(prefs.isRegistered() && prefs.getUserLanguage() == "Portugués")
        // Reads the users table through Room's open helper to prove that exactly one row was
        // inserted with the typed values.
        AppDatabase.getDatabase(app).openHelper.readableDatabase.query("SELECT email, phone, appLanguage FROM users").use {
            assertTrue(it.moveToFirst() && it.count == 1)
            assertEquals(listOf("ana@example.com", "555-0101", "Portugués"), (0..2).map(it::getString))
        }
    }

    @Test
    fun `a role button stores the role and main activity routes by it`() {
        prefs.setRegistered(true)
        val roles = follow<RoleSelectionActivity>(launch())
        roles.click(R.id.btn_role_driver)
        assertEquals("DRIVER", prefs.getUserRole())
        val main = follow<MainActivity>(roles)
        assertTrue(!main.isFinishing && main.shown(R.id.btn_iniciar))
    }

    private val Activity.status get() = findViewById<TextView>(R.id.tv_translation_status).text.toString()
    // Resting means the ad flipper shows and the translation panel is hidden, the screen before
    // and after a talk session.
    private val Activity.resting get() = shown(R.id.view_flipper_ads) && !shown(R.id.layout_translation)
    // The shadow of the most recently created recognizer, since each tap makes a new one.
    private val recognizer get() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    private val language get() = recognizer.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE)
    private fun hear(words: String) = recognizer.triggerOnResults(
        Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(words)) })

    @Test
    fun `a tap asks for the microphone, then listens and shows the words with their translation`() {
        user("PASSENGER")
        with(follow<PassengerActivity>(launch())) {
            click(R.id.btn_talk)
            // Without the grant, the first tap only requests RECORD_AUDIO and the screen stays at
            // rest.
            assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(this).lastRequestedPermission.requestedPermissions.single())
            assertTrue(resting)

            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
            click(R.id.btn_talk)
            assertEquals("Escuchando...", status)
            assertTrue(shown(R.id.layout_translation) && !shown(R.id.view_flipper_ads))
            assertEquals("es-ES", language)
            recognizer.triggerOnReadyForSpeech(Bundle())
            assertEquals("Hable ahora...", status)
            hear("hola amigo")
            // The heard words show at once, and the translation is added only after idle() runs
            // the pending Task listeners.
            assertEquals("\"hola amigo\"", status)
            idle()
            // Each word is looked up in the glossary: hola gives hello, amigo gives friend.
            assertEquals("\"hola amigo\"\n\n→ hello friend", status)
            // A tap during a session stops it, destroying the recognizer and returning the screen
            // to rest.
            click(R.id.btn_talk)
            assertTrue(recognizer.isDestroyed && resting)
        }
    }

    @Test
    fun `other languages go into Spanish, and an error resets so that the next tap listens again`() {
        user("PASSENGER", "Francés")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        with(follow<PassengerActivity>(launch())) {
            click(R.id.btn_talk)
            assertEquals("fr-FR", language)
            // Into Spanish, the French glossary is read backwards: merci gives gracias, ami gives
            // amigo.
            hear("merci ami")
            idle()
            assertEquals("\"merci ami\"\n\n→ gracias amigo", status)
            recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
            assertEquals("Error: no se entendió", status)
            assertTrue(resting)
            click(R.id.btn_talk)
            assertEquals("Escuchando...", status)
        }
    }

    @Test
    fun `the driver's bubble waits for the overlay grant, then opens push-to-talk`() {
        user("DRIVER")
        val main = launch()
        main.click(R.id.btn_iniciar)
        // Without the overlay grant, the driver's start button opens the system overlay settings
        // for this package and waits for a result.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.action)
        assertEquals("package:com.solvimex.dilo", request.dataString)
        // Cancelled while overlays are still not allowed, MainActivity shows a toast and starts no
        // service.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals("Se requiere permiso para la burbuja", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedService)

        // Once canDrawOverlays is true, the result starts the bubble service and finishes
        // MainActivity.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        assertTrue(main.isFinishing)
        val service = Robolectric.buildService(FloatingBubbleService::class.java, shadowOf(main).nextStartedService).create()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(service.get().getSystemService(Activity.WINDOW_SERVICE))
        windows.views.filterIsInstance<ImageView>().single().performClick()
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.endsWith("PassengerActivity"))
        service.destroy()
        assertTrue(windows.views.none { it is ImageView })
        // With the grant already held, a fresh MainActivity starts the service and finishes at
        // once.
        launch().let { assertTrue(it.isFinishing && shadowOf(it).nextStartedService != null) }
    }
}
