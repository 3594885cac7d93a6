// Stand-in for React Native's context of one surface.
package com.facebook.react.uimanager

import android.content.Context
import com.facebook.react.bridge.ReactContext

class ThemedReactContext(base: Context, val surfaceId: Int) : ReactContext(base)
