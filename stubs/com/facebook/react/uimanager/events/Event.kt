// Stand-in for React Native's UI event: a named event of one view on one surface.
package com.facebook.react.uimanager.events

abstract class Event(val surfaceId: Int, val viewTag: Int) {
  abstract fun getEventName(): String
}
