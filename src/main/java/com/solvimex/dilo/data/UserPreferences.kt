/*
 * Stores the sign-up and role state that decides where the app starts; setters write with apply,
 * which updates memory at once and disk later.
 */
package com.solvimex.dilo.data

import android.content.Context

/** Registered flag, role ("NONE" until chosen) and language label, in SharedPreferences. */
class UserPreferences(context: Context) {

    private val prefs = context.getSharedPreferences("dilo_prefs", Context.MODE_PRIVATE)

    fun isRegistered() = prefs.getBoolean("registered", false)

    fun setRegistered(registered: Boolean) = prefs.edit().putBoolean("registered", registered).apply()

    fun getUserRole() = prefs.getString("user_role", "NONE")!!

    fun setUserRole(role: String) = prefs.edit().putString("user_role", role).apply()

    /**
     * Defaults to Español, which LanguageUtils maps to es-ES.
     */
    fun getUserLanguage() = prefs.getString("user_language", "Español")!!

    fun setUserLanguage(language: String) = prefs.edit().putString("user_language", language).apply()
}
