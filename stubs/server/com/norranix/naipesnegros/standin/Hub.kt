// Stand-in for the game's server: its Mercure-style SSE hub. The app's screens build topic IRIs
// with different made-up hosts, so a topic is matched by its path after the host ("lounge/5",
// "users/7", "game/3/7", "tournaments").
package com.norranix.naipesnegros.standin

import com.sun.net.httpserver.HttpExchange
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

internal class Hub {
    private class Update(val id: Long, val topic: String, val text: String)
    private class Subscriber(val topics: Set<String>) {
        val queue = LinkedBlockingQueue<String>()
    }

    private val subscribers = CopyOnWriteArrayList<Subscriber>()
    private val history = ArrayDeque<Update>()
    private val ids = AtomicLong()

    /** Sends [data] as an event of [type] to every subscriber of [topic]. */
    fun publish(topic: String, type: String, data: String) {
        val id = ids.incrementAndGet()
        val update = Update(id, path(topic), "id: $id\nevent: $type\n" + data.lines().joinToString("") { "data: $it\n" } + "\n")
        synchronized(history) {
            history.addLast(update)
            if (history.size > 500) history.removeFirst()
        }
        subscribers.filter { update.topic in it.topics }.forEach { it.queue.add(update.text) }
    }

    /** Keeps the exchange open as text/event-stream on this thread until the client leaves. */
    fun subscribe(ex: HttpExchange, topics: List<String>) {
        val subscriber = Subscriber(topics.map(::path).toSet())
        val lastId = ex.requestHeaders.getFirst("Last-Event-ID")?.toLongOrNull()
        subscribers.add(subscriber)
        try {
            if (lastId != null) synchronized(history) {
                history.filter { it.id > lastId && it.topic in subscriber.topics }.forEach { subscriber.queue.add(it.text) }
            }
            ex.responseHeaders.add("Content-Type", "text/event-stream; charset=utf-8")
            ex.responseHeaders.add("Cache-Control", "no-cache")
            ex.sendResponseHeaders(200, 0)
            val out = ex.responseBody
            out.write(":\n\n".toByteArray())
            out.flush()
            while (true) {
                val text = subscriber.queue.poll(15, TimeUnit.SECONDS) ?: ":\n\n"
                if (text == CLOSE) break
                out.write(text.toByteArray(Charsets.UTF_8))
                out.flush()
            }
        } catch (e: IOException) {
        } finally {
            subscribers.remove(subscriber)
            ex.close()
        }
    }

    fun closeAll() {
        subscribers.forEach { it.queue.add(CLOSE) }
    }

    companion object {
        private const val CLOSE = "close"

        /** "http://api.cardgame.example/game/3/7" and "/game/3/7" both give "game/3/7". */
        fun path(topic: String) =
            if (topic.contains("://")) topic.substringAfter("://").substringAfter('/', "") else topic.trimStart('/')
    }
}
