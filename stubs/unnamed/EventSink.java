// Stand-in for the purchases library's diagnostics sink: keeps the events tracked.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EventSink {
    public final List<Object> events = new ArrayList<>();

    public void track(SyncEvent event, EmptyData data) {
        events.add(event);
    }
}
