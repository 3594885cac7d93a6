/*
 * Passes status events of type 3, 4 or 5 to the listener and returns true for them. Every other
 * event, and every error, returns false without a listener call.
 */
package unnamed;

public final class PlaybackErrorPolicy implements ErrorPolicy {
    public final PurchaseListener listener;

    public PlaybackErrorPolicy(PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onError(Exception error) {
        return false;
    }

    @Override
    public final boolean onStatus(StatusEvent event) {
        int type = event.type;
        if (type != 3 && type != 4 && type != 5) {
            return false;
        }
        this.listener.onResult(event.value);
        return true;
    }
}
