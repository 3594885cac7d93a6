// Stand-in for expo-audio's binder of AudioControlsService: hands the bound client the service.
package unnamed

import android.os.Binder
import expo.modules.audio.service.AudioControlsService

class NotificationHolder(@JvmField val service: AudioControlsService) : Binder()
