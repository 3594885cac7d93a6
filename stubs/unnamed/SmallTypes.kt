// Stand-ins for types the small fragments only hold, pass on or extend: observer registrations,
// request forwarding, context and config bases, sources, type resolution and serializers.
package unnamed

import android.content.Context

interface ObserverSpec

interface ObserverListener

open class ForwarderBase

class RequestData

class ResponseData

class HandlerContext

/** Hears a handled request with its response, in its context. */
fun interface HandlerCallback {
  fun onHandled(request: RequestData?, response: ResponseData?, context: HandlerContext?)
}

/** The handler behind a forwarder: answers each request through its callback. */
class DelegateHandler {
  fun handle(request: RequestData?, response: ResponseData?, context: HandlerContext?, callback: HandlerCallback) =
      callback.onHandled(request, response, context)
}

abstract class ContextComponent(@JvmField val context: Context)

class SourceDescriptor

interface ResolvedType

class ResolutionException(message: String) : Exception(message)

class ConfigSource

open class ConfigBase(@JvmField val source: ConfigSource)

/** kotlinx.serialization's KSerializer. */
interface SerializerContract

object ModelSerializer : SerializerContract
