// Stand-in for the Firebase SDK (in-memory, for running here): there is no project configuration
// to read, so the default app always exists.
package com.google.firebase

class FirebaseApp private constructor() {
    companion object {
        private val defaultApp = FirebaseApp()

        @JvmStatic
        fun getInstance(): FirebaseApp = defaultApp
    }
}
