// Stand-in for the Firebase SDK (in-memory, for running here): listener and error types.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

class DatabaseError internal constructor(val message: String)
