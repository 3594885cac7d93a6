// Stand-in for React Native's JavascriptException: an error thrown on the JS side, reported to native code.
package com.facebook.react.common

class JavascriptException(message: String) : RuntimeException(message)
