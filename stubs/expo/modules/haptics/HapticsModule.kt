// Stand-in for expo-haptics' module: its selection feedback, played on the device's vibrator.
package expo.modules.haptics

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import kotlin.coroutines.Continuation

class HapticsModule(private val context: Context) {
  /** Plays the selection tick; it never has to wait, so [cont] is not resumed later. */
  fun selectionAsync(cont: Continuation<Any?>): Any? {
    context.getSystemService(Vibrator::class.java).vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK))
    return Unit
  }
}
