// Stand-in for the purchases library's lazily built log messages; kind 4 announces a sync.
package unnamed;

import kotlin.jvm.functions.Function0;

public class MessageProvider implements Function0 {
    public final LogEvent event;
    public final int kind;

    public MessageProvider(LogEvent event, int kind) {
        this.event = event;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return event.entries().get(0) + " Syncing purchases";
    }
}
