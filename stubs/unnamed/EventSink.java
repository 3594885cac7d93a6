// Stand-in for the purchases library's diagnostics sink, and for Compose's interaction source: keeps the
// events tracked and the interactions emitted.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EventSink {
    public final List<Object> events = new ArrayList<>();

    public void track(SyncEvent event, EmptyData data) {
        events.add(event);
    }

    public void emit(Object interaction) {
        events.add(interaction);
    }
}
