/*
 * Passes every dispatch call, with its request, response, context and callback unchanged, to one
 * delegate handler that it owns.
 */
package unnamed;

public final class PlaybackForwarder extends ForwarderBase {
    public final DelegateHandler delegate = new DelegateHandler();

    public final void dispatch(RequestData request, ResponseData response, HandlerContext context, HandlerCallback callback) {
        this.delegate.handle(request, response, context, callback);
    }
}
