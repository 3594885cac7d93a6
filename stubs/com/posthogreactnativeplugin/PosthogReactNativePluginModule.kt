// Stand-in for the PostHog React Native plugin module: the body of its session start.
package com.posthogreactnativeplugin

import com.facebook.react.bridge.Promise

class PosthogReactNativePluginModule {
  @JvmField var sessionId: String? = null

  companion object {
    @JvmStatic
    fun startSession(sessionId: String, promise: Promise, module: PosthogReactNativePluginModule) {
      module.sessionId = sessionId
      promise.resolve(null)
    }
  }
}
