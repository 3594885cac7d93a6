// Stand-in for the host's React host factory, the initializer of the application's lazy reactHost.
package unnamed

import android.app.Application
import com.facebook.react.ReactHost

class ReactHostInitializer(val kind: Int, val application: Application) : () -> ReactHost {
  override fun invoke(): ReactHost = ReactHost(application)
}
