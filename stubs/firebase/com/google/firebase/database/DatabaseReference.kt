// Stand-in for the Firebase SDK (in-memory, for running here): a path into the process-wide tree
// held by FirebaseDatabase.
package com.google.firebase.database

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + FirebaseDatabase.splitPath(pathString))

    /**
     * setValue returns nothing here, unlike Firebase, whose setValue returns a Task that completes
     * with the write.
     */
    fun setValue(value: Any?) = database.write(path, value)

    fun removeValue() = database.write(path, null)

    fun onDisconnect(): OnDisconnect = OnDisconnect(database, path)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.addListener(path, listener)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.readOnce(path, listener)

    fun removeEventListener(listener: ValueEventListener) = database.removeListener(path, listener)

    fun runTransaction(handler: Transaction.Handler) = database.runTransaction(path, handler)
}

class OnDisconnect internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    fun removeValue() = database.removeOnDisconnect(path)
}
