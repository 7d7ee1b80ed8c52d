// Stand-in for the Firebase SDK (in-memory, for running here): one process-wide tree of nested
// maps holds every value, and value listeners hear of each change on the main thread.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

class FirebaseDatabase private constructor() {
    private val root = mutableMapOf<String, Any>()
    private val listeners = mutableListOf<Pair<List<String>, ValueEventListener>>()
    private val disconnectRemovals = mutableListOf<List<String>>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, splitPath(path))

    internal fun write(path: List<String>, value: Any?) {
        val events = synchronized(this) {
            val resolved = resolve(value, read(path))
            if (path.isEmpty()) {
                root.clear()
                (resolved as? Map<*, *>)?.forEach { (k, v) -> root[k as String] = v!! }
            } else {
                var node = root
                for (key in path.dropLast(1)) {
                    @Suppress("UNCHECKED_CAST")
                    node = node.getOrPut(key) { mutableMapOf<String, Any>() } as? MutableMap<String, Any>
                        ?: mutableMapOf<String, Any>().also { node[key] = it }
                }
                if (resolved == null) node.remove(path.last()) else node[path.last()] = resolved
                prune(root, path)
            }
            listeners.filter { (p, _) -> isPrefix(p, path) || isPrefix(path, p) }
                .map { (p, l) -> l to DataSnapshot(p.lastOrNull(), copy(read(p))) }
        }
        events.forEach { (listener, snapshot) -> deliver(listener) { listener.onDataChange(snapshot) } }
    }

    internal fun addListener(path: List<String>, listener: ValueEventListener) {
        val snapshot = synchronized(this) {
            listeners += path to listener
            DataSnapshot(path.lastOrNull(), copy(read(path)))
        }
        deliver(listener) { listener.onDataChange(snapshot) }
    }

    internal fun readOnce(path: List<String>, listener: ValueEventListener) {
        mainHandler.post {
            val snapshot = synchronized(this) { DataSnapshot(path.lastOrNull(), copy(read(path))) }
            listener.onDataChange(snapshot)
        }
    }

    /** Runs [handler] on the main thread against a copy of the node, then writes the copy back. */
    internal fun runTransaction(path: List<String>, handler: Transaction.Handler) {
        mainHandler.post {
            val snapshot = synchronized(this) {
                @Suppress("UNCHECKED_CAST")
                val current = copy(read(path)) as? MutableMap<String, Any?> ?: mutableMapOf()
                // The handler runs once and its result is always committed, whereas Firebase may
                // call doTransaction several times on conflicts and reports an aborted result as
                // not committed.
                val result = handler.doTransaction(MutableData(current, emptyList()))
                write(path, result.data.tree)
                DataSnapshot(path.lastOrNull(), copy(read(path)))
            }
            handler.onComplete(null, true, snapshot)
        }
    }

    internal fun removeListener(path: List<String>, listener: ValueEventListener) {
        synchronized(this) { listeners.removeAll { it.first == path && it.second === listener } }
    }

    /** Recorded only: an in-process tree never loses its connection, so these never run. */
    internal fun removeOnDisconnect(path: List<String>) {
        synchronized(this) { disconnectRemovals += path }
    }

    /** Posts to the main thread; a listener removed meanwhile is not called. */
    private fun deliver(listener: ValueEventListener, call: () -> Unit) {
        mainHandler.post {
            if (synchronized(this) { listeners.any { it.second === listener } }) call()
        }
    }

    private fun read(path: List<String>): Any? {
        var node: Any? = root
        for (key in path) node = (node as? Map<*, *>)?.get(key) ?: return null
        return node
    }

    /** Turns written values into stored ones: server values resolved, numbers as Long, no empty maps. */
    private fun resolve(value: Any?, old: Any?): Any? = when {
        // The timestamp comes from this process's clock, where Firebase fills in the server's
        // time.
        value == ServerValue.TIMESTAMP -> System.currentTimeMillis()
        value is ServerValue.Increment -> when (old) {
            is Long -> old + value.delta
            is Number -> old.toDouble() + value.delta
            else -> value.delta
        }
        value is Map<*, *> -> value.entries.mapNotNull { (k, v) ->
            resolve(v, (old as? Map<*, *>)?.get(k))?.let { k.toString() to it }
        }.toMap(mutableMapOf<String, Any>()).ifEmpty { null }
        value is Int || value is Short || value is Byte -> (value as Number).toLong()
        value is Float -> value.toDouble()
        else -> value
    }

    private fun prune(node: MutableMap<String, Any>, path: List<String>) {
        if (path.size < 2) return
        val child = node[path[0]] as? MutableMap<*, *> ?: return
        @Suppress("UNCHECKED_CAST")
        prune(child as MutableMap<String, Any>, path.drop(1))
        if (child.isEmpty()) node.remove(path[0])
    }

    /** A deep copy; its maps are mutable, so a transaction can change them. */
    private fun copy(value: Any?): Any? =
        if (value is Map<*, *>) value.entries.associateTo(mutableMapOf<String, Any?>()) { (k, v) -> k.toString() to copy(v) } else value

    private fun isPrefix(prefix: List<String>, path: List<String>) =
        prefix.size <= path.size && path.subList(0, prefix.size) == prefix

    companion object {
        private val defaultDatabase by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = defaultDatabase

        internal fun splitPath(path: String) = path.split('/').filter { it.isNotEmpty() }
    }
}
