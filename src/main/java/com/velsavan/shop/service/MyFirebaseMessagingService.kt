/*
 * Handles Firebase Cloud Messaging events. A new token is saved through SessionManager. A data
 * message is stored through the injected Repository and then, if notifications are enabled,
 * acknowledged by scheduling MessagingJobService with a JSON payload. currentToken reads the token
 * task without waiting for it. Any exception while handling a message is printed and the message
 * is dropped.
 */
package com.velsavan.shop.service

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import com.velsavan.shop.core.Helper
import com.velsavan.shop.core.SessionManager
import com.velsavan.shop.db.messages.Message
import com.velsavan.shop.repository.Repository
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.koin.android.ext.android.inject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private val TAG = MyFirebaseMessagingService::class.java.simpleName

        // Null while the token task has not yet succeeded.
        val currentToken: String?
            get() = FirebaseMessaging.getInstance().token.let { if (it.isSuccessful) it.result else null }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        SessionManager(this).setFirebaseToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            // Messages with an empty data map are skipped, so nothing is stored or acknowledged
            // for them.
            if (remoteMessage.data.isNotEmpty()) {
                // A missing messageId, title or message throws here and reaches the catch, so that
                // message is neither stored nor acknowledged; a missing type becomes an empty
                // string.
                val messageId = remoteMessage.messageId!!
                val title = remoteMessage.data["title"]!!
                val message = remoteMessage.data["message"]!!
                val type = remoteMessage.data["type"] ?: ""
                logMessage(messageId, title, message, type)
                sendCallback(messageId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendCallback(messageId: String) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val enabled = notificationManager.areNotificationsEnabled()
        // With notifications disabled, the message stays stored but no callback job is scheduled.
        if (enabled) {
            val jsonParam = JSONObject()
            jsonParam.put("message_id", messageId)
            jsonParam.put("hash", Helper.md5(Helper.secretKey + messageId))
            val json = jsonParam.toString()
            MessagingJobService.scheduleJob(this, json)
        }
    }

    private fun logMessage(messageId: String, title: String, body: String, type: String?) {
        val repository by inject<Repository>()
        repository.addMessage(Message(null, messageId, title, body, type, Helper.getTimestamp(), 0))
    }
}
