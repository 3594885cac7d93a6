// Stand-in for React Native's ReactApplicationContext: the app's Context as modules get it.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

open class ReactApplicationContext(base: Context) : ContextWrapper(base)
