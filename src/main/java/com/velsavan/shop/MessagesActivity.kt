/*
 * Shows the stored messages in a list with tabs that narrow it by type, and lets the user delete
 * them all after a confirmation. onCreate loads the messages from the repository once into the
 * messages field and hands them to the adapter. The tab listener and the delete flow both reuse
 * that field instead of querying the repository again. The dialog's accept button clears the
 * repository, then the field, then the adapter, and reports the result with a snackbar.
 */
package com.velsavan.shop

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velsavan.shop.adapters.messages.MessagesAdapter
import com.velsavan.shop.db.messages.Message
import com.velsavan.shop.repository.Repository
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject

class MessagesActivity : AppCompatActivity() {
    /**
     * Resolved lazily through Koin, so the first real lookup happens when onCreate reads the
     * messages.
     */
    private val repository: Repository by inject()
    private lateinit var messagesAdapter: MessagesAdapter
    /**
     * Every tab filter starts from this list rather than from the repository. It is reassigned
     * only in onCreate and after deletion.
     */
    private lateinit var messages: List<Message>
    private lateinit var tabLayout: TabLayout
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)

        val toolBar = findViewById<Toolbar>(R.id.toolbarMessages)
        setSupportActionBar(toolBar)
        toolBar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        toolBar.setNavigationOnClickListener { finish() }

        // Assigned before the adapter is filled and before any tab can be selected, because
        // reading the lateinit field earlier would throw.
        messages = repository.getAllMessages()

        tabLayout = findViewById(R.id.messageTabs)
        setTabListener(tabLayout)

        recyclerView = findViewById(R.id.recyclerViewMessages)
        messagesAdapter = MessagesAdapter()
        recyclerView.apply {
            itemAnimator = DefaultItemAnimator()
            layoutManager = LinearLayoutManager(context)
            adapter = messagesAdapter
        }
        // Starts the list with the full unfiltered set, the same content that position 0 shows.
        messagesAdapter.setMessages(messages)

    }

    private fun setTabListener(tabLayout: TabLayout) {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Each position from 1 to 4 keeps one type string. For example, selecting position
                // 2 shows only messages whose type equals "code". A null tab or a position above 4
                // matches no branch and leaves the shown list as it was.
                when (tab?.position) {
                    //все сообщения
                    0 -> messagesAdapter.setMessages(messages)
                    //сервисные сообщения
                    1 -> messagesAdapter.setMessages(messages.filter { it.type == "service" })
                    //код
                    2 -> messagesAdapter.setMessages(messages.filter { it.type == "code" })
                    //бонусы
                    3 -> messagesAdapter.setMessages(messages.filter { it.type == "bonus" })
                    //спецпредложения
                    4 -> messagesAdapter.setMessages(messages.filter { it.type == "offer" })
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true makes the inflated menu, including the delete action, visible.
        menuInflater.inflate(R.menu.messages_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> deleteMessages()
        }
        // Every item, including the delete action, is still passed on to the superclass after
        // being handled here.
        return super.onOptionsItemSelected(item)
    }

    private fun deleteMessages() {
        // Nothing is removed unless the positive button is pressed; the negative button only
        // closes the dialog.
        MaterialAlertDialogBuilder(this)
            .setTitle(resources.getString(R.string.delete_messages_confirm))
            .setNegativeButton(resources.getString(R.string.decline)) { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(resources.getString(R.string.accept)) { dialog, _ ->
                repository.deleteAllMessages()
                // The field is cleared too, so the tab filters no longer list the deleted messages.
                messages = ArrayList()
                // With the empty list set, any tab shows nothing until the activity reloads from
                // the repository.
                messagesAdapter.setMessages(messages)
                val snackBar = Snackbar.make(tabLayout, "Сообщения удалены", Snackbar.LENGTH_LONG)
                snackBar.show()
                dialog.dismiss()
            }
            .show()
    }
}
