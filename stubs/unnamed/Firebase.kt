// Stand-ins for Firebase: the default app, its options and components, installations, and a
// finished task. Firebase is a sign-in-like service: no server is asked.
package unnamed

import java.util.UUID

data class FirebaseOptions(val projectId: String?)

class FirebaseApp(val options: FirebaseOptions) {
  val components: Map<Class<*>, Any> = mapOf(InstallationsApi::class.java to InstallationsService())

  /** A stand-in app is never deleted. */
  fun checkNotDeleted() {}
}

object FirebaseAppRef {
  /** The default app; Firebase's start-up sets it from the app's Firebase settings. */
  @Volatile @JvmStatic var app: FirebaseApp? = null

  @JvmStatic
  fun current(): FirebaseApp =
      app ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process.")
}

interface InstallationsApi

/** Gives this installation a lasting random id. */
class InstallationsService : InstallationsApi {
  private val id = UUID.randomUUID().toString()

  fun getId(): FirebaseTask = FirebaseTask(id, null)
}

/** A task that has finished with [result] or [exception]; listeners hear it at once. */
class FirebaseTask(val result: String?, val exception: Exception?) {
  fun addListener(listener: TokenListener): FirebaseTask {
    listener.onComplete(this)
    return this
  }
}
