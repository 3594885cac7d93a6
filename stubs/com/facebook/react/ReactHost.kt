// Stand-in for React Native's React host, which runs the JS bundle in the real app.
package com.facebook.react

import android.content.Context

class ReactHost(val context: Context)
