// Stand-in for React Native's merged .so name mapping.
package com.facebook.react.soloader

object OpenSourceMergedSoMapping
