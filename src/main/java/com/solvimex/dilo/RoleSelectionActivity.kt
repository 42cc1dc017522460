/*
 * Offers three role buttons. Each stores its role string in UserPreferences and reopens
 * MainActivity, which re-reads the role and routes the user.
 */
package com.solvimex.dilo

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.solvimex.dilo.data.UserPreferences

class RoleSelectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_role_selection)

        val userPrefs = UserPreferences(this)

        findViewById<Button>(R.id.btn_role_driver).setOnClickListener {
            userPrefs.setUserRole("DRIVER")
            finishSelection()
        }

        findViewById<Button>(R.id.btn_role_passenger).setOnClickListener {
            userPrefs.setUserRole("PASSENGER")
            finishSelection()
        }

        findViewById<Button>(R.id.btn_role_particular).setOnClickListener {
            userPrefs.setUserRole("PARTICULAR")
            finishSelection()
        }
    }

    /**
     * This activity closes so Back cannot return to it; MainActivity then runs its checks again
     * from the start.
     */
    private fun finishSelection() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
