// Stand-in for Firebase Cloud Messaging: `c()` is the instance of the default app, `f()` its push token.
package com.google.firebase.messaging

import java.util.UUID
import unnamed.FirebaseAppRef
import unnamed.FirebaseTask

class FirebaseMessaging private constructor() {
  private val token = UUID.randomUUID().toString()

  fun f(): FirebaseTask = FirebaseTask(token, null)

  companion object {
    private var instance: FirebaseMessaging? = null

    @JvmStatic
    @Synchronized
    fun c(): FirebaseMessaging {
      FirebaseAppRef.current()
      return instance ?: FirebaseMessaging().also { instance = it }
    }
  }
}
