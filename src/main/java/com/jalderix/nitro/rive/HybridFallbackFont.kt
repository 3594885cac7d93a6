package com.jalderix.nitro.rive

/** A font's bytes that Rive falls back to for text its file's fonts lack. */
class HybridFallbackFont(val bytes: ByteArray)
