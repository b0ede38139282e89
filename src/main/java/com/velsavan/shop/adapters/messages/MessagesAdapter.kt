/*
 * Shows a list of Message rows in a RecyclerView. setMessages diffs the current list against the
 * new one, swaps the list in and dispatches only the changed positions. onBindViewHolder fills
 * each holder's three text views, with the time formatted through Helper.convertLongToTime. The
 * list starts empty, so nothing is shown until setMessages is called.
 */
package com.velsavan.shop.adapters.messages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.velsavan.shop.R
import com.velsavan.shop.core.Helper
import com.velsavan.shop.db.messages.Message

class MessagesAdapter:
    RecyclerView.Adapter<MessagesAdapter.MessageHolder> () {

    private var messages: List<Message> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.activity_messages__item, parent, false)
        return MessageHolder(itemView)
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        val currentMessage = messages[position]
        holder.textViewTitle.text =  currentMessage.title
        holder.textViewBody.text = currentMessage.body
        holder.textViewTime.text = Helper.convertLongToTime(currentMessage.time)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    inner class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textViewTitle: TextView = itemView.findViewById(R.id.message_title)
        var textViewBody: TextView = itemView.findViewById(R.id.message_body)
        var textViewTime: TextView = itemView.findViewById(R.id.message_time)
    }

    fun setMessages(messages: List<Message>) {
        // The diff has to be computed against the old list before it is replaced, because
        // afterwards both arguments would be the same list.
        val diffResult = DiffUtil.calculateDiff(DiffUtilCallback(this.messages, messages))
        // The new list must be in place before dispatching, since the dispatched updates make the
        // RecyclerView rebind rows from this list.
        this.messages = messages
        // а тут как я понимаю мы уже не просто уведомляем адаптер, что что то изменилось.
        // мы обновляем нужную позицию с помощью diffResult, которое мы высчитали выше
        diffResult.dispatchUpdatesTo(this)
    }

}
