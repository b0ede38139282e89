/*
 * Defines one stored message row; Room generates id when null is inserted, and the fields time and
 * view are stored in the columns date and is_viewed.
 */
package com.velsavan.shop.db.messages

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.jetbrains.annotations.NotNull

@Entity(tableName = "messages")
data class Message(
    @PrimaryKey(autoGenerate = true) val id: Int?,
    @NotNull @ColumnInfo(name = "messageId") val messageId: String,
    @NotNull @ColumnInfo(name = "title") val title: String,
    @NotNull @ColumnInfo(name = "body") val body: String,
    @ColumnInfo(name = "type") val type: String?,
    @NotNull @ColumnInfo(name = "date") val time: Long,
    @NotNull @ColumnInfo(name = "is_viewed") val view: Int
)
