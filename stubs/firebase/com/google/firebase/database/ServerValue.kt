// Stand-in for the Firebase SDK (in-memory, for running here): placeholders that
// FirebaseDatabase resolves when a value is written.
package com.google.firebase.database

object ServerValue {
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")

    @JvmStatic
    fun increment(delta: Long): Any = Increment(delta)

    internal class Increment(val delta: Long)
}
