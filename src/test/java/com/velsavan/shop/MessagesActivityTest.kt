/*
 * Robolectric tests of the messages screen. Each test writes rows straight into Room through the
 * message DAO, opens MessagesActivity, and reads either the RecyclerView adapter's item count or
 * the texts it renders. Tab switching goes through the TabLayout, and deletion is driven from the
 * options menu and its confirmation dialog.
 */
package com.velsavan.shop

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.velsavan.shop.db.AppDatabase
import com.velsavan.shop.db.messages.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

class MessagesActivityTest : AppTest() {
    private fun store(vararg types: String?) {
        val dao = AppDatabase.getAppDatabase(app).messageDao()
        // Each type becomes one message with messageId m0, m1, … and a title and body numbered by
        // the same index. A null type is stored as given.
        types.forEachIndexed { i, type -> dao.insert(Message(null, "m$i", "Заголовок $i", "Текст $i", type, System.currentTimeMillis(), 0)) }
    }

    private fun open() = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()

    private fun MessagesActivity.shown() = findViewById<RecyclerView>(R.id.recyclerViewMessages).adapter!!.itemCount

    private fun MessagesActivity.tab(position: Int) =
        findViewById<TabLayout>(R.id.messageTabs).let { it.selectTab(it.getTabAt(position)) }

    @Test
    fun storedMessagesListedWithTitleBodyAndTime() {
        store("service")
        val activity = open()
        val shown = texts(activity.findViewById(R.id.recyclerViewMessages))
        val time = Calendar.getInstance()
        // A message created just now is expected as title, then body, then a time label with
        // today's prefix and a zero-padded hour and minute, e.g. 09:05.
        assertEquals(listOf("Заголовок 0", "Текст 0", "сегодня, %02d:%02d".format(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE))), shown)
    }

    @Test
    fun tabsFilterByTypeInLayoutOrder() {
        store("service", "code", "bonus", "bonus", "offer", null)
        val activity = open()
        assertEquals(6, activity.shown())
        // Pairs of tab position and expected count. Position 3 shows 2 because bonus is the only
        // type stored twice. Positions 1, 2 and 4 each match one single type. Position 0 shows all
        // six, the untyped one included.
        listOf(1 to 1, 2 to 1, 3 to 2, 4 to 1, 0 to 6).forEach { (tab, count) ->
            activity.tab(tab)
            assertEquals("tab $tab", count, activity.shown())
        }
    }

    @Test
    fun deleteAsksThenEmptiesEveryTab() {
        store("service", "bonus")
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.action_delete)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { AppDatabase.getAppDatabase(app).messageDao().getAll().isEmpty() }
        assertEquals(0, activity.shown())
        assertTrue(texts(activity.window.decorView).contains("Сообщения удалены"))
        // Switching away and back checks that each tab reloads from the emptied table.
        activity.tab(1)
        assertEquals(0, activity.shown())
        activity.tab(0)
        assertEquals(0, activity.shown())
    }
}
