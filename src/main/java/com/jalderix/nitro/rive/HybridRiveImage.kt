package com.jalderix.nitro.rive

/** An image's bytes, handed to Rive for an image asset. */
class HybridRiveImage(val bytes: ByteArray)
