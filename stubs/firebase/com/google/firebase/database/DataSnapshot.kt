// Stand-in for the Firebase SDK (in-memory, for running here): an immutable copy of one node of
// the tree at the time of the event.
package com.google.firebase.database

class DataSnapshot internal constructor(private val key: String?, private val data: Any?) {
    val childrenCount: Long
        get() = (data as? Map<*, *>)?.size?.toLong() ?: 0L

    fun child(path: String): DataSnapshot {
        val keys = FirebaseDatabase.splitPath(path)
        var node: Any? = data
        for (k in keys) node = (node as? Map<*, *>)?.get(k)
        return DataSnapshot(keys.lastOrNull() ?: key, node)
    }

    /** Null when the node is missing; numbers convert between Long and Double; other mismatches throw. */
    fun <T : Any> getValue(valueType: Class<T>): T? {
        val type = valueType.kotlin.javaObjectType
        val value: Any? = when {
            data == null -> null
            type == Long::class.javaObjectType && data is Number -> data.toLong()
            type == Double::class.javaObjectType && data is Number -> data.toDouble()
            type.isInstance(data) -> data
            else -> error("Failed to convert value of type ${data.javaClass.name} to ${type.name} at $key")
        }
        @Suppress("UNCHECKED_CAST")
        return value as T?
    }
}
