// Stand-in for Firebase Cloud Messaging: `getInstance()` is the instance of the default app, `getToken()` its push token.
package com.google.firebase.messaging

import java.util.UUID
import unnamed.FirebaseAppRef
import unnamed.FirebaseTask

class FirebaseMessaging private constructor() {
  private val token = UUID.randomUUID().toString()

  fun getToken(): FirebaseTask = FirebaseTask(token, null)

  companion object {
    private var instance: FirebaseMessaging? = null

    @JvmStatic
    @Synchronized
    fun getInstance(): FirebaseMessaging {
      FirebaseAppRef.current()
      return instance ?: FirebaseMessaging().also { instance = it }
    }
  }
}
