/*
 * Tracks live app traffic through Firebase Realtime Database under the "traffic" node: it
 * registers this session as online, counts total visits and visits for the current UTC day, and
 * reports the figures back. A LiveTrafficManager instance writes a presence entry keyed by its
 * random session id, then attaches two listeners, one on the online sessions and one on the visit
 * counters. Both listeners share local variables so each update carries the latest value from the
 * other. cleanUp must follow initialize to detach those listeners and delete the presence entry,
 * and if Firebase is missing or fails, the error callback fires instead.
 */
package com.quanolix.app.data

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class LiveTrafficManager(private val context: Context) {
    private var database: FirebaseDatabase? = null
    private var onlineListener: ValueEventListener? = null
    private var visitsListener: ValueEventListener? = null
    /**
     * One random id per instance keys this session's entry under traffic/online, so each live
     * manager counts as one online user.
     */
    private var sessionId: String = UUID.randomUUID().toString()
    private var isConnected = false

    /**
     * Every default is 1 because the figures always include the current visitor.
     */
    data class TrafficStats(
        val onlineUsers: Int = 1,
        val visitsToday: Long = 1,
        val visitsTotal: Long = 1
    )

    fun initialize(
        onStatsUpdated: (TrafficStats) -> Unit,
        onErrorOrUnconfigured: () -> Unit
    ) {
        try {
            // FirebaseApp.getInstance throws when no default app has been set up, so the exception
            // becomes false here instead of escaping.
            val hasApp = try {
                FirebaseApp.getInstance() != null
            } catch (e: Exception) {
                false
            }

            if (!hasApp) {
                onErrorOrUnconfigured()
                return
            }

            database = try {
                FirebaseDatabase.getInstance()
            } catch (e: Exception) {
                Log.w(TAG, "Firebase Realtime Database not configured: ${e.message}")
                null
            }

            if (database == null) {
                onErrorOrUnconfigured()
                return
            }

            val root = database!!.getReference("traffic")
            val onlineRef = root.child("online").child(sessionId)
            val visitsRef = root.child("visits")

            // Set presence for anonymous session
            onlineRef.setValue(
                mapOf(
                    "timestamp" to ServerValue.TIMESTAMP,
                    "platform" to "android"
                )
            )
            // The server runs this removal when the connection drops, so a crashed or killed
            // session stops counting as online without cleanUp.
            onlineRef.onDisconnect().removeValue()

            // Date management for visits
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // Locale.US keeps the digits ASCII, so the string matches last_date no matter what the
            // device locale is. The date is UTC's, so devices in every time zone count the same day.
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val todayDate = dateFormat.format(Date())

            // Increment total visits
            visitsRef.child("total").setValue(ServerValue.increment(1L))

            // Check if today already recorded. Reading and writing in one transaction keeps the
            // visits that other devices count meanwhile.
            visitsRef.runTransaction(object : Transaction.Handler {
                // The database may run this more than once, first on cached or empty data, so it
                // only rewrites currentData; a missing today reads as 0. For example, with today 5
                // and a matching last_date it stores 6, and with a different date it stores 1.
                override fun doTransaction(currentData: MutableData): Transaction.Result {
                    val lastDate = currentData.child("last_date").getValue(String::class.java)
                    // Day rollover compares today's date with the stored one. A mismatch resets
                    // today's count to this visit and records the new date.
                    if (lastDate == todayDate) {
                        // Increment today's visits
                        currentData.child("today").setValue((currentData.child("today").getValue(Long::class.java) ?: 0L) + 1)
                    } else {
                        // New day: reset today's count
                        currentData.child("today").setValue(1)
                        currentData.child("last_date").setValue(todayDate)
                    }
                    return Transaction.success(currentData)
                }

                override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {}
            })

            // Listen to online users
            var currentOnline = 1
            // These locals are captured by both listeners, so an online update reuses the last
            // visit counts and a visits update reuses the last online count.
            var currentToday = 1L
            var currentTotal = 1L

            onlineListener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // childrenCount is the number of session entries; coerceAtLeast turns 0 into
                    // 1, for example before this session's own write is seen.
                    currentOnline = snapshot.childrenCount.toInt().coerceAtLeast(1)
                    onStatsUpdated(TrafficStats(currentOnline, currentToday, currentTotal))
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.w(TAG, "Online count cancelled: ${error.message}")
                    // A cancelled listener, such as one refused by database rules, reports through
                    // the same callback as a missing configuration.
                    onErrorOrUnconfigured()
                }
            }
            root.child("online").addValueEventListener(onlineListener!!)

            // Listen to visits counts
            visitsListener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Absent fields fall back to 1, matching the TrafficStats defaults.
                    currentToday = snapshot.child("today").getValue(Long::class.java) ?: 1L
                    currentTotal = snapshot.child("total").getValue(Long::class.java) ?: 1L
                    onStatsUpdated(TrafficStats(currentOnline, currentToday, currentTotal))
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.w(TAG, "Visits count cancelled: ${error.message}")
                    onErrorOrUnconfigured()
                }
            }
            visitsRef.addValueEventListener(visitsListener!!)

            // This is reached only after every write and listener registration above ran without
            // throwing.
            isConnected = true
        } catch (e: Exception) {
            // Any exception during setup goes to the error callback, and the caller does not get a
            // partial success.
            Log.w(TAG, "Live traffic initialization failed: ${e.message}")
            onErrorOrUnconfigured()
        }
    }

    /**
     * Removes both listeners from the same paths they were attached to and deletes this session's
     * presence entry at once instead of waiting for the disconnect hook; it does nothing if no
     * database was obtained.
     */
    fun cleanUp() {
        try {
            database?.let { db ->
                onlineListener?.let { listener ->
                    db.getReference("traffic/online").removeEventListener(listener)
                }
                visitsListener?.let { listener ->
                    db.getReference("traffic/visits").removeEventListener(listener)
                }
                // Clean up online session
                db.getReference("traffic/online").child(sessionId).removeValue()
            }
        } catch (e: Exception) {
            // Failures are only printed, so cleanUp never throws to its caller.
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "LiveTrafficManager"
    }
}
