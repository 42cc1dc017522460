/*
 * Room DAO that only inserts users, as a suspend call.
 */
package com.solvimex.dilo.data

import androidx.room.Dao
import androidx.room.Insert

@Dao
interface UserDao {

    @Insert
    suspend fun insertUser(user: UserEntity)
}
