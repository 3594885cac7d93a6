// Stand-in for two merged library lambdas: kind 5 adds a source to an expo-audio playlist; kind 10 builds the billing reconnect log line.
package unnamed

import expo.modules.audio.AudioPlaylist
import expo.modules.audio.AudioSource

class PlaylistSourceAdder(private val first: Any?, private val second: Any?, private val flag: Boolean, private val kind: Int) : () -> Any? {
  override fun invoke(): Any? = when (kind) {
    5 -> (first as AudioPlaylist).add(second as AudioSource)
    10 -> (first as LogEvent).entries().joinToString("") + " Retrying billing service connection in $second milliseconds."
    else -> throw IllegalArgumentException("No action of kind $kind")
  }
}
