/*
 * One row of the users table, where Room assigns id on insert when it is 0.
 */
package com.solvimex.dilo.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val email: String,
    val phone: String,
    val appLanguage: String
)
