// Stand-in for React Native's context.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

open class ReactContext(base: Context) : ContextWrapper(base)
