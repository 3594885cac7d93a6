/*
 * Immutable holder that bundles a React Native event dispatcher, an enabled flag and an observer
 * listener, set once and exposed as an ObserverSpec.
 */
package unnamed;

import com.facebook.react.uimanager.events.EventDispatcher;

public class ObserverHolder implements ObserverSpec {
    public final EventDispatcher dispatcher;
    public final boolean enabled;
    public final ObserverListener listener;

    public ObserverHolder(EventDispatcher dispatcher, boolean enabled, ObserverListener listener) {
        this.dispatcher = dispatcher;
        this.enabled = enabled;
        this.listener = listener;
    }
}
