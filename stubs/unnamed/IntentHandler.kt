// Stand-in for Firebase's enhanced intent service: the work done for one intent.
package unnamed

import android.content.Intent

abstract class IntentHandler {
  abstract fun handleIntent(intent: Intent)
}
