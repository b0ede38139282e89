/*
 * Declares the Room operations on the messages table, with reads that return lists on the caller's
 * thread.
 */
package com.velsavan.shop.db.messages

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface MessageDao {
    @Insert
    fun insert(vararg message: Message)

    @Delete
    fun delete(message: Message)

    @Query("DELETE FROM messages")
    fun deleteAll()

    @Query("SELECT * FROM messages")
    fun getAll() : List<Message>

    /**
     * The condition type = :type never matches rows whose type is NULL.
     */
    @Query("SELECT * FROM messages where type = :type")
    fun getAllByType(type: String) : List<Message>

    /**
     * Room re-emits this LiveData after the messages table changes.
     */
    @Query("SELECT * FROM messages ORDER BY id DESC LIMIT 1")
    fun getLast() : LiveData<Message>
}
