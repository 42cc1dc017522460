/*
 * Each call makes a new translator: onSuccessTask starts translate only once the model step
 * succeeds, and close runs when the chain completes either way. onResult receives the translated
 * text, or on failure the exception's message in its place.
 */
package com.solvimex.dilo.utils

import android.content.Context
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.TranslatorOptions

/** Translates with ML Kit: a translator for the pair, its model made ready, then the text. */
class TranslationManager(context: Context) {

    fun translate(text: String, sourceCode: String, targetCode: String, onResult: (String) -> Unit) {
        val translator = Translation.getClient(
            TranslatorOptions.Builder().setSourceLanguage(sourceCode).setTargetLanguage(targetCode).build()
        )
        translator.downloadModelIfNeeded()
            .onSuccessTask { translator.translate(text) }
            .addOnSuccessListener { onResult(it) }
            .addOnFailureListener { onResult(it.message ?: it.toString()) }
            .addOnCompleteListener { translator.close() }
    }
}
