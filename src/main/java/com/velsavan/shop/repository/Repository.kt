/*
 * Wraps MessageDao from one AppDatabase: the reads run on the caller's thread, while addMessage
 * and deleteAllMessages each start a new thread and return before the write finishes.
 */
package com.velsavan.shop.repository

import androidx.lifecycle.LiveData
import com.velsavan.shop.db.AppDatabase
import com.velsavan.shop.db.messages.Message

class Repository(private val appDatabase: AppDatabase) {

    fun getAllMessages() = appDatabase.messageDao().getAll()

    fun getAllMessagesByType(type: String) = appDatabase.messageDao().getAllByType(type)

    fun addMessage(message: Message) {
        Thread(Runnable {
            appDatabase.messageDao().insert(message)
        }).start()
    }

    fun deleteAllMessages() {
        Thread(Runnable {
            appDatabase.messageDao().deleteAll()
        }).start()
    }

    /**
     * Observers see rows inserted by addMessage once that thread's insert lands.
     */
    fun getLastMessage() : LiveData<Message> {
        return appDatabase.messageDao().getLast()
    }
}
