// Stand-in for expo-audio's AudioStream options record.
package expo.modules.audio

class AudioStreamOptions(val sampleRate: Int? = null, val channels: Int? = null)
