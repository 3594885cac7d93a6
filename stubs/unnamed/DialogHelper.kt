// Stand-in for React Native's dialog fragment-manager helper: shows the alert on its activity.
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import com.facebook.react.bridge.Callback

class DialogHelper(private val activity: Activity) {
  /** Shows title, message and buttons from [args]; a click reports "buttonClicked" and the button to [callback]. */
  fun showNewAlert(args: Bundle, callback: Callback) {
    val onClick = DialogInterface.OnClickListener { _, which -> callback.invoke("buttonClicked", which) }
    AlertDialog.Builder(activity)
      .setTitle(args.getString("title"))
      .setMessage(args.getString("message"))
      .setPositiveButton(args.getString("buttonPositive"), onClick)
      .setNegativeButton(args.getString("buttonNegative"), onClick)
      .show()
  }
}
