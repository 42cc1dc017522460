/*
 * Stand-in for ML Kit translation (com.google.mlkit:translate), not served here: only the members
 * that TranslationManager calls. Its "model" is a small glossary between Spanish and each other
 * language of the app, used word by word; unknown words stay as they are. Tasks are the real ones.
 */
package com.google.mlkit.nl.translate

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Translation {
    fun getClient(options: TranslatorOptions) = Translator(options)
}

class TranslatorOptions private constructor(val sourceLanguage: String, val targetLanguage: String) {
    class Builder {
        private var source = "en"
        private var target = "es"

        fun setSourceLanguage(language: String) = apply { source = language }
        fun setTargetLanguage(language: String) = apply { target = language }
        fun build() = TranslatorOptions(source, target)
    }
}

class Translator(private val options: TranslatorOptions) {

    /**
     * Completes at once with nothing downloaded, whereas ML Kit's downloadModelIfNeeded fetches
     * the pair's model when it is missing, which takes time and can fail without a connection.
     */
    fun downloadModelIfNeeded(): Task<Void> = Tasks.forResult(null)

    fun translate(text: String): Task<String> {
        val words = when ("es") {
            options.sourceLanguage -> FROM_SPANISH[options.targetLanguage].orEmpty()
            options.targetLanguage -> FROM_SPANISH[options.sourceLanguage].orEmpty().entries.associate { (es, word) -> word to es }
            else -> emptyMap()
        }
        return Tasks.forResult(text.split(" ").joinToString(" ") { words[it.lowercase()] ?: it })
    }

    fun close() {}
}

private val FROM_SPANISH = mapOf(
    "en" to mapOf("hola" to "hello", "amigo" to "friend", "gracias" to "thanks"),
    "pt" to mapOf("hola" to "olá", "amigo" to "amigo", "gracias" to "obrigado"),
    "fr" to mapOf("hola" to "bonjour", "amigo" to "ami", "gracias" to "merci"),
    "zh" to mapOf("hola" to "你好", "amigo" to "朋友", "gracias" to "多謝")
)
