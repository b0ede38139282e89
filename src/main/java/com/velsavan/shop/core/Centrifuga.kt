package com.velsavan.shop.core

import io.github.centrifugal.centrifuge.Client
import io.github.centrifugal.centrifuge.DuplicateSubscriptionException
import io.github.centrifugal.centrifuge.EventListener
import io.github.centrifugal.centrifuge.Options
import io.github.centrifugal.centrifuge.SubscriptionEventListener

/**
 * A connection to the shop's push channel server with one subscription: the listener gets the
 * publications of the channel until disconnect().
 */
class Centrifuga(listener: SubscriptionEventListener, channel: String, token: String) {

    companion object {
        // Connection token of the app for the push channel server.
        const val jwt = "eyJhbGciOiJIUzI1NiIsInR5cCI6IkpXVCJ9.eyJzdWIiOiJzaG9wLWFwcCJ9.28fCeo7eRx5YycIQ0i1U2URaTGXG4OrokdfrulFOGRY"
    }

    private val client: Client

    init {
        val options = Options()
        options.token = token
        client = Client(Helper.getSiteDomain().replace("https://", "wss://") + "connection/websocket", options, object : EventListener() {})
        try {
            client.newSubscription(channel, listener).subscribe()
        } catch (e: DuplicateSubscriptionException) {
            e.printStackTrace()
        }
        client.connect()
    }

    fun disconnect() {
        client.disconnect()
    }
}
