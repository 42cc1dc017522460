/*
 * One table serves both codes: the ML Kit code cuts the voice tag at '-', so "Francés" gives fr-FR
 * and fr, and any unlisted label gives es-ES and es.
 */
package com.solvimex.dilo.utils

/** Maps the language labels that RegisterActivity stores to the codes that speech and ML Kit take. */
object LanguageUtils {

    fun getVoiceLanguageCode(language: String) = when (language) {
        "Inglés" -> "en-US"
        "Chino Cantonés" -> "zh-HK"
        "Portugués" -> "pt-BR"
        "Francés" -> "fr-FR"
        else -> "es-ES"
    }

    /** The ML Kit code is the language part of the locale tag. */
    fun getMlKitLanguageCode(language: String) = getVoiceLanguageCode(language).substringBefore('-')
}
