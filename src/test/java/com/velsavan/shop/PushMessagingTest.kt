/*
 * Robolectric tests of push handling. A message goes into
 * MyFirebaseMessagingService.onMessageReceived and is stored through the Koin-provided Repository.
 * When notifications are enabled, a JobScheduler job for MessagingJobService is also queued, and
 * its json extra identifies the message. Another test runs that job by hand and checks that its
 * JSON reaches the deliveries record and that the job finishes.
 */
package com.velsavan.shop

import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.os.PersistableBundle
import com.google.firebase.messaging.RemoteMessage
import com.velsavan.shop.core.Helper
import com.velsavan.shop.core.SessionManager
import com.velsavan.shop.db.AppDatabase
import com.velsavan.shop.repository.Repository
import com.velsavan.shop.service.MessagingJobService
import com.velsavan.shop.service.MyFirebaseMessagingService
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowJobService

class PushMessagingTest : AppTest() {
    private val repository get() = GlobalContext.get().get<Repository>()
    private val scheduler get() = app.getSystemService(JobScheduler::class.java)

    /**
     * Creates a fresh service for each message, then delivers a RemoteMessage with the given
     * message id and the pairs as its data map.
     */
    private fun receive(id: String, vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("shop").setMessageId(id).setData(mapOf(*data)).build())
    }

    @Test
    fun appStartsKoinWithRoomDatabase() {
        val database = GlobalContext.get().get<AppDatabase>()
        // Koin must hand out the same instance as the static getAppDatabase, so both paths share
        // the one Room database file velsavan_shopV1.
        assertSame(database, AppDatabase.getAppDatabase(app))
        assertEquals(emptyList<Any>(), repository.getAllMessages())
        assertTrue(app.getDatabasePath("velsavan_shopV1").exists())
    }

    @Test
    fun dataMessageIsStoredAndItsDeliveryScheduled() {
        receive("m-1", "title" to "Скидка", "message" to "Масло -20%", "type" to "offer")
        waitFor { repository.getAllMessages().isNotEmpty() }
        val stored = repository.getAllMessages().single()
        assertEquals(listOf("m-1", "Скидка", "Масло -20%", "offer"), listOf(stored.messageId, stored.title, stored.body, stored.type))
        // Exactly one pending job is expected. Its json extra holds the message id and the MD5 of
        // the secret key followed by that id.
        val job = scheduler.allPendingJobs.single()
        assertEquals(MessagingJobService::class.java.name, job.service.className)
        val json = JSONObject(job.extras.getString("json")!!)
        assertEquals("m-1", json.getString("message_id"))
        assertEquals(Helper.md5(Helper.secretKey + "m-1"), json.getString("hash"))
    }

    @Test
    fun incompleteMessagesDroppedAndSilencedOnesNotAcknowledged() {
        // m-2 lacks a title and m-3 lacks a message text, so neither is stored. m-4 has both but
        // no type, and is stored with an empty type. Notifications are disabled before m-4
        // arrives, so no delivery job is scheduled.
        receive("m-2", "message" to "без заголовка")
        receive("m-3", "title" to "без текста")
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        receive("m-4", "title" to "Т", "message" to "без типа")
        waitFor { repository.getAllMessages().isNotEmpty() }
        assertEquals(listOf("m-4"), repository.getAllMessages().map { it.messageId })
        assertEquals(listOf(""), repository.getAllMessagesByType("").map { it.type })
        assertTrue(scheduler.allPendingJobs.isEmpty())
    }

    @Test
    fun newTokenIsSavedInSession() {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-1")
        assertEquals("token-1", SessionManager(app).getFirebaseToken())
    }

    @Test
    fun scheduledJobPostsItsJsonToMessagingComplete() {
        // nanoTime keeps the id distinct, so a match in the deliveries read back belongs to this
        // run.
        val id = "m-" + System.nanoTime()
        val extras = PersistableBundle()
        extras.putString("json", JSONObject().put("message_id", id).put("hash", Helper.md5(Helper.secretKey + id)).toString())
        // The system hands the job its parameters: built here through the hidden constructor.
        val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        // Arguments follow the constructor's own parameter order. The bundle fills the
        // PersistableBundle slot, each primitive int gets 1, each primitive boolean gets false,
        // and every other parameter gets null.
        val args = constructor.parameterTypes.map {
            when (it) {
                PersistableBundle::class.java -> extras
                Int::class.java -> 1
                Boolean::class.java -> false
                else -> null
            }
        }
        constructor.isAccessible = true
        val service = Robolectric.buildService(MessagingJobService::class.java).create().get()
        // onStartJob returning true means the work goes on after the call. The test therefore
        // waits first for the id to show up in the deliveries, then for the job to be marked
        // finished.
        assertTrue(service.onStartJob(constructor.newInstance(*args.toTypedArray()) as JobParameters))
        waitFor { JSONArray(stub("stub/deliveries")).toString().contains("\"$id\"") }
        waitFor { Shadow.extract<ShadowJobService>(service).isJobFinished }
    }
}
