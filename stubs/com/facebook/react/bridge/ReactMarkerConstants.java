// Stand-in for React Native's marker names.
package com.facebook.react.bridge;

public enum ReactMarkerConstants {
    CONTENT_APPEARED,
}
