// Stand-in for the Firebase SDK (in-memory, for running here): a transaction's handler and result,
// and the mutable copy of the node that it reads and changes.
package com.google.firebase.database

object Transaction {
    interface Handler {
        fun doTransaction(currentData: MutableData): Result

        fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?)
    }

    class Result internal constructor(internal val data: MutableData)

    @JvmStatic
    fun success(resultData: MutableData): Result = Result(resultData)
}

class MutableData internal constructor(internal val tree: MutableMap<String, Any?>, private val path: List<String>) {
    fun child(path: String): MutableData = MutableData(tree, this.path + FirebaseDatabase.splitPath(path))

    fun <T : Any> getValue(valueType: Class<T>): T? =
        DataSnapshot(path.lastOrNull(), path.fold<String, Any?>(tree) { node, key -> (node as? Map<*, *>)?.get(key) })
            .getValue(valueType)

    fun setValue(value: Any?) {
        var node = tree
        @Suppress("UNCHECKED_CAST")
        for (key in path.dropLast(1)) node = node.getOrPut(key) { mutableMapOf<String, Any?>() } as MutableMap<String, Any?>
        node[path.last()] = value
    }
}
