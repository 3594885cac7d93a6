// Stand-in for React Native's event dispatcher, which the host hands in.
package com.facebook.react.uimanager.events

interface EventDispatcher {
  fun dispatchEvent(event: Event)
}
