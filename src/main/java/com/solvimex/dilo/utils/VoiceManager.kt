/*
 * Holds at most one recognizer at a time: startListening replaces any earlier one, and its
 * RecognitionListener turns Android callbacks into the three VoiceResultListener calls, with error
 * codes made into Spanish text. stopListening destroys the held recognizer and does nothing when
 * there is none.
 */
package com.solvimex.dilo.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/** Listens once through Android's SpeechRecognizer and reports to a VoiceResultListener. */
class VoiceManager(private val context: Context) {

    interface VoiceResultListener {
        fun onReady()
        fun onResults(text: String)
        fun onError(error: String)
    }

    private var recognizer: SpeechRecognizer? = null

    fun startListening(languageCode: String, listener: VoiceResultListener) {
        // Destroying the previous recognizer first means a second start never leaves two sessions
        // listening.
        stopListening()
        recognizer = SpeechRecognizer.createSpeechRecognizer(context).apply {
            setRecognitionListener(object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) = listener.onReady()

                override fun onResults(results: Bundle?) {
                    val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
                    // A missing or empty result list is reported like ERROR_NO_MATCH, so the
                    // listener gets "no se entendió" instead of no callback at all.
                    if (text != null) listener.onResults(text) else onError(SpeechRecognizer.ERROR_NO_MATCH)
                }

                // Codes without their own text are shown by number, as "código " followed by the
                // integer.
                override fun onError(error: Int) = listener.onError(when (error) {
                    SpeechRecognizer.ERROR_NO_MATCH -> "no se entendió"
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "no se escuchó nada"
                    else -> "código $error"
                })

                override fun onBeginningOfSpeech() {}
                override fun onRmsChanged(rmsdB: Float) {}
                override fun onBufferReceived(buffer: ByteArray?) {}
                override fun onEndOfSpeech() {}
                override fun onPartialResults(partialResults: Bundle?) {}
                override fun onEvent(eventType: Int, params: Bundle?) {}
            })
            // This is the recognizer's own startListening, not this class's, because it is called
            // inside apply on the SpeechRecognizer.
            startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode))
        }
    }

    fun stopListening() {
        recognizer?.destroy()
        recognizer = null
    }
}
