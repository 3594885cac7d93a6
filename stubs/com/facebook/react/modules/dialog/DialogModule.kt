// Stand-in for React Native's DialogModule: the UI-thread body of showAlert.
package com.facebook.react.modules.dialog

import android.os.Bundle
import com.facebook.react.bridge.Callback
import unnamed.DialogHelper

class DialogModule {
  companion object {
    @JvmStatic fun showNewAlert(helper: DialogHelper, args: Bundle, callback: Callback) = helper.showNewAlert(args, callback)
  }
}
