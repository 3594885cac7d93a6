package ai.pelravel.otterbay.callaudio

/** An exception that carries an error code alongside its message. */
class CallAudioException(val code: String, message: String) : Exception(message)
