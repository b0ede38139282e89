package com.velsavan.shop.adapters.messages

import androidx.recyclerview.widget.DiffUtil
import com.velsavan.shop.db.messages.Message

class DiffUtilCallback(private val oldList: List<Message>, private val newList: List<Message>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].id == newList[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
