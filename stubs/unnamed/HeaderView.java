// Stand-in for react-native-screens' header view: the emitter of its events.
package unnamed;

public class HeaderView {
    private final EventEmitter eventEmitter;

    public HeaderView(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    public EventEmitter getEventEmitter$react_native_screens_release() {
        return eventEmitter;
    }
}
